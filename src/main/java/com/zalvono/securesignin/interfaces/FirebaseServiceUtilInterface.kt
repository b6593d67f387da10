/*
 * Declares how analytics sharing is read, set and initialised, including a consent setter that
 * returns a Boolean.
 */
package com.zalvono.securesignin.interfaces

import android.content.Context

interface FirebaseServiceUtilInterface {
    fun isShareAnalytics(): Boolean
    fun setShareAnalytics(value: Boolean)
    fun init(context: Context)
    fun setAgreeFromGDPR(isAgree: Boolean)
    fun setAgree(isAgree: Boolean): Boolean
}
