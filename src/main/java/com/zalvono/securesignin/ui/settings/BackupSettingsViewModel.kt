/*
 * Runs the backup settings screen: account sign-in through OauthHelper, turning cloud backup on
 * and off, the first sync, deleting a backup and showing backup status. launchAccountLogin starts
 * authorization, and processIntentForBackup handles the returning intent; on success it calls
 * enableBackup and then startBackup. When startBackup hits BackupExistException it posts the
 * remote backup to replaceConfirmBackupVo, the UI shows showReplaceConfirmDialog, and its continue
 * button runs startBackup again with force. Results reach the UI through LiveData flags and
 * one-shot SingleLiveEvents, and the single oauthHelper instance is shared by every auth step
 * until onCleared destroys it.
 */
package com.zalvono.securesignin.ui.settings

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.zalvono.securesignin.AppConfig
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.backup.AppBackupManager
import com.zalvono.securesignin.backup.AppTrueTime
import com.zalvono.securesignin.backup.BackupApi
import com.zalvono.securesignin.backup.BackupAuthTooManyException
import com.zalvono.securesignin.backup.BackupBothTooManyException
import com.zalvono.securesignin.backup.BackupException
import com.zalvono.securesignin.backup.BackupExistException
import com.zalvono.securesignin.backup.BackupFormatNotSupportException
import com.zalvono.securesignin.backup.BackupKeyUnavailableException
import com.zalvono.securesignin.backup.BackupOtpTooManyException
import com.zalvono.securesignin.backup.BackupSettingUtil
import com.zalvono.securesignin.backup.BackupStatus
import com.zalvono.securesignin.backup.BackupTimeDriftException
import com.zalvono.securesignin.backup.OauthHelper
import com.zalvono.securesignin.backup.UserInfoVo
import com.zalvono.securesignin.backuplog.BackupLogger
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.ui.AlertDialogData
import com.zalvono.securesignin.ui.SingleLiveEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.openid.appauth.AuthorizationException
import retrofit2.HttpException
import java.net.HttpURLConnection

class BackupSettingsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Resolves to the Application, not an Activity, so background work can keep using it after a
     * configuration change.
     */
    private val context: Context
        get() = getApplication<Application>()
    /**
     * Starts with "-" placeholders and is replaced as a whole whenever getBackupStatus posts a
     * fresh BackupSettingData.
     */
    var data = MutableLiveData<BackupSettingData>(BackupSettingData())
    /**
     * Set through value on the main thread when an operation starts, and cleared with postValue
     * from IO coroutines or the auth callbacks.
     */
    var isProcessing = MutableLiveData(false)
    var isSyncing = MutableLiveData(false)
    /**
     * SingleLiveEvent fields deliver one-shot UI actions such as dialogs, toasts and completion,
     * unlike the state held in data.
     */
    var alertDialogData = SingleLiveEvent<AlertDialogData>(null)
    var replaceConfirmBackupVo = SingleLiveEvent<BackupApi.BackupVo>(null)
    var toastMessageResId = SingleLiveEvent<Int>(null)
    var isBackupFinished = SingleLiveEvent<Boolean>(null)
    /**
     * Built at construction and used by login, the intent callback, status loading, enable and
     * disable, so its authorization state is shared across all of them.
     */
    private var oauthHelper = OauthHelper.create(context)

    override fun onCleared() {
        super.onCleared()
        oauthHelper.destroy()
    }

    /**
     * With force false and local data present, a remote backup whose metadata has another device's
     * UUID is kept in backupVo. Example: local OTP entries exist and the remote meta comes from
     * another phone, so syncDataBaseOnLocal(true) runs.
     */
    private fun startBackup(force: Boolean = false) {
        isProcessing.value = true
        isSyncing.value = true
        // A bare CoroutineScope is not cancelled when the ViewModel is cleared, so the sync can
        // outlive the screen.
        CoroutineScope(Dispatchers.IO).launch {
            var backupVo: BackupApi.BackupVo? = null
            try {
                val appBackupManager = AppBackupManager(context)
                // Skipped when forced, which is how the replace dialog overwrites, and also when
                // both repositories are empty.
                if (!force && !isAllEmpty) {
                    val remoteBackupVo = BackupApi.metaGetAsync().await()
                    if (AppBackupManager.hasOtherMetaUuid(remoteBackupVo.parseMetaData())) {
                        backupVo = remoteBackupVo
                    }
                }
                appBackupManager.syncDataBaseOnLocal(backupVo != null)
                // getBackupStatus launches its own coroutine, so the refresh is not awaited before
                // the toast and finish event are posted.
                getBackupStatus()
                toastMessageResId.postValue(R.string.backup_msg_turned_on)
                isBackupFinished.postValue(true)
            } catch (e: BackupExistException) {
                // backupVo is still null if the exception came before a foreign remote backup was
                // found, so the dialog then shows no device details.
                replaceConfirmBackupVo.postValue(backupVo)
            } catch (e: BackupException) {
                // Undoes enableBackup on the main thread; it is launched without waiting, so the
                // alert below may be shown first.
                GlobalScope.launch(Dispatchers.Main) {
                    disableBackup()
                }

                // Picks the message for each BackupException subtype and logs analytics for it;
                // the both-limits case logs both the OTP and the auth events.
                val resId = when (e) {
                    is BackupFormatNotSupportException -> R.string.backup_msg_restore_format_not_support
                    is BackupOtpTooManyException -> {
                        FirebaseAnalyticsUtil.logOtpTooMany()
                        R.string.backup_msg_exceed_otp_limit
                    }
                    is BackupAuthTooManyException -> {
                        FirebaseAnalyticsUtil.logAuthTooMany()
                        R.string.backup_msg_exceed_auth_limit
                    }
                    is BackupBothTooManyException -> {
                        FirebaseAnalyticsUtil.logOtpTooMany()
                        FirebaseAnalyticsUtil.logAuthTooMany()
                        R.string.backup_msg_exceed_both_limit
                    }
                    is BackupKeyUnavailableException -> {
                        FirebaseAnalyticsUtil.recordException(e, "Failed to startBackup. Key unavailable: ${e.detailCause?.message}")
                        R.string.backup_msg_connect_fail
                    }
                    is BackupTimeDriftException -> {
                        FirebaseAnalyticsUtil.logTimeDrift()
                        R.string.backup_time_drift_desc
                    }
                    else -> {
                        FirebaseAnalyticsUtil.recordException(e, "Failed to startBackup")
                        BackupLogger.log(Log.WARN, e.toString())
                        R.string.backup_msg_connect_fail
                    }
                }
                AppConfig.setCurrentExceptionMessage(e.message)
                // The alert is set with value, which must happen on the main thread, hence the
                // switch from IO.
                withContext(Dispatchers.Main) {
                    alertDialogData.value = AlertDialogData(
                        context.getString(R.string.backup_msg_error_title), context.getString(resId)
                    )
                }
            } catch (e: Exception) {
                FirebaseAnalyticsUtil.recordException(e, "Failed to startBackup")
                BackupLogger.log(Log.WARN, e.toString())
                GlobalScope.launch(Dispatchers.Main) {
                    disableBackup()
                }
                withContext(Dispatchers.Main) {
                    alertDialogData.value = AlertDialogData(
                        context.getString(R.string.error),
                        context.getString(R.string.backup_msg_connect_fail)
                    )
                }
            } finally {
                // Runs on every path, including the replace-confirm case, so the spinner stops
                // while the dialog is up.
                isSyncing.postValue(false)
                isProcessing.postValue(false)
            }
        }
    }

    /**
     * Starts from the stored account, then fills authorization, email and timestamps step by step;
     * the finally block posts whatever was gathered even after an early return or an error.
     */
    fun getBackupStatus() {
        CoroutineScope(Dispatchers.IO).launch {
            val backupSettingData = BackupSettingData(BackupSettingUtil.getBackupAccount())
            try {
                oauthHelper.load()
                backupSettingData.isAuthorized = oauthHelper.isAuthorized
                // An unauthorized helper marks the session expired and returns, and data is still
                // posted with isAuthorized false.
                if (!backupSettingData.isAuthorized) {
                    BackupSettingUtil.setBackupStatus(BackupStatus.SESSION_EXPIRED)
                    return@launch
                }
                // The email from the ID token replaces and persists the account, so it overrides
                // the stored value.
                val userInfoVo = OauthHelper.getUserInfoFromIdToken(oauthHelper.authIdToken)
                if (userInfoVo != null) {
                    BackupSettingUtil.setBackupAccount(userInfoVo.email)
                    backupSettingData.account = userInfoVo.email
                }
                val metaVo = BackupApi.metaGetAsync().await()
                backupSettingData.createdAt = metaVo.createdAtTime
                backupSettingData.updatedAt = metaVo.updatedAtTime
                // Remote metadata that cannot be parsed is treated as the backup having been
                // deleted remotely.
                if (metaVo.parseMetaData() == null) {
                    BackupSettingUtil.setBackupStatus(BackupStatus.REMOTE_DELETED)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Only HTTP 401 counts as an expired session; any other failure just shows a
                // connection toast and leaves the status alone.
                if (e is HttpException && e.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    BackupSettingUtil.setBackupStatus(BackupStatus.SESSION_EXPIRED)
                } else {
                    toastMessageResId.postValue(R.string.backup_msg_connect_fail)
                }
            } finally {
                data.postValue(backupSettingData)
            }
        }
    }

    /**
     * deleteLocalOnly is passed to AppBackupManager. Backup is turned off only after the delete
     * succeeds, so a failed delete leaves it enabled and shows the offline message.
     */
    fun deleteBackup(deleteLocalOnly: Boolean = false) {
        isProcessing.value = true
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val appBackupManager = AppBackupManager(context)
                appBackupManager.deleteBackup(deleteLocalOnly)
                // Switches to Main because disableBackup and the toast are set with value.
                GlobalScope.launch(Dispatchers.Main) {
                    disableBackup()
                    toastMessageResId.value = R.string.backup_msg_turned_off
                }
            } catch (e: Exception) {
                e.printStackTrace()
                alertDialogData.postValue(AlertDialogData(
                    null,
                    context.getString(R.string.error_connect_fail_offline)

                ))
            } finally {
                isProcessing.postValue(false)
            }
        }
    }

    /**
     * Decodes the current ID token on each call and returns null when the helper yields no user
     * info.
     */
    fun getUserInfo(): UserInfoVo? {
        return OauthHelper.getUserInfoFromIdToken(oauthHelper.authIdToken)
    }

    /**
     * Sets NORMAL status and saves the auth state before startBackup, so startBackup's failure
     * paths can undo it through disableBackup.
     */
    private fun enableBackup() {
        BackupSettingUtil.setBackupStatus(BackupStatus.NORMAL)
        oauthHelper.save()
        BackupLogger.logTurnOn()
    }

    /**
     * Changes only the status and keeps the saved auth state, so continuing from the replace
     * dialog needs no new sign-in.
     */
    private fun disableBackupTemporarily() {
        BackupSettingUtil.setBackupStatus(BackupStatus.TURNED_OFF)
    }

    /**
     * A full turn-off: clears the OAuth state, logs it and cancels the scheduled backup job.
     */
    fun disableBackup() {
        BackupSettingUtil.setBackupStatus(BackupStatus.TURNED_OFF)
        oauthHelper.clear()
        BackupLogger.logTurnOff()
        AppBackupManager.cancelScheduledBackup(context)
    }

    /**
     * Returns true only when the helper recognises the intent as an authorization response, and
     * isProcessing is then set true; a null intent returns false at once.
     */
    fun processIntentForBackup(intent: Intent?): Boolean {
        intent ?: return false
        val isAuthCallback = oauthHelper.parseAuthorizationResponseFromIntent(intent) { authState, ex ->
            if (authState.isAuthorized) {
                enableBackup()
                startBackup()
            } else if (ex == AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW ||
                ex == AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW) {
                isProcessing.value = false
            } else if (ex is AuthorizationException && ex.type == AuthorizationException.TYPE_GENERAL_ERROR) {
                ex.printStackTrace()
                val addonMessage = if (!ex.errorDescription.isNullOrEmpty()) {
                    " (${ex.errorDescription})"
                } else {
                    ""
                }
                val errorMessage = context.getString(R.string.error_connect_fail_offline) + addonMessage
                alertDialogData.value = AlertDialogData(null, errorMessage)
                isProcessing.value = false
            } else if (ex == null) {
                val errorMessage = context.getString(R.string.error_connect_fail_offline)
                alertDialogData.value = AlertDialogData(null, errorMessage)
                isProcessing.value = false
            } else {
                ex.printStackTrace()
                FirebaseAnalyticsUtil.recordException(ex, "Failed to enable backup")
                val errorMessage = context.getString(R.string.error_connect_fail_offline) + " ($ex)"
                alertDialogData.value = AlertDialogData(null, errorMessage)
                isProcessing.value = false
            }
        }
        if (isAuthCallback) {
            isProcessing.value = true
        }
        return isAuthCallback
    }

    /**
     * A detected clock drift stops the login before any browser is opened, and isProcessing stays
     * unchanged.
     */
    fun launchAccountLogin(activity: Activity) {
        if (AppTrueTime.checkSystemTimeDrift()) {
            val errorMessage = context.getString(R.string.backup_time_drift_desc)
            alertDialogData.value = AlertDialogData(null, errorMessage)
            return
        }
        oauthHelper.requestAuthorization(activity, BackupSettingsActivity::class.java, object : OauthHelper.RequestAuthCallback {
            override fun onRequestFail(exception: Exception?) {
                isProcessing.value = false
                var title = context.getString(R.string.error)
                // AuthorizationException gets the helper's description, a missing browser gets its
                // own title and message, and otherwise the exception text or a generic
                // unknown-error string is used.
                val message: String = if (exception is AuthorizationException) {
                    OauthHelper.getAuthorizationExceptionDescription(context, exception)
                } else if (exception is ActivityNotFoundException) {
                    title = context.getString(R.string.error_no_browser_found)
                    context.getString(R.string.backup_msg_no_browser)
                } else {
                    exception?.toString() ?: context.getString(R.string.error_unknown)
                }
                exception?.printStackTrace()
                alertDialogData.value = AlertDialogData(title, message)
            }
        })
        // Set after the request is issued; onRequestFail clears it again.
        isProcessing.value = true
    }

    /**
     * True only when both the auth list and the OTP list are empty.
     */
    val isAllEmpty: Boolean
        get() = AuthRepository.getDataOrEmpty().isEmpty() && OtpRepository.getDataOrEmpty().isEmpty()

    /**
     * Sets TURNED_OFF while the choice is pending. Continue re-enables backup and forces the sync;
     * cancel calls disableBackup, which also clears the sign-in.
     */
    fun showReplaceConfirmDialog(activity: Activity, backupVo: BackupApi.BackupVo?) {
        disableBackupTemporarily()
        var message = activity.getString(R.string.backup_overwrite_desc)
        backupVo?.let {
            val metaData = backupVo.parseMetaData()
            // The device name is empty when the metadata cannot be parsed, but the times are still
            // listed.
            val deviceName = metaData?.name ?: ""
            val createDateTime = backupVo.createdAtTime
            val updateDateTime = backupVo.updatedAtTime
            message += "\n\n${activity.getString(R.string.common_device_name)}: ${deviceName}\n" +
                    "${activity.getString(R.string.backup_update_time)}: ${updateDateTime}\n" +
                    "${activity.getString(R.string.backup_create_time)}: ${createDateTime}\n"
            }
        AlertDialog.Builder(activity)
            .setTitle(R.string.backup_overwrite_title)
            .setMessage(message)
            .setPositiveButton(R.string.common_continue) {
                dialog, which -> enableBackup()
                startBackup(force = true)
            }
            .setNegativeButton(R.string.common_cancel) {
                dialog, which -> disableBackup()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Mutable so getBackupStatus can fill it field by field before posting; "-" marks values not
     * yet known.
     */
    data class BackupSettingData(
        var account: String = "-",
        var createdAt: String = "-",
        var updatedAt: String = "-",
        var isAuthorized: Boolean = false
    )
}
