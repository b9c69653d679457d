/*
 * Holds the data the credit-card capture flow needs and makes it a Parcelable, so it can pass
 * between Android components.
 */
package com.zaldetra.global.myuconnect.model

import android.os.Parcel
import android.os.Parcelable

object MarketplaceModel {
    data class SsoSession(val cookieName: String, val cookieValue: String)

    /** What the credit-card capture page needs: its URL, and the SSO cookie for its domain. */
    data class CreditCardEnrollData(val url: String, val destinationDomain: String, val ssoSession: SsoSession) : Parcelable {
        /**
         * Flattens the session into two plain strings; createFromParcel must read the four values
         * back in this same order.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(url)
            out.writeString(destinationDomain)
            out.writeString(ssoSession.cookieName)
            out.writeString(ssoSession.cookieValue)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<CreditCardEnrollData> {
                // orEmpty turns a null read back into an empty string, since the fields are
                // non-null.
                override fun createFromParcel(source: Parcel) = CreditCardEnrollData(
                    source.readString().orEmpty(),
                    source.readString().orEmpty(),
                    SsoSession(source.readString().orEmpty(), source.readString().orEmpty())
                )

                override fun newArray(size: Int) = arrayOfNulls<CreditCardEnrollData>(size)
            }
        }
    }
}
