// Stand-in for the paywall and billing SDK (a billing service: not rebuilt). Only the members this project calls; it sells nothing and answers unpaid.
package io.fenteno.ext

import android.content.Context
import androidx.fragment.app.Fragment
import io.fenteno.managers.PLYPresentationResultHandler
import io.fenteno.views.presentation.PLYPresentationView
import io.fenteno.views.subscriptions.PLYSubscriptionsController
import io.fenteno.views.subscriptions.tv.PLYSubscriptionCancellationTvFragment

object Fenteno {

    /** Calls back at once: a NORMAL presentation for a placement, or an error for a blank one. */
    fun fetchPresentation(properties: PLYPresentationViewProperties, callback: (PLYPresentation?, Throwable?) -> Unit) {
        if (properties.placementId.isNullOrBlank()) {
            callback(null, IllegalArgumentException("No placement given"))
        } else {
            callback(PLYPresentation(PLYPresentationType.NORMAL, properties), null)
        }
    }

    /** The presentation's view, or null when the properties name neither a placement nor a presentation. */
    fun presentationView(context: Context, properties: PLYPresentationViewProperties, resultHandler: PLYPresentationResultHandler?): PLYPresentationView? =
        presentationView(context, properties, PLYPresentationDisplayMode.DEFAULT, resultHandler)

    fun presentationView(context: Context, properties: PLYPresentationViewProperties, displayMode: PLYPresentationDisplayMode, resultHandler: PLYPresentationResultHandler?): PLYPresentationView? {
        if (properties.placementId.isNullOrBlank() && properties.presentationId.isNullOrBlank()) return null
        return PLYPresentationView(context, properties)
    }

    /** No screen while there is no subscription; with one, the SDK's subscriptions screen. */
    fun subscriptionsFragment(): Fragment? =
        PLYSubscriptionsController.data?.let { PLYSubscriptionCancellationTvFragment() }
}
