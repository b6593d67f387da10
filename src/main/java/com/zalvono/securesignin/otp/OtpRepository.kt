/*
 * Keeps the OTP accounts as one mutable list, published through liveDataList and persisted through
 * BaseRepository in the otp_list store. loadData reads the stored list and publishes it. addOtp
 * works on the published list, loading it first if needed, then publishes and saves it. Saving
 * also schedules a backup, but only while the backup status is NORMAL.
 */
package com.zalvono.securesignin.otp

import android.content.Context
import android.os.Looper
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.google.gson.reflect.TypeToken
import com.zalvono.securesignin.BaseRepository
import com.zalvono.securesignin.backup.AppBackupManager
import com.zalvono.securesignin.backup.BackupSettingUtil
import com.zalvono.securesignin.backup.BackupStatus
import java.lang.reflect.Type

object OtpRepository : BaseRepository<MutableList<OtpData>>() {
    /** addOtp results */
    const val ADD_RESULT_ADDED = 28688
    const val ADD_RESULT_EXISTS = 28689
    const val ADD_RESULT_UPDATED = 28690

    private const val KEY_SORTED_TIME = "otp_sorted_time"

    /**
     * Holds the one shared list; addOtp changes that list object in place and then publishes it
     * again.
     */
    val liveDataList = MutableLiveData<MutableList<OtpData>>()

    /** The entry added last, shown and scrolled to when the list is rebuilt. */
    var newbornData: OtpData? = null

    override fun getDataStore(context: Context): DataStore<Preferences> = dataStoreOf(context, "otp_list")

    override fun getTypeToken(): Type = object : TypeToken<MutableList<OtpData>>() {}.type

    override fun getEmptyData(): MutableList<OtpData> = mutableListOf()

    @Synchronized
    override fun loadData(context: Context): MutableList<OtpData> =
        super.loadData(context).also { setList(it) }

    fun getDataOrNull(): MutableList<OtpData>? = liveDataList.value

    fun getDataOrEmpty(): List<OtpData> = liveDataList.value ?: emptyList()

    /**
     * Adds the entry, or updates the secret of the entry with the same issuer and account.
     */
    @Synchronized
    fun addOtp(context: Context, otpData: OtpData): Int {
        // Falls back to loadData, which has already published the list before it is changed here.
        val list = getDataOrNull() ?: loadData(context)
        // Issuer plus account identifies an entry; name and secret play no part in the match.
        val index = list.indexOfFirst { it.issuer == otpData.issuer && it.account == otpData.account }
        val result = when {
            index < 0 -> {
                list.add(otpData)
                newbornData = otpData
                ADD_RESULT_ADDED
            }
            // An identical secret leaves everything untouched, because this returns before
            // publishing or saving.
            list[index].secret == otpData.secret -> return ADD_RESULT_EXISTS
            else -> {
                // copy keeps the old id, name, period, digits, algorithm and avatar; only secret
                // and modifiedTime take new values.
                list[index] = list[index].copy(secret = otpData.secret, modifiedTime = System.currentTimeMillis())
                ADD_RESULT_UPDATED
            }
        }
        // Setting the same list again still notifies observers, because LiveData dispatches on
        // every set.
        setList(list)
        saveDataAndScheduleBackup(context)
        return result
    }

    /** Records when the user last reordered the list. */
    fun setSortedTime(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putLong(KEY_SORTED_TIME, System.currentTimeMillis()).apply()
    }

    fun saveData(context: Context) {
        // Does nothing while no list has been loaded.
        saveData(context, getDataOrNull() ?: return)
    }

    fun saveDataAndScheduleBackup(context: Context) {
        saveData(context)
        if (BackupSettingUtil.getBackupStatus() == BackupStatus.NORMAL) {
            AppBackupManager.scheduleBackup(context)
        }
    }

    private fun setList(list: MutableList<OtpData>) {
        // On the main thread the value is set at once; from any other thread, postValue hands it
        // to the main thread later.
        if (Looper.myLooper() == Looper.getMainLooper()) liveDataList.value = list else liveDataList.postValue(list)
    }
}
