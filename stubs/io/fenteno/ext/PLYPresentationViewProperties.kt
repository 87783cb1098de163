// Stand-in for the paywall and billing SDK (a billing service: not rebuilt). Only the members this project calls; it sells nothing and answers unpaid.
package io.fenteno.ext

import android.os.Parcel
import android.os.Parcelable

/** What to present. The callbacks stay with this object: a parcel carries only the ids. */
data class PLYPresentationViewProperties(
    val placementId: String? = null,
    val presentationId: String? = null,
    val productId: String? = null,
    val planId: String? = null,
    val onClose: (() -> Unit)? = null,
    val onLoaded: ((Boolean) -> Unit)? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(placementId)
        parcel.writeString(presentationId)
        parcel.writeString(productId)
        parcel.writeString(planId)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PLYPresentationViewProperties> {
            override fun createFromParcel(parcel: Parcel) = PLYPresentationViewProperties(
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<PLYPresentationViewProperties>(size)
        }
    }
}
