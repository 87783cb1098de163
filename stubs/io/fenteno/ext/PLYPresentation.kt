// Stand-in for the paywall and billing SDK (a billing service: not rebuilt). Only the members this project calls; it sells nothing and answers unpaid.
package io.fenteno.ext

import android.content.Context
import io.fenteno.views.presentation.PLYPresentationView

class PLYPresentation(val type: PLYPresentationType, private val properties: PLYPresentationViewProperties) {
    fun buildView(context: Context): PLYPresentationView? = Fenteno.presentationView(context, properties, null)
}
