// Stand-in for the paywall and billing SDK (a billing service: not rebuilt). Only the members this project calls; it sells nothing and answers unpaid.
package io.fenteno.views.presentation

import android.content.Context
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import io.fenteno.ext.PLYPresentationViewProperties

/** A plain paywall: the placement's name and a close control. */
class PLYPresentationView(context: Context, properties: PLYPresentationViewProperties) : FrameLayout(context) {

    val isLoaded: Boolean = true

    init {
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply {
                text = "Paywall: " + (properties.placementId ?: properties.presentationId)
            })
            addView(Button(context).apply {
                text = "Close"
                setOnClickListener { properties.onClose?.invoke() }
            })
        })
    }
}
