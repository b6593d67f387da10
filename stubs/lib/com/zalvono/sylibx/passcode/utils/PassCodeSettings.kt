// Stand-in for the maker's passcode library (not served): whether an app passcode is set.
package com.zalvono.sylibx.passcode.utils

import androidx.preference.PreferenceManager
import com.zalvono.securesignin.App

object PassCodeSettings {
    fun getPassCodeEnable(): Boolean =
        PreferenceManager.getDefaultSharedPreferences(App.applicationContext).getBoolean("passcode_enable", false)
}
