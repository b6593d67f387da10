/*
 * Uploads the in-memory OTP entries and authenticators to the backup server, deletes the remote
 * backup, and schedules a job that repeats the upload. Before an upload the caller must say
 * whether the remote backup came from another device; BackupJobService learns this by reading the
 * remote metadata and comparing its uuid with this installation's. Server error answers become
 * typed BackupException subclasses so callers can tell them apart.
 */
package com.zalvono.securesignin.backup

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.zalvono.securesignin.App
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.backuplog.BackupLogger
import com.zalvono.securesignin.otp.OtpRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException
import java.net.HttpURLConnection
import java.util.UUID

/** Uploads the local OTP entries and authenticators to the backup server. */
class AppBackupManager(private val context: Context) {

    /** Uploads the local data with this device's metadata, unless another device's backup is there. */
    suspend fun syncDataBaseOnLocal(hasOtherBackup: Boolean) {
        // Thrown before any network call, so this method does not upload over another device's
        // backup.
        if (hasOtherBackup) throw BackupExistException()
        // The offset is known only after an earlier response updated AppTrueTime; until then it is
        // 0 and this check passes.
        if (AppTrueTime.checkSystemTimeDrift()) throw BackupTimeDriftException()
        // The uuid written here is what hasOtherMetaUuid later compares against.
        val meta = Gson().toJson(BackupApi.MetaData(deviceUuid(context), Build.MODEL))
        val body = BackupApi.BackupDataVo(
            meta, BackupApi.FORMAT_VERSION, OtpRepository.getDataOrEmpty(), AuthRepository.getDataOrEmpty()
        )
        try {
            BackupApi.dataPutAsync(body).await()
        } catch (e: HttpException) {
            throw toBackupException(e)
        }
        BackupLogger.log(Log.INFO, "Backed up ${body.otp.size} OTP entries, ${body.auth.size} authenticators")
    }

    /** Deletes the remote backup; [deleteLocalOnly] leaves it and only forgets it here. */
    suspend fun deleteBackup(deleteLocalOnly: Boolean = false) {
        if (!deleteLocalOnly) {
            BackupApi.deleteAsync().await()
        }
        FirebaseAnalyticsUtil.logBackupDeleted()
        BackupLogger.log(Log.INFO, "Backup deleted")
    }

    /** The server's error answer: {"error": code, "message": text}. */
    private fun toBackupException(e: HttpException): Exception {
        // A missing or non-JSON error body keeps the original HttpException.
        val body = try {
            JSONObject(e.response()?.errorBody()?.string() ?: "")
        } catch (ex: Exception) {
            return e
        }
        val message = body.optString("message")
        // Unknown codes also fall back to the HttpException, e.g. {"error":"quota"}.
        return when (body.optString("error")) {
            "otp_too_many" -> BackupOtpTooManyException(message)
            "auth_too_many" -> BackupAuthTooManyException(message)
            "both_too_many" -> BackupBothTooManyException(message)
            "format_not_support" -> BackupFormatNotSupportException(message)
            "key_unavailable" -> BackupKeyUnavailableException(Exception(message))
            else -> e
        }
    }

    companion object {
        private const val JOB_ID = 0x4241
        private const val KEY_DEVICE_UUID = "backup_device_uuid"

        /** This installation's id in the backup metadata. */
        @Synchronized
        fun deviceUuid(context: Context): String {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            // The first call creates and stores a random uuid; later calls return the same one
            // until the preferences are cleared.
            return pref.getString(KEY_DEVICE_UUID, null)
                ?: UUID.randomUUID().toString().also { pref.edit().putString(KEY_DEVICE_UUID, it).apply() }
        }

        /**
         * Null metadata, meaning no readable remote backup, counts as not another device's.
         */
        fun hasOtherMetaUuid(meta: BackupApi.MetaData?): Boolean =
            meta != null && meta.uuid != deviceUuid(App.applicationContext)

        /** Runs [BackupJobService] once the network is available. */
        fun scheduleBackup(context: Context) {
            val job = JobInfo.Builder(JOB_ID, ComponentName(context, BackupJobService::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build()
            // Scheduling again with the same JOB_ID replaces a pending job rather than adding a
            // second one.
            context.getSystemService(JobScheduler::class.java)!!.schedule(job)
        }

        fun cancelScheduledBackup(context: Context) {
            context.getSystemService(JobScheduler::class.java)!!.cancel(JOB_ID)
        }
    }
}

/** The scheduled backup: uploads the local data while this device's backup is the remote one. */
class BackupJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        // The work runs on the IO dispatcher; returning true below tells the system the job goes
        // on until jobFinished.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val meta = BackupApi.metaGetAsync().await().parseMetaData()
                // Metadata that is absent or unreadable is taken as the remote backup having been
                // deleted.
                if (meta == null) {
                    BackupSettingUtil.setBackupStatus(BackupStatus.REMOTE_DELETED)
                } else {
                    AppBackupManager(this@BackupJobService).syncDataBaseOnLocal(AppBackupManager.hasOtherMetaUuid(meta))
                }
            } catch (e: Exception) {
                BackupLogger.log(Log.WARN, "Scheduled backup failed: $e")
                // Only a 401 changes the stored status; other failures are only logged.
                if (e is HttpException && e.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    BackupSettingUtil.setBackupStatus(BackupStatus.SESSION_EXPIRED)
                    FirebaseAnalyticsUtil.logBackupSessionExpiredEvent()
                }
            }
            // Called after success and failure alike; false asks for no retry.
            jobFinished(params, false)
        }
        return true
    }

    /**
     * True asks the system to reschedule the job when it stops it early.
     */
    override fun onStopJob(params: JobParameters?): Boolean = true
}
