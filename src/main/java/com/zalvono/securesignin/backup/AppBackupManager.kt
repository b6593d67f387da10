package com.zalvono.securesignin.backup

import android.content.Context

class AppBackupManager(private val context: Context) {
    companion object {
        fun scheduleBackup(context: Context) {}

        fun cancelScheduledBackup(context: Context) {}
    }
}
