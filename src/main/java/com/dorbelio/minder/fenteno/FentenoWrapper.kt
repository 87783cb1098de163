/*
 * Builds a FrameLayout that, when created, fetches the SDK presentation for a placement. If the
 * callback brings a NORMAL or FALLBACK presentation, the layout replaces its children with the
 * view built from it. A null presentation or any other type only logs the error and leaves the
 * frame empty.
 */
package com.dorbelio.minder.fenteno

import android.content.Context
import android.util.Log
import android.widget.FrameLayout
import io.fenteno.ext.PLYPresentationType
import io.fenteno.ext.PLYPresentationViewProperties
import io.fenteno.ext.Fenteno

class FentenoWrapper(context: Context, placementId: String) : FrameLayout(context) {

    init {
        val properties = PLYPresentationViewProperties(placementId = placementId)
        Fenteno.fetchPresentation(properties) { presentation, error ->
            when (presentation?.type) {
                PLYPresentationType.NORMAL, PLYPresentationType.FALLBACK -> {}
                else -> {
                    Log.d("Fenteno", "Fetch presentation error", error)
                    return@fetchPresentation
                }
            }

            // Get the paywall view
            val paywallView = presentation?.buildView(context)
            if (paywallView == null) Log.d("Fenteno", "Error with view")
            // Clearing first means that a callback which runs again does not stack a second
            // paywall.
            removeAllViews()
            addView(paywallView)
        }
    }
}
