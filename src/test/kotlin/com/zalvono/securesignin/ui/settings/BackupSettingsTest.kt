/*
 * Robolectric tests of BackupSettingsActivity against servers that BackupStandIns starts: an OIDC
 * provider in oidc and a backup store in backup, which the tests read and change directly. setUp
 * starts them, points the app at them, registers the account's password, installs a browser
 * AppAuth can pick, and seeds one OTP and one auth entry; tearDown stops them. turnOn acts as the
 * browser through the AppAuth sign-in and redirect. The tests then check the remote data, the
 * scheduled backup job, the replace dialog, deletion and the error paths. Sign-in and backup work
 * finishes off the main thread, so every wait goes through waitUntil.
 */
package com.zalvono.securesignin.ui.settings

import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.backup.AppTrueTime
import com.zalvono.securesignin.backup.BackupJobService
import com.zalvono.securesignin.backup.BackupSettingUtil
import com.zalvono.securesignin.backup.BackupStatus
import com.zalvono.securesignin.backup.OauthHelper
import com.zalvono.securesignin.otp.OtpData
import com.zalvono.securesignin.otp.OtpRepository
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.RedirectUriReceiverActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.zalvono.standin.BackupServerStandIn
import com.zalvono.standin.BackupStandIns
import com.zalvono.standin.BackupStandIns.backup
import com.zalvono.standin.BackupStandIns.oidc

@RunWith(RobolectricTestRunner::class)
class BackupSettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val account = "alice@example.com"

    @Before
    fun setUp() {
        BackupStandIns.start()
        BackupStandIns.pointApp(app)
        // turnOn posts this password with the account on the authorize page, so sign-in succeeds
        // only with the pair registered here.
        oidc.users[account] = "secret"
        // The host's browser, as AppAuth looks for one.
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        // The browser package gets a signature because AppAuth's browser matching reads package
        // signatures.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = browser.packageName
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature("00"))
        })
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        // AppAuth looks for activities that view http or https links under the BROWSABLE category,
        // so the filter carries both categories and both schemes.
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE); addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http"); addDataScheme("https")
        })
        // These two entries are the data the first backup must carry, as the remote assertions in
        // the first test expect.
        OtpRepository.addOtp(app, OtpData("GitHub", "GitHub", "alice", "JBSWY3DPEHPK3PXP"))
        AuthRepository.addAuth(app, AuthModel(authenticatorId = "a1", account = "alice"))
    }

    @After
    fun tearDown() = BackupStandIns.stop()

    /**
     * Polls for up to 20 seconds; idling the main looper each round lets callbacks posted by
     * background work run, and the short sleep gives that work time.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun open() = Robolectric.buildActivity(BackupSettingsActivity::class.java).setup()

    private fun nextStarted(): Intent {
        var intent: Intent? = null
        // The intent may be started only after background work, so this polls until one is
        // recorded; nextStartedActivity consumes it.
        waitUntil { shadowOf(app).nextStartedActivity.also { intent = it } != null }
        return intent!!
    }

    /** Turn on, then play the browser: sign in on the authorize page and deliver the redirect. */
    private fun turnOn(screen: ActivityController<BackupSettingsActivity>) {
        screen.click(R.id.turn_on)
        // Setting up AppAuth's management activity makes it start the browser intent, whose data
        // is the authorize page URL read next.
        val management = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, nextStarted()).setup()
        val page = nextStarted().data.toString()
        val form = FormBody.Builder().add("account", account).add("password", "secret").build()
        // Redirects are not followed, so the answer's Location header, the app's redirect URI with
        // the authorization code, can be read rather than requested.
        val answer = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(page).post(form).build()).execute()
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse(answer.header("Location")))
        // Creating the redirect receiver hands the response back to the management activity by
        // starting it again; that intent is the next one started.
        Robolectric.buildActivity(RedirectUriReceiverActivity::class.java, redirect).create()
        // The management activity gets the response as a new intent and, on resume, starts the
        // completion intent that the settings screen then processes.
        management.pause().newIntent(nextStarted()).resume()
        screen.newIntent(nextStarted())
        // isProcessing turns false once the code exchange and the start of backup have both
        // finished.
        waitUntil { screen.get().viewModel().isProcessing.value == false }
    }

    private fun ActivityController<BackupSettingsActivity>.click(id: Int) = get().findViewById<View>(id)!!.performClick()

    private fun ActivityController<BackupSettingsActivity>.text(id: Int) = get().findViewById<TextView>(id)!!.text.toString()

    private fun jobs() = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs

    private fun BackupSettingsActivity.viewModel() =
        ViewModelProvider(this)[BackupSettingsViewModel::class.java]

    /**
     * This is null before any dialog has been shown; dialogMessage then yields the string "null",
     * so assertions on it fail instead of throwing.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun dialogMessage() = dialog()?.findViewById<TextView>(android.R.id.message)?.text.toString()

    /**
     * Lists the issuers of the OTP entries in the account's stored backup; the !! fails when the
     * account has no backup.
     */
    private fun remoteOtps() = backup.backups[account]!!.data.getAsJsonArray("otp").map { it.asJsonObject["issuer"].asString }

    @Test
    fun turnOnSyncScheduleReplaceAndDelete() {
        val screen = open()
        turnOn(screen)
        assertEquals(BackupStatus.NORMAL, BackupSettingUtil.getBackupStatus())
        assertEquals(listOf("GitHub"), remoteOtps())
        assertEquals(1, backup.backups[account]!!.data.getAsJsonArray("auth").size())
        waitUntil { screen.text(R.id.account).contains(account) }
        assertFalse(screen.text(R.id.updated_at).endsWith(": -"))

        // An OTP change schedules the backup job; the system runs it.
        OtpRepository.addOtp(app, OtpData("GitLab", "GitLab", "alice", "JBSWY3DPEHPK3PXP"))
        val job = jobs().single()
        assertEquals(BackupJobService::class.java.name, job.service.className)
        val service = Robolectric.buildService(BackupJobService::class.java).create().get()
        // The test runs the job itself by calling onStartJob with null parameters, and sees the
        // end of the job through the shadow's isJobFinished.
        service.onStartJob(null)
        waitUntil { shadowOf(service).isJobFinished }
        assertEquals(listOf("GitHub", "GitLab"), remoteOtps())

        // A second device (fresh app data) with its own entries: replace dialog, continue overwrites.
        val firstMeta = backup.backups[account]!!.data["meta"].asString
        // Clearing default preferences and pointing the app at the servers again gives a device
        // with fresh settings; the renamed first entry marks this device's data in the backup.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit()
        BackupStandIns.pointApp(app)
        OtpRepository.getDataOrEmpty().first().name = "device 2"
        val second = open()
        turnOn(second)
        assertTrue(dialogMessage().startsWith(app.getString(R.string.backup_overwrite_desc)))
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The overwrite runs after the dialog closes, so the wait needs both the end of processing
        // and a changed meta.
        waitUntil { second.get().viewModel().isProcessing.value == false && backup.backups[account]!!.data["meta"].asString != firstMeta }
        assertEquals("device 2", backup.backups[account]!!.data.getAsJsonArray("otp")[0].asJsonObject["name"].asString)
        assertEquals(BackupStatus.NORMAL, BackupSettingUtil.getBackupStatus())

        // Deleting removes the account's backup, turns the status off and cancels the pending
        // backup job.
        second.click(R.id.delete)
        waitUntil { second.get().viewModel().isProcessing.value == false }
        assertNull(backup.backups[account])
        assertEquals(BackupStatus.TURNED_OFF, BackupSettingUtil.getBackupStatus())
        assertTrue(jobs().isEmpty())
    }

    @Test
    fun startBackupErrorsTurnBackupOff() {
        // Another device's backup: cancel in the replace dialog turns backup off.
        backup.backups[account] = BackupServerStandIn.Backup(JsonObject().apply {
            add("meta", JsonPrimitive("{\"uuid\":\"other\",\"name\":\"Pixel\"}"))
        }, 1, 1)
        val screen = open()
        turnOn(screen)
        assertTrue(dialogMessage().contains("Pixel"))
        // Cancel in that dialog turns backup off and drops the saved access token.
        dialog()!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(BackupStatus.TURNED_OFF, BackupSettingUtil.getBackupStatus())
        assertNull(OauthHelper.loadAuthState(app).accessToken)

        // Over the server's limit: the limit message, backup off.
        backup.backups.clear()
        // With the stored backups cleared no replace dialog appears, and with maxOtp 0 the one
        // seeded OTP is over the limit, so the start fails with the limit message.
        backup.maxOtp = 0
        turnOn(screen)
        waitUntil { dialogMessage() == app.getString(R.string.backup_msg_exceed_otp_limit) }
        assertEquals(BackupStatus.TURNED_OFF, BackupSettingUtil.getBackupStatus())
        assertNull(backup.backups[account])

        // A clock off by more than the allowed drift blocks the sign-in.
        backup.clockSkewMillis = 3_600_000
        AppTrueTime.sync(app)
        screen.click(R.id.turn_on)
        assertEquals(app.getString(R.string.backup_time_drift_desc), dialogMessage())
        assertNull(shadowOf(app).nextStartedActivity)
        // The skew is reset and synced again so later sign-ins do not inherit it.
        backup.clockSkewMillis = 0
        AppTrueTime.sync(app)
    }

    @Test
    fun backupStatusTellsExpiredSessionFromOtherFailures() {
        val screen = open()
        turnOn(screen)
        val viewModel = screen.get().viewModel()
        // Dropping every access token on the provider makes the app's token unknown, which the
        // status check reports as an expired session.
        oidc.accessTokens.clear()
        viewModel.getBackupStatus()
        waitUntil { BackupSettingUtil.getBackupStatus() == BackupStatus.SESSION_EXPIRED }

        // With the backup server stopped, the check only shows the connection-failure toast; the
        // status keeps its earlier expired-session value.
        backup.stop()
        viewModel.getBackupStatus()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.backup_msg_connect_fail) }
        assertEquals(BackupStatus.SESSION_EXPIRED, BackupSettingUtil.getBackupStatus())
    }

    @Test
    fun authorizationResponsesAndErrors() {
        val viewModel = open().get().viewModel()
        // An intent with no authorization result is not handled and returns false.
        assertFalse(viewModel.processIntentForBackup(Intent()))

        // A user-cancelled flow is handled: isProcessing is set at once and cleared once the main
        // looper runs, and no dialog appears.
        assertTrue(viewModel.processIntentForBackup(AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.toIntent()))
        assertEquals(true, viewModel.isProcessing.value)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, viewModel.isProcessing.value)
        assertNull(dialog())

        // A network error shows the offline message followed by the error's description in
        // parentheses.
        viewModel.processIntentForBackup(AuthorizationException.GeneralErrors.NETWORK_ERROR.toIntent())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.error_connect_fail_offline) + " (Network error)", dialogMessage())

        // A code the provider does not know: the token error is shown.
        val config = AuthorizationServiceConfiguration(Uri.parse("${oidc.issuer}/authorize"), Uri.parse("${oidc.issuer}/token"))
        val request = AuthorizationRequest.Builder(config, oidc.clientId, "code", Uri.parse(OauthHelper.REDIRECT_URI)).build()
        viewModel.processIntentForBackup(AuthorizationResponse.Builder(request).setAuthorizationCode("unknown").build().toIntent())
        waitUntil { viewModel.isProcessing.value == false }
        assertTrue(dialogMessage().contains("invalid_grant"))
        assertEquals(BackupStatus.TURNED_OFF, BackupSettingUtil.getBackupStatus())
    }
}
