/*
 * Carries the fields of one suspicious sign-in across a Parcel as seven strings. writeToParcel
 * writes them in declaration order, and the private constructor reads them back in that same
 * order, turning any null into an empty string. CREATOR is the static entry point Android uses to
 * rebuild the object.
 */
package com.zalvono.securesignin.sns

import android.os.Parcel
import android.os.Parcelable

/**
 * The details of one suspicious sign-in, handed to SuspiciousSignInActivity as a Parcelable extra.
 */
data class SuspiciousSignInDetailVo(
    val hostname: String = "",
    val browser: String = "",
    val os: String = "",
    val account: String = "",
    val timeString: String = "",
    val ip: String = "",
    val country: String = ""
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "",
        parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The constructor reads in this exact order, so changing the order here alone would swap
        // fields on the receiving side.
        listOf(hostname, browser, os, account, timeString, ip, country).forEach { dest.writeString(it) }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SuspiciousSignInDetailVo> {
            override fun createFromParcel(parcel: Parcel) = SuspiciousSignInDetailVo(parcel)
            override fun newArray(size: Int) = arrayOfNulls<SuspiciousSignInDetailVo>(size)
        }
    }
}
