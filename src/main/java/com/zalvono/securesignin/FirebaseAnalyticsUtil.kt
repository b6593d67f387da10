/*
 * Sends usage data to Firebase Analytics and caught errors to Firebase Crashlytics, as one shared
 * object behind FirebaseAnalyticsUtilInterface. initUserProperties reads current settings and the
 * auth and OTP repositories, then writes the results as user properties. Each log method sends one
 * named event, some with a Bundle of parameters built from the nested Event, Property and Param
 * constants. notifyAppOpen stores a seconds timestamp that logSignInRequestVerdictEvent later
 * compares with the request time. When the build fingerprint is "robolectric", the collection
 * switches, report deletion and exception recording return without touching Firebase.
 */
package com.zalvono.securesignin

import android.content.Context
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.backup.BackupSettingUtil
import com.zalvono.securesignin.backup.BackupStatus
import com.zalvono.securesignin.interfaces.FirebaseAnalyticsUtilInterface
import com.zalvono.securesignin.otp.Brands
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.ui.ThemeHelper
import com.zalvono.securesignin.ui.settings.SettingsPrefModel
import com.zalvono.sylibx.passcode.utils.PassCodeSettings

object FirebaseAnalyticsUtil : FirebaseAnalyticsUtilInterface {

    /**
     * Preference key for the user's choice to share analytics; it reads as false until something
     * writes it.
     */
    private const val KEY_IS_ANALYTICS_ON = "share_analytics"
    /**
     * A getter rather than a stored value, so every access fetches the default shared preferences
     * of App.applicationContext again.
     */
    private val pref get() = PreferenceManager.getDefaultSharedPreferences(App.applicationContext)

    fun isShareAnalytics(): Boolean {
        return pref.getBoolean(KEY_IS_ANALYTICS_ON, false)
    }

    fun setShareAnalytics(value: Boolean) {
        // apply() writes to disk in the background, but the in-memory value is updated at once, so
        // an immediate isShareAnalytics call already sees it.
        pref.edit().putBoolean(KEY_IS_ANALYTICS_ON, value).apply()
    }

    /**
     * True only when Build.FINGERPRINT equals "robolectric" exactly.
     */
    private val isInUnitTest: Boolean
        get() = "robolectric" == Build.FINGERPRINT

    private val isDev: Boolean
        get() = isInUnitTest

    /**
     * Under isDev this returns early; otherwise the flag goes straight to Firebase.
     */
    fun setAnalyticsCollectionEnabled(isEnable: Boolean) {
        if (isDev) {
            return
        }
        Firebase.analytics.setAnalyticsCollectionEnabled(isEnable)
    }

    fun setCrashlyticsEnabled(isEnable: Boolean) {
        if (isDev) {
            return
        }
        Firebase.crashlytics.setCrashlyticsCollectionEnabled(isEnable)
    }

    fun deleteUnsentReports() {
        if (isDev) {
            return
        }
        Firebase.crashlytics.deleteUnsentReports()
    }

    /**
     * Exact string match against the Brands issuers, so an issuer that differs in any character,
     * including letter case, falls to OTHERS.
     */
    private fun getOtpIssuer(issuer: String): String = when (issuer) {
        Brands.DSM.issuer -> Param.Service.DSM
        Brands.DSM_ENTERPRISE.issuer -> Param.Service.DSM_ENTERPRISE
        Brands.APM.issuer -> Param.Service.APM
        Brands.SYNO_ACCOUNT.issuer -> Param.Service.SA
        Brands.C2.issuer -> Param.Service.C2
        Brands.C2_2FA.issuer -> Param.Service.C2_2FA
        else -> Param.Service.OTHERS
    }

    override fun initUserProperties(context: Context) {
        // runCatching means a failing lookup stops the remaining properties and goes to
        // recordException instead of crashing; properties already set stay set.
        runCatching {
            val theme = if (ThemeHelper.isDarkTheme(context)) {
                "dark"
            } else {
                "light"
            }
            Firebase.analytics.setUserProperty(Property.THEME, theme)

            // Every status other than NORMAL and TURNED_OFF is reported as "stopped".
            val backupAndSyncStatus = when (BackupSettingUtil.getBackupStatus()) {
                BackupStatus.NORMAL -> "on"
                BackupStatus.TURNED_OFF -> "off"
                else -> "stopped"
            }
            Firebase.analytics.setUserProperty(Property.BACKUP_AND_SYNC_STATUS, backupAndSyncStatus)

            val notificationEnabled = if (isNotificationEnable(context)) {
                "on"
            } else "off"
            Firebase.analytics.setUserProperty(Property.NOTIFICATION_STATUS, notificationEnabled)

            val passcodeEnabled = if (PassCodeSettings.getPassCodeEnable()) {
                "on"
            } else "off"
            Firebase.analytics.setUserProperty(Property.PASSCODE_STATUS, passcodeEnabled)

            val screenLockEnabled = if (SettingsPrefModel.getScreenLockRequired()) {
                "on"
            } else "off"
            Firebase.analytics.setUserProperty(Property.SCREEN_LOCK_STATUS, screenLockEnabled)

            // Each of these three calls re-reads its repository itself instead of sharing one
            // snapshot.
            updateAuthProfileCountUserProperty()
            updateOtpProfileCountUserProperty()
            updateAuthUserProperty()
        }.onFailure {
            recordException(it, "Failed to init user properties")
        }
    }

    private fun updateAuthUserProperty() {
        // An empty list gives a count of "0" and "false" for all three address-type flags.
        val authList = AuthRepository.getDataOrEmpty()

        Firebase.analytics.setUserProperty(Property.PROFILE_COUNT_AUTH, authList.size.toString())
        // find(...) != null is true as soon as at least one profile has the address type.
        Firebase.analytics.setUserProperty(
            Property.HAVE_QC_PROFILE,
            (authList.find { it.addressType == AuthModel.AddressType.QUICKCONNECT } != null).toString()
        )
        Firebase.analytics.setUserProperty(
            Property.HAVE_DOMAIN_PROFILE,
            (authList.find { it.addressType == AuthModel.AddressType.DOMAIN } != null).toString()
        )
        Firebase.analytics.setUserProperty(
            Property.HAVE_PUBLIC_IP_PROFILE,
            (authList.find { it.addressType == AuthModel.AddressType.IP } != null).toString()
        )
        // Counts every profile whose status is JUST_RESTORED, so the value ranges from 0 to the
        // list size.
        Firebase.analytics.setUserProperty(
            Property.NUM_OF_JUST_RESTORED_PROFILES,
            authList.count { it.status == AuthModel.Status.JUST_RESTORED }.toString()
        )
    }

    private fun updateAuthProfileCountUserProperty() {
        val authList = AuthRepository.getDataOrEmpty()
        // DSM, SA and C2 are seeded with 0, so those three properties are sent even with no
        // profiles. Keys come from the lowercased service name, so a service named "DSM" adds to
        // "dsm". A name that matches none of the seeds adds a new key and its own property.
        // Profiles with a null service are skipped.
        val authServicesMap = hashMapOf(
            Param.Service.DSM to 0,
            Param.Service.SA to 0,
            Param.Service.C2 to 0
        )
        authList.forEach { authModel ->
            authModel.service?.let { service ->
                val key = service.name.lowercase()
                // Example: two profiles with a service named "DSM" and one with none give dsm=2,
                // sa=0, c2=0, sent as num_of_auth_dsm "2", num_of_auth_sa "0" and num_of_auth_c2
                // "0".
                authServicesMap[key] = (authServicesMap[key] ?: 0) + 1
            }
        }
        authServicesMap.forEach {
            Firebase.analytics.setUserProperty(Property.NUM_OF_AUTH_PREFIX + it.key, it.value.toString())
        }
    }

    private fun updateOtpProfileCountUserProperty() {
        val otpList = OtpRepository.getDataOrEmpty()

        Firebase.analytics.setUserProperty(Property.PROFILE_COUNT_OTP, otpList.size.toString())

        // Counts entries per category from getOtpIssuer; for example, three DSM-issuer entries and
        // one unknown issuer give {dsm=3, others=1}.
        val otpServicesMap = otpList.groupingBy { otpData ->
            getOtpIssuer(otpData.issuer)
        }.eachCount().toMutableMap()

        val otpServiceCategoryList = listOf(
            Param.Service.DSM,
            Param.Service.SA,
            Param.Service.C2,
            Param.Service.C2_2FA,
            Param.Service.DSM_ENTERPRISE,
            Param.Service.APM,
            Param.Service.OTHERS
        )

        // Adds the missing categories with 0, so {dsm=3, others=1} becomes all seven categories,
        // with the other five at 0.
        otpServiceCategoryList.forEach { serviceCategory ->
            // Use [putIfAbsent] instead of [put] to avoid corrupting information.
            otpServicesMap.putIfAbsent(serviceCategory, 0)
        }

        otpServicesMap.forEach {
            // Sends one property per category, such as num_of_otp_dsm.
            Firebase.analytics.setUserProperty(Property.NUM_OF_OTP_PREFIX + it.key, it.value.toString())
        }
    }

    override fun logBackupSessionExpiredEvent() {
        Firebase.analytics.logEvent(Event.BACKUP_SESSION_EXPIRED, null)
    }

    override fun logOtpCopyEvent() {
        Firebase.analytics.logEvent(Event.OTP_COPY, null)
    }

    override fun logQCResolveEvent(connectionType: Int) {
        // Connection types without a mapped name return null, and then no event is logged at all.
        val method = getConnectivityString(connectionType) ?: return
        val bundle = Bundle()
        bundle.putString(Param.METHOD, method)
        Firebase.analytics.logEvent(Event.QUICKCONNECT_RESOLVE, bundle)
    }

    override fun logRestoreEncryptionSuccess() {
        Firebase.analytics.logEvent(Event.RESTORE_ENCRYPTION_SUCCESS, null)
    }

    override fun logTimeDrift() {
        Firebase.analytics.logEvent(Event.BACKUP_TIME_DRIFT, null)
    }

    override fun logOtpTooMany() {
        Firebase.analytics.logEvent(Event.OTP_TOO_MANY, null)
    }

    override fun logAuthTooMany() {
        Firebase.analytics.logEvent(Event.AUTH_TOO_MANY, null)
    }

    override fun logBackupDeleted() {
        Firebase.analytics.logEvent(Event.BACKUP_DELETED, null)
    }

    /**
     * Seconds since the epoch. It stays 0 until notifyAppOpen runs and is held only in memory.
     */
    private var openAppTimeStamp: Long = 0L

    override fun notifyAppOpen() {
        // Divided by 1000 to give seconds, the same unit that logSignInRequestVerdictEvent
        // compares it with.
        openAppTimeStamp = System.currentTimeMillis() / 1000
    }

    /**
     *  A [timeStamp] > 0 adds the time spent since [timeStamp] to the event.
     */
    override fun logSignInRequestVerdictEvent(isApprove: Boolean, isAmfa: Boolean, timeStamp: Long) {
        // AMFA requests log under their own event name, but both events carry the same parameters.
        val eventName = if(isAmfa) Event.AMFA_REQUEST_VERDICT else Event.SIGNIN_REQUEST_VERDICT
        Firebase.analytics.logEvent(eventName, Bundle().also { bundle ->
            bundle.putString(Param.ACTION, if (isApprove) Param.Action.APPROVE else Param.Action.DENY)
            // Seconds, so the caller's timeStamp must also be in seconds for the differences below
            // to mean anything.
            val currentTimeStamp = System.currentTimeMillis() / 1000
            if (timeStamp > 0) {
                // Example: a request at 1000 and a verdict at 1045 give time_spent 45.
                bundle.putLong(Param.TIME_SPENT, currentTimeStamp - timeStamp)
                openAppTimeStamp.let { openAppTS ->
                    val openAppFromNotification = openAppTS - timeStamp > 0L
                    if (openAppFromNotification) {
                        // Example: request at 1000, app opened at 1030, verdict at 1045 gives
                        // user_spent 15. An app opened at 990 gives no user_spent.
                        bundle.putLong(Param.USER_SPENT, currentTimeStamp - openAppTS)
                    }
                }
            }
        })
    }

    override fun logOtpAddEvent(isQrCode: Boolean, issuer: String) {
        val bundle = Bundle()
        bundle.putString(Param.METHOD, if (isQrCode) Param.Method.QR_CODE else Param.Method.MANUAL)
        // The service comes from getOtpIssuer, so it uses the same category names as the
        // num_of_otp_ properties.
        bundle.putString(Param.SERVICE, getOtpIssuer(issuer))
        Firebase.analytics.logEvent(Event.OTP_ADD, bundle)
    }

    override fun logAuthRegisterEvent(isQrCode: Boolean, isSuccess: Boolean, authService: AuthService?) {
        val bundle = Bundle()
        bundle.putString(Param.METHOD, if (isQrCode) Param.Method.QR_CODE else Param.Method.MANUAL)
        bundle.putString(Param.RESULT, if (isSuccess) Param.Result.SUCCESS else Param.Result.FAIL)
        // Left out when authService is null. Otherwise it is the lowercased enum name, the same
        // form used for the num_of_auth_ keys.
        authService?.let { bundle.putString(Param.SERVICE, it.name.lowercase()) }
        Firebase.analytics.logEvent(Event.AUTH_REGISTER, bundle)
    }

    override fun logAbnormalLoginEvent() {
        Firebase.analytics.logEvent(Event.ABNORMAL_LOGIN, null)
    }

    override fun logRescueEmailVerifiedEvent() {
        Firebase.analytics.logEvent(Event.RESCUE_EMAIL_VERIFIED, null)
    }

    private fun isNotificationEnable(context: Context): Boolean {
        // Starts true, so an app with notifications allowed and no channels counts as enabled.
        var enable = true
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        // If notifications are blocked for the whole app, this returns false without looking at
        // channels.
        if (!notificationManagerCompat.areNotificationsEnabled()) {
            return false
        }

        val notificationChannels = notificationManagerCompat.notificationChannels
        if (notificationChannels.isNotEmpty()) {
            val disabledNotificationChannels = notificationChannels.filter { it.importance == NotificationManagerCompat.IMPORTANCE_NONE }
            // Disabled only when every channel has IMPORTANCE_NONE; for example, one of three
            // blocked still gives true, three of three gives false.
            enable = disabledNotificationChannels.size != notificationChannels.size
        }
        return enable
    }

    override fun recordException(e: Throwable, msg: String) {
        // Under isDev the stack trace is only printed, and nothing reaches Crashlytics.
        if (isDev) {
            e.printStackTrace()
            return
        }
        // The message is logged first so it appears among the log lines sent with this non-fatal
        // report.
        FirebaseCrashlytics.getInstance().log(msg)
        Firebase.crashlytics.recordException(e)
    }

    /**
     * Event names passed to logEvent; each log method above uses exactly one of them.
     */
    object Event {
        const val BACKUP_TIME_DRIFT = "time_drift"
        const val BACKUP_DELETED = "backup_deleted"
        const val BACKUP_SESSION_EXPIRED = "backup_session_expired"
        const val OTP_COPY = "otp_copy"
        const val OTP_ADD = "otp_add"
        const val OTP_TOO_MANY = "otp_too_many"
        const val QUICKCONNECT_RESOLVE = "quickconnect_resolve"
        const val RESTORE_ENCRYPTION_SUCCESS = "restore_encryption_success"
        const val AMFA_REQUEST_VERDICT = "amfa_request_verdict"
        const val SIGNIN_REQUEST_VERDICT = "signin_request_verdict"
        const val ABNORMAL_LOGIN = "abnormal_login"
        const val AUTH_TOO_MANY = "auth_too_many"
        const val AUTH_REGISTER = "auth_register"
        const val RESCUE_EMAIL_VERIFIED = "rescue_email_verified"
    }

    /**
     * User property names. The two PREFIX values are completed with a service category to form one
     * property per category.
     */
    object Property {
        const val THEME = "theme"
        const val PROFILE_COUNT_OTP = "profile_count_otp"
        const val NUM_OF_OTP_PREFIX = "num_of_otp_"
        const val BACKUP_AND_SYNC_STATUS = "backup_and_sync_status"
        const val NOTIFICATION_STATUS = "notification_status"
        const val PASSCODE_STATUS = "passcode_status"
        const val SCREEN_LOCK_STATUS = "screen_lock_status"
        const val PROFILE_COUNT_AUTH = "profile_count_auth"
        const val NUM_OF_AUTH_PREFIX = "num_of_auth_"
        const val NUM_OF_JUST_RESTORED_PROFILES = "num_of_just_restored"
        const val HAVE_QC_PROFILE = "have_qc_profile"
        const val HAVE_DOMAIN_PROFILE = "have_domain_profile"
        const val HAVE_PUBLIC_IP_PROFILE = "have_public_ip_profile"
    }

    /**
     * Event parameter keys, with nested objects holding the string values each key may take.
     */
    object Param {
        const val METHOD = "method"
        const val RESULT = "result"
        const val SERVICE = "service"
        const val ACTION = "action"
        const val TIME_SPENT = "time_spent"
        const val USER_SPENT = "user_spent"

        object Method {
            const val MANUAL = "manual"
            const val QR_CODE = "qr_code"
        }

        /**
         * Shared by OTP categories, auth counts and the service parameter. Auth counts seed DSM,
         * SA and C2 and add to them only when a lowercased AuthService name equals one of them.
         */
        object Service {
            const val DSM = "dsm"
            const val DSM_ENTERPRISE = "dsm_enterprise"
            const val APM = "apm"
            const val SA = "sa"
            const val C2 = "c2"
            const val C2_2FA = "c2_2fa"
            const val OTHERS = "others"
        }

        object Result {
            const val FAIL = "fail"
            const val SUCCESS = "success"
        }

        object Action {
            const val APPROVE = "approve"
            const val DENY = "deny"
        }
    }

    // Maps a QuickConnect link type to its analytics method name.
    private fun getConnectivityString(connectionType: Int): String? = when (connectionType) {
        // Any connection type not listed here returns null, and then logQCResolveEvent skips its
        // event.
        2 -> "lan"
        3, 4 -> "ddns"
        5 -> "wan_ip"
        6 -> "hole_punching"
        7 -> "relay"
        else -> null
    }
}
