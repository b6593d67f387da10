/*
 * Reads and writes the backup status and backup account in the default shared preferences of
 * App.applicationContext, which must already be set.
 */
package com.zalvono.securesignin.backup

import androidx.preference.PreferenceManager
import com.zalvono.securesignin.App

/** Backup state kept in the app's preferences. */
object BackupSettingUtil {
    private const val KEY_STATUS = "backup_status"
    private const val KEY_ACCOUNT = "backup_account"

    private val pref get() = PreferenceManager.getDefaultSharedPreferences(App.applicationContext)

    fun getBackupStatus(): BackupStatus =
        pref.getString(KEY_STATUS, null)?.let { BackupStatus.valueOf(it) } ?: BackupStatus.TURNED_OFF

    fun setBackupStatus(status: BackupStatus) {
        pref.edit().putString(KEY_STATUS, status.name).apply()
    }

    fun getBackupAccount(): String = pref.getString(KEY_ACCOUNT, null) ?: "-"

    fun setBackupAccount(account: String) {
        pref.edit().putString(KEY_ACCOUNT, account).apply()
    }
}
