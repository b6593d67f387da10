/*
 * Robolectric tests of BackupEmailActivity against a local DsmServer over HTTPS. Each test stores
 * an authenticator whose token maps to an account on that server, trusts the server's certificate
 * and opens the screen for that authenticator. The server answers on its own threads, so the
 * checks poll with waitFor while advancing the main looper. The tests cover reading, validating,
 * setting, polling and clearing the rescue e-mail, recreating the screen during a load, a DSM
 * error for a directory account, and an unreachable server.
 */
package com.zalvono.securesignin.ui.auth

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.google.android.material.textfield.TextInputLayout
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.ui.LoadingDialogFragment
import com.zalvono.standin.DsmServer
import com.zalvono.standin.rescueEmail
import com.zalvono.standin.rescueEmailVerifyLink
import com.zalvono.sylib.sycertificatemanager.util.CertificateUtil
import java.time.Duration
import java.util.concurrent.CountDownLatch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.tls.HandshakeCertificates
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BackupEmailActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val dsm = DsmServer().start()

    @After
    fun stopStandIn() {
        runCatching { dsm.stop() }
    }

    /** Stores an authenticator of [account] on the stand-in and opens its rescue e-mail screen. */
    private fun open(account: String, setup: () -> Unit = {}): ActivityController<BackupEmailActivity> {
        dsm.accounts[account] = DsmServer.Account("password")
        dsm.tokens["token"] = account
        // Trusting the server's certificate first lets the activity's HTTPS calls to dsm.url
        // complete.
        CertificateUtil.trustCertificate(context, dsm.certificate.certificate())
        AuthRepository.addAuth(context, AuthModel("id", account, baseUrl = dsm.url.toString(), token = "token"))
        setup()
        val intent = Intent(context, BackupEmailActivity::class.java).putExtra(BackupEmailActivity.KEY_AUTHENTICATOR_ID, "id")
        return Robolectric.buildActivity(BackupEmailActivity::class.java, intent).setup()
    }

    /** Runs the main looper and its clock while the stand-in answers on its own threads. */
    private fun waitFor(done: () -> Boolean) {
        // Up to 300 rounds of 100 ms of looper time plus 10 ms of real sleep, so at least 3 s of
        // real time before it fails.
        repeat(300) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        fail("timed out")
    }

    private fun <T : View> View.find(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this) else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.find(type) }

    /** The e-mail row's address and state. */
    private fun BackupEmailActivity.row() = findViewById<ViewGroup>(R.id.backup_email)!!.let {
        "${(it.getChildAt(1) as TextView).text}|${(it.getChildAt(2) as TextView).text}"
    }

    /** Taps the row, types [address] and taps OK. */
    private fun BackupEmailActivity.enter(address: String): AlertDialog {
        findViewById<View>(R.id.backup_email)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.find(EditText::class.java)!!.setText(address)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return dialog
    }

    /** Waits for the error alert and returns its message. */
    private fun alertMessage(): String {
        val text = { id: Int -> (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(id)?.text?.toString() }
        // Waits until the latest dialog is an AlertDialog titled with R.string.error, then reads
        // its message.
        waitFor { text(androidx.appcompat.R.id.alertTitle) == context.getString(R.string.error) }
        return text(android.R.id.message)!!
    }

    @Test
    fun showsSetsAndPollsRescueEmail() {
        val controller = open("alice") { dsm.rescueEmail("alice").apply { email = "old@example.com"; verified = true } }
        val activity = controller.get()
        waitFor { activity.row() == "old@example.com|Verified" }
        // Showing the screen is expected to set isUserClickedEmail on the single stored
        // authenticator.
        assertTrue(AuthRepository.loadData(context).single().isUserClickedEmail)

        val rejected = activity.enter("not an address")
        // The dialog itself refuses an invalid address with error_bademail, and the e-mail on the
        // server stays unchanged.
        assertEquals(context.getString(R.string.error_bademail), rejected.window!!.decorView.find(TextInputLayout::class.java)!!.error)
        rejected.dismiss()
        assertEquals("old@example.com", dsm.rescueEmail("alice").email)

        activity.enter("new@example.com")
        waitFor { activity.row() == "new@example.com|Waiting for verification" }

        // The user opens the verification link; the state is polled only while the screen is shown.
        controller.pause()
        val trust = HandshakeCertificates.Builder().addTrustedCertificate(dsm.certificate.certificate()).build()
        OkHttpClient.Builder().sslSocketFactory(trust.sslSocketFactory(), trust.trustManager()).build()
            .newCall(Request.Builder().url(dsm.rescueEmailVerifyLink("alice")!!).build()).execute().close()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("new@example.com|Waiting for verification", activity.row())
        controller.resume()
        waitFor { activity.row() == "new@example.com|Verified" }

        // An empty address passes the check and clears the e-mail.
        activity.enter("")
        waitFor { activity.row() == "|Not set" }
    }

    @Test
    fun loadingDialogEndsAfterTheScreenIsRecreatedWhileLoading() {
        val gate = CountDownLatch(1)
        val controller = open("dave") {
            // The get handler is wrapped to block on the latch, so the first load is still pending
            // when the activity is recreated.
            val get = dsm.handlers.getValue("SYNO.API.Auth.RescueEmail/get")
            dsm.handlers["SYNO.API.Auth.RescueEmail/get"] = { gate.await(); get(it) }
        }
        shadowOf(Looper.getMainLooper()).idle()
        controller.recreate()
        gate.countDown()
        waitFor { controller.get().row() == "|Not set" }
        // Once the gate opens, the new activity shows the result and no LoadingDialogFragment is
        // left behind.
        assertTrue(controller.get().supportFragmentManager.fragments.none { it is LoadingDialogFragment })
    }

    @Test
    fun dsmErrorShowsItsMappedMessage() {
        // The account name CORP\bob is expected to show the ldap tips, and setting an e-mail for
        // it to bring up the directory-managed error.
        val activity = open("CORP\\bob").get()
        waitFor { activity.row() == "|Not set" }
        assertEquals(context.getString(R.string.backup_email_tips_ldap), activity.findViewById<TextView>(R.id.tips)!!.text.toString())
        activity.enter("bob@corp.example")
        assertEquals(context.getString(R.string.login_tutorial_error_email_managed_by_directory), alertMessage())
    }

    @Test
    fun unreachableDsmShowsNetworkMessageAndCloses() {
        // Stopping the server before the screen opens makes the first load fail; confirming the
        // alert is expected to finish the activity.
        val activity = open("carol") { dsm.stop() }.get()
        assertEquals(context.getString(R.string.error_network_unreachable), alertMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
