// Stand-in for the paywall and billing SDK (a billing service: not rebuilt). Only the members this project calls; it sells nothing and answers unpaid.
package io.fenteno.common

import android.content.Context

fun Context.plyString(id: Int): String = getString(id)
