/*
 * Declares the analytics hooks the app reports through: a setup call that takes a Context, event
 * loggers for OTP, backup, sign-in and registration steps, and exception recording.
 */
package com.zalvono.securesignin.interfaces

import android.content.Context
import com.zalvono.securesignin.auth.AuthService

interface FirebaseAnalyticsUtilInterface {
    fun initUserProperties(context: Context)
    fun logBackupSessionExpiredEvent()
    fun logOtpCopyEvent()
    fun logQCResolveEvent(connectionType: Int)
    fun logRestoreEncryptionSuccess()
    fun logTimeDrift()
    fun logOtpTooMany()
    fun logAuthTooMany()
    fun logBackupDeleted()
    fun notifyAppOpen()
    fun logSignInRequestVerdictEvent(isApprove: Boolean, isAmfa: Boolean, timeStamp: Long)
    fun logOtpAddEvent(isQrCode: Boolean, issuer: String)
    /**
     * authService defaults to null, so callers may leave it out, and implementations inherit that
     * default.
     */
    fun logAuthRegisterEvent(isQrCode: Boolean, isSuccess: Boolean, authService: AuthService? = null)
    fun logAbnormalLoginEvent()
    fun logRescueEmailVerifiedEvent()
    fun recordException(e: Throwable, msg: String)
}
