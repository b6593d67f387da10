/*
 * Robolectric tests of the web login flow against a local DsmServer with one account, alice, and a
 * QuickConnectServer that maps the ID mydsm to that DSM. setUp registers the ID and points
 * AuthRelayInterceptor's preference at the QuickConnect server, and tearDown stops both servers.
 * The tests drive WebLoginActivity through the certificate prompt and a scripted browser sign-in,
 * call QueryAllUtil's port probe directly, map failures through WebLoginViewModel, pass a result
 * through the account type step, and check the address rules in order.
 */
package com.zalvono.securesignin.ui.auth

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.google.android.material.textfield.TextInputLayout
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.securesignin.core.webapi.AuthRelayInterceptor
import com.zalvono.securesignin.login.AuthInfoWebApi
import com.zalvono.securesignin.login.QueryAllUtil
import com.zalvono.sylib.syhttp3.relay.RelayException
import com.zalvono.sylib.sycertificatemanager.util.CertificateUtil
import com.zalvono.standin.Browser
import com.zalvono.standin.DsmServer
import com.zalvono.standin.QuickConnectServer
import org.junit.After
import java.io.IOException
import java.net.ConnectException
import java.net.ServerSocket
import java.net.URL
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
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
import org.robolectric.shadows.ShadowDialog
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class WebLoginTest {
    /**
     * Both servers start when the test instance is built, so each test gets fresh ones.
     */
    private val dsm = DsmServer().apply { accounts["alice"] = DsmServer.Account("secret") }.start()
    private val quickConnect = QuickConnectServer().start()

    @Before
    fun setUp() {
        quickConnect.register("mydsm", dsm.url)
        // commit writes synchronously, so the preference is in place before any activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString(AuthRelayInterceptor.PREF_QUICKCONNECT_SERVER, quickConnect.url.toString()).commit()
    }

    @After
    fun tearDown() {
        dsm.stop()
        quickConnect.stop()
    }

    private fun <T> waitFor(what: () -> T?): T {
        // Returns the first non-null value, idling the main looper before each try; it makes up to
        // 1500 tries 20 ms apart, about 30 s, then fails.
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun startSignIn(address: String): WebLoginActivity {
        val activity = Robolectric.buildActivity(WebLoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.address)!!.setText(address)
        activity.findViewById<View>(R.id.sign_in)!!.performClick()
        return activity
    }

    private fun certificateDialog(): AlertDialog =
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }

    /** Plays the browser on the started authorize intent; returns the activity's result code. */
    private fun authorize(activity: WebLoginActivity, password: String): Int {
        val started = waitFor { shadowOf(activity).nextStartedActivityForResult }
        assertEquals(Intent.ACTION_VIEW, started.intent.action)
        // Browser.signIn gets the started intent's URL and the credentials and returns the
        // redirect, which goes back as the result data the way a browser's return would.
        val redirect = Browser.signIn(dsm, started.intent.dataString!!, "alice", password)!!
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(redirect)))
        // The result code is read only once the activity is finishing.
        waitFor { activity.isFinishing.takeIf { it } }
        return shadowOf(activity).resultCode
    }

    @Test
    fun signInTrustsCertificateOnceStoresAuthenticatorThenKnowsItByQuickConnectId() {
        val first = startSignIn(dsm.address)
        certificateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The first sign-in confirms trust in the certificate, then ends with result code 5889.
        assertEquals(5889, authorize(first, "secret"))
        val dialogs = ShadowDialog.getShownDialogs().size

        // Signing in again by QuickConnect ID adds no dialog and ends with 5893; the single stored
        // authenticator then has id dsm-alice and address mydsm.
        assertEquals(5893, authorize(startSignIn("mydsm"), "secret"))
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        val auth = AuthRepository.getDataOrThrow().single()
        assertEquals("dsm-alice" to "mydsm", auth.authenticatorId to auth.address)
        assertTrue(auth.token.isNotEmpty())
    }

    @Test
    fun distrustLeavesTheScreenAsItIs() {
        val activity = startSignIn(dsm.address)
        // Refusing trust is expected to re-enable sign_in, start no browser, keep the activity
        // open and keep the typed address.
        certificateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { activity.findViewById<View>(R.id.sign_in)!!.isEnabled.takeIf { it } }
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertFalse(activity.isFinishing)
        assertEquals(dsm.address, activity.findViewById<EditText>(R.id.address)!!.text.toString())
    }

    @Test
    fun probeReportsWebApiErrorThenTlsThenOtherFailures() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        suspend fun probe(vararg urls: URL) =
            try { QueryAllUtil.testPortAndQueryAll(context, urls.toList()); null } catch (e: Exception) { e }
        CertificateUtil.trustCertificate(context, dsm.certificate.certificate())
        // a retry replaces the round still waiting on a silent server, and the ending round leaves it running
        ServerSocket(0).use { silent ->
            val first = async(Dispatchers.IO) { probe(URL("https://127.0.0.1:${silent.localPort}/")) }
            // While the first probe holds an accepted but silent connection, a second probe of
            // dsm.url returns that URL, and the first probe ends with InterruptedException.
            silent.accept().use {
                assertEquals(dsm.url, QueryAllUtil.testPortAndQueryAll(context, listOf(dsm.url.url())))
                assertTrue(first.await() is InterruptedException)
            }
        }
        // Info/query now fails with API error 105, so probing a closed port, a server whose
        // certificate is not trusted, and dsm is expected to report the web API error.
        dsm.handlers["SYNO.API.Info/query"] = { throw DsmServer.ApiError(105) }
        val other = DsmServer("other").start()
        // Binding port 0 and then closing the socket gives a local port with nothing listening.
        val closed = ServerSocket(0).use { URL("https://127.0.0.1:${it.localPort}/") }
        try {
            assertEquals(105, (probe(closed, other.url.url(), dsm.url.url()) as AppWebApiException).code)
            // the certificate trusted for one server is not trusted for another
            assertTrue(probe(closed, other.url.url()) is SSLHandshakeException)
            // With only the closed port left, the result is a ConnectException.
            assertTrue(probe(closed) is ConnectException)
        } finally {
            other.stop()
        }
    }

    @Test
    fun failuresMapToTheirMessages() {
        val context = RuntimeEnvironment.getApplication()
        val viewModel = WebLoginViewModel(context)
        // Each failure goes to loginCallback.onFail with isProcessing set; an empty expected
        // message means errorMessage stays empty, while exception records the failure and
        // isProcessing is reset in every case.
        for ((e, message) in listOf(
            AppWebApiException(403) to "",
            AppWebApiException(105) to context.getString(R.string.webapi_error_no_permission),
            SSLHandshakeException("untrusted") to "",
            HttpException(Response.error<Any>(502, ResponseBody.create(null, ""))) to
                context.getString(R.string.error_conn_failed) + " [http 502]",
            CancellationException() to "",
            RelayException("unknown ID") to context.getString(R.string.error_connect_fail_relay_qc_id_fail),
            AuthInfoWebApi.PkgNotEnableException() to "",
            IOException("unreachable") to context.getString(R.string.error_connect_fail_network_qc)
        )) {
            viewModel.isProcessing.value = true
            viewModel.loginCallback.onFail(e)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(e.toString(), message, viewModel.errorMessage.get())
            assertEquals(e, viewModel.exception.value)
            assertFalse(viewModel.isProcessing.value!!)
        }
    }

    @Test
    fun accountTypeStepPassesTheAddressStepsResultOn() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebLoginActivity::class.java)
            .putExtra(WebLoginActivity.KEY_STEP, WebLoginActivity.STEP_ACCOUNT_TYPE)
        val activity = Robolectric.buildActivity(WebLoginActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.account_type_dsm)!!.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // Choosing DSM starts the next step with no extras, and the result code it returns, 5889
        // here, becomes this activity's result.
        assertNull(started.intent.extras)
        shadowOf(activity).receiveResult(started.intent, 5889, null)
        assertEquals(5889, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun addressRulesInOrder() {
        val activity = Robolectric.buildActivity(WebLoginActivity::class.java).setup().get()
        val layout = activity.findViewById<TextInputLayout>(R.id.address_layout)!!
        // Each address breaks one rule, in the order checked: empty, not an address, not HTTPS,
        // then a private IP with or without a scheme.
        for ((address, error) in listOf(
            "" to R.string.error_cannot_be_empty,
            "not an address" to R.string.sign_in_error_address_invalid,
            "http://192.168.1.20" to R.string.sign_in_error_https_only,
            "192.168.1.20:5001" to R.string.sign_in_error_private_ip,
            "https://10.0.0.1" to R.string.sign_in_error_private_ip
        )) {
            activity.findViewById<EditText>(R.id.address)!!.setText(address)
            activity.findViewById<View>(R.id.sign_in)!!.performClick()
            assertEquals(address, activity.getString(error), layout.error)
        }
    }
}
