/*
 * Reads three boolean user settings from the app's default shared preferences; each getter returns
 * false while its key has never been written.
 */
package com.zalvono.securesignin.ui.settings

import androidx.preference.PreferenceManager
import com.zalvono.securesignin.App

/** The user's settings, in the app's preferences. */
object SettingsPrefModel {
    private const val KEY_SCREEN_LOCK_REQUIRED = "screen_lock_required"
    private const val KEY_ALLOW_SCREEN_CAPTURE = "allow_screen_capture"
    private const val KEY_HIDE_OTP_BY_DEFAULT = "hide_otp_by_default"

    /**
     * A getter, so every read fetches the default preferences through App.applicationContext again
     * instead of holding one instance.
     */
    private val pref get() = PreferenceManager.getDefaultSharedPreferences(App.applicationContext)

    fun getScreenLockRequired(): Boolean = pref.getBoolean(KEY_SCREEN_LOCK_REQUIRED, false)

    fun getAllowScreenCapture(): Boolean = pref.getBoolean(KEY_ALLOW_SCREEN_CAPTURE, false)

    fun getHideOtpByDefault(): Boolean = pref.getBoolean(KEY_HIDE_OTP_BY_DEFAULT, false)
}
