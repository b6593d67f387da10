/*
 * Keeps the stored app version, device name and OS version in the "app_info" Kotpref store and
 * decides whether authenticators must be sent fresh app info. checkAndUpdate compares the stored
 * values with the current ones at most once per process, refreshes them and raises isUpdateNeeded.
 * Callers then record each authenticator id through addUpdated in UpdatedList, which lives in
 * memory and is persisted through a DataStore repository. allUpdated clears the flag and the saved
 * list, while updateLater only saves the ids so far. initUpdateList should run before hasUpdated
 * so that ids saved earlier are seen.
 */
package com.zalvono.securesignin

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.chibatching.kotpref.KotprefModel
import com.google.gson.reflect.TypeToken
import com.zalvono.securesignin.core.interfaces.LogInterface
import java.lang.reflect.Type

class AppInfoPreference(_context: Context) : KotprefModel(_context) {
    override val kotprefName = "app_info"

    var appVersion by stringPref()
    var osVersion by stringPref()  // Android version
    var deviceName by stringPref()

    /**
     * Defaults to true, so checkAndUpdate reports an update is needed on first use even when
     * nothing has changed, until allUpdated clears it.
     */
    private var isUpdateNeeded by booleanPref(true)  // first time app is used
    /**
     * Starts empty when first touched and holds saved ids only after initUpdateList.
     */
    private val updatedList: UpdatedList by lazy {  // Authenticators whose app info has been updated
        UpdatedList(_context)
    }

    fun initUpdateList() {
        // Saved ids are appended to whatever the in-memory list already holds.
        updatedList.loadList()
    }

    fun checkAndUpdate(): Boolean {
        // The companion flag survives only for the process, so later calls skip the comparison and
        // return the stored flag. For example, after an OS upgrade the first call stores the new
        // version and returns true.
        if (!isDeviceUpdateChecked) {
            if (isChanged()) {
                isUpdateNeeded = true
                update()
            }
            isDeviceUpdateChecked = true
        }

        return isUpdateNeeded
    }

    fun update() {
        appVersion = getCurrentAppVersion(context)
        // A null device name is stored as "", matching the normalisation in isChanged so that it
        // does not count as a change.
        deviceName = getCurrentDeviceName(context) ?: ""
        osVersion = currentOSVersion
    }

    private fun isChanged(): Boolean {
        return (appVersion != getCurrentAppVersion(context)
                || deviceName != (getCurrentDeviceName(context) ?: "")
                || osVersion != currentOSVersion)
    }

    fun addUpdated(authenticatorId: String) {
        updatedList.add(authenticatorId)
    }

    fun hasUpdated(authenticatorId: String): Boolean {
        return updatedList.contains(authenticatorId)
    }

    fun allUpdated() {
        isUpdateNeeded = false
        updatedList.clear()
        updatedList.save()
    }

    /**
     * Keeps isUpdateNeeded set, so the ids saved here let a later run skip authenticators already
     * done.
     */
    fun updateLater() {
        updatedList.save()
    }

    internal class UpdatedList(_context: Context) : BaseRepository<List<String>>(), LogInterface {
        private val context = _context.applicationContext
        private val list = mutableListOf<String>()

        override fun getDataStore(context: Context): DataStore<Preferences> = context.updatedListDataStore

        override fun getTypeToken(): Type = object : TypeToken<List<String>>() {}.type

        override fun getEmptyData() = emptyList<String>()

        fun loadList() {
            list.addAll(loadData(context))
        }

        fun add(authenticatorId: String) {
            Log.d(TAG, "App info update list add [$authenticatorId]")
            list.add(authenticatorId)
        }

        fun contains(authenticatorId: String) = list.contains(authenticatorId)

        fun clear() {
            list.clear()
        }

        fun save() {
            saveData(context, list)
        }
    }

    companion object {
        /**
         * Not persisted, so every new process compares again.
         */
        var isDeviceUpdateChecked = false

        val currentOSVersion: String
            get() = "Android ${Build.VERSION.RELEASE}"

        val currentAndroidVersion: String
            get() = Build.VERSION.RELEASE

        fun getCurrentAppVersion(context: Context): String {
            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                // The long version code is truncated to Int and padded to three digits, so
                // versionName "2.1" with build 7 gives "2.1-007".
                val appBuildNumber = PackageInfoCompat.getLongVersionCode(packageInfo).toInt()
                return String.format("%s-%03d", packageInfo.versionName, appBuildNumber)
            } catch (e: PackageManager.NameNotFoundException) {
                // If the app cannot find its own package, it reports "" and isChanged compares
                // that like any other version.
                return ""
            }

        }

        fun getCurrentDeviceName(context: Context): String? {
            return Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
        }

        private fun capitalize(s: String?): String {
            if (s == null || s.isEmpty()) {
                return ""
            }
            val first = s[0]
            return if (Character.isUpperCase(first)) {
                s
            } else {
                Character.toUpperCase(first) + s.substring(1)
            }
        }
    }
}
