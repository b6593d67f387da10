package com.zalvono.securesignin.backuplog

import android.util.Log

/** Writes the backup events to the system log. */
object BackupLogger {
    private const val TAG = "Backup"

    fun log(priority: Int, msg: String) {
        Log.println(priority, TAG, msg)
    }

    fun logTurnOn() = log(Log.INFO, "Backup turned on")

    fun logTurnOff() = log(Log.INFO, "Backup turned off")
}
