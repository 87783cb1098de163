// Stand-in for the paywall and billing SDK (a billing service: not rebuilt). Only the members this project calls; it sells nothing and answers unpaid.
package io.fenteno.views.subscriptions

import io.fenteno.models.PLYSubscriptionData

object PLYSubscriptionsController {
    /** The user's subscription: none, as nothing is ever bought here; only a test's own call sets one. */
    var data: PLYSubscriptionData? = null
}
