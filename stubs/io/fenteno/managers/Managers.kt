// Stand-in for the paywall and billing SDK (a billing service: not rebuilt). Only the members this project calls; it sells nothing and answers unpaid.
package io.fenteno.managers

import android.util.Log
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.StoreType

typealias PLYPresentationResultHandler = (purchased: Boolean) -> Unit

class PLYPresentationRequest(val resultHandler: PLYPresentationResultHandler?)

object PLYPresentationManager {
    /** The presentation request in progress: none here until a caller sets one. */
    var propertiesLoaded: PLYPresentationRequest? = null
}

object PLYEventManager {
    /** Logs the event: this stand-in sends nothing anywhere. */
    fun newEvent(event: PLYEvent) {
        Log.i("Fenteno", "event: $event")
    }
}

object PLYStoreManager {
    var storeType: StoreType = StoreType.GOOGLE_PLAY_STORE
}
