// Stand-in for the paywall and billing SDK (a billing service: not rebuilt). Only the members this project calls; it sells nothing and answers unpaid.
package io.fenteno.ext

enum class PLYPresentationType { NORMAL, FALLBACK }

enum class PLYPresentationDisplayMode { DEFAULT, FULL_SCREEN }

enum class StoreType { GOOGLE_PLAY_STORE, AMAZON_APP_STORE }

sealed class PLYEvent {
    data class CancellationReasonPublished(val code: String, val text: String, val vendorId: String?) : PLYEvent()
}
