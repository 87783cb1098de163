// Stand-in for the paywall and billing SDK (a billing service: not rebuilt). Only the members this project calls; it sells nothing and answers unpaid.
package io.fenteno.models

class PLYProduct(val vendorId: String)

class PLYPlan(val vendorId: String?)

class PLYSubscription(val id: String)

class PLYSubscriptionData(val product: PLYProduct, val plan: PLYPlan?, val data: PLYSubscription)
