// Stand-in for the paywall and billing SDK (a billing service: not rebuilt). Only the members this project calls; it sells nothing and answers unpaid.
package io.fenteno.views

import android.content.res.Resources
import android.graphics.Color

/** The colour of "#RRGGBB" or "#AARRGGBB"; the default for anything else. */
fun parseColor(color: String, default: Int): Int =
    if (Regex("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})").matches(color)) Color.parseColor(color) else default

/** dp to pixels. */
val Int.px: Int
    get() = Math.round(this * Resources.getSystem().displayMetrics.density)
