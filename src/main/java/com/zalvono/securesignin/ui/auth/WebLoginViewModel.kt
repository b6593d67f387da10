/*
 * Runs a two-stage web sign-in. loginCheck probes the entered address, builds a LoginData and has
 * WebApiLoginManager check it, with results coming back through the shared loginCallback. A
 * successful check makes onCheckSuccess build a CodeAuthConfig and CodeAuthHelper, then post
 * RESULT_SIGN_IN_CHECK_OK so the UI can call launchWebLogin. When the browser returns, authByCode
 * takes the code and rs query parameters and passes them to authByCodeInBackground on the IO
 * dispatcher. codeAuthHelper links these stages, and progress reaches the UI through isProcessing,
 * errorMessage, resultCode and exception.
 */
package com.zalvono.securesignin.ui.auth

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.viewModelScope
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.backup.BrowserInfoUtil
import com.zalvono.securesignin.capture.AccountCodeParser
import com.zalvono.securesignin.core.AddressUtil
import com.zalvono.securesignin.core.webapi.AppWebApiErrorCode
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.securesignin.core.webapi.AuthRelayInterceptor
import com.zalvono.securesignin.core.webapi.ConnectionManager
import com.zalvono.securesignin.login.AuthInfoWebApi
import com.zalvono.securesignin.login.QueryAllUtil
import com.zalvono.securesignin.login.WebApiLoginManager
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.ui.SingleLiveEvent
import com.zalvono.sylib.switchaccount.login.data.LoginData
import com.zalvono.sylib.syhttp3.relay.RelayException
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylibx.codeauth.CodeAuthConfig
import com.zalvono.sylibx.codeauth.CodeAuthHelper
import com.zalvono.sylibx.codeauth.ui.CodeAuthViewModel
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import retrofit2.HttpException

class WebLoginViewModel @JvmOverloads constructor(
    application: Application
) : CodeAuthViewModel(application), SignInCancelInterface {
    /**
     * Holds the coroutine most recently launched by loginCheck or authByCode; each call overwrites
     * it.
     */
    override var loginJob: Job? = null
    private var codeAuthHelper: CodeAuthHelper? = null
    /**
     * Starts at -1; it later receives 5889 or 5893 from onSignSuccess, or RESULT_SIGN_IN_CHECK_OK
     * from onCheckSuccess.
     */
    var resultCode = SingleLiveEvent(-1)
    var exception = SingleLiveEvent<Exception>(null)
    var isLoginToSynologyAccount: Boolean = false

    private val context: Context
        get() = getApplication()

    /**
     * Lazy, so one callback object is created and reused by every WebApiLoginManager built in
     * loginCheck.
     */
    internal val loginCallback by lazy {
        object : WebApiLoginManager.Callback {
            override fun onSignInSuccess(newAuthModel: AuthModel) {
                onSignSuccess(newAuthModel)
            }

            override fun onSignInCheckSuccess(loginData: LoginData) {
                try {
                    // A failure while building the code-auth setup is sent to onFail with the same
                    // loginData, so it reaches the UI like any other sign-in error.
                    onCheckSuccess(loginData)
                } catch (e: Exception) {
                    onFail(e, loginData)
                }
            }

            override fun onFail(e: Exception, loginData: LoginData?) {
                // Runs on the main dispatcher, so setValue is called on the main thread whichever
                // thread invoked onFail.
                viewModelScope.launch(Dispatchers.Main) {
                    e.printStackTrace()
                    exception.setValue(e)
                    isProcessing.setValue(false)

                    // The OTP-required case must be tested before the general AppWebApiException
                    // branch. TLS errors, interruption or cancellation, version and package
                    // errors, and an error code with no text all give an empty message, which
                    // clears errorMessage. For example, an HttpException with code 502 gives the
                    // connection-failed text followed by " [http 502]".
                    val message: String = if (e is AppWebApiException &&
                        AppWebApiErrorCode.WEBAPI_AUTH_ERR_OTP_REQUIRE == e.appWebApiErrorCode
                    ) {
                        ""
                    } else if (e is AppWebApiException) {
                        e.appWebApiErrorCode?.toString(context)
                            ?: ""
                    } else if (e is SSLHandshakeException || e is SSLPeerUnverifiedException) {
                        ""
                    } else if (e is HttpException) {
                        context.getString(R.string.error_conn_failed) + " [http " + e.code() + "]"
                    } else if (e is InterruptedException || e is CancellationException) {
                        ""
                    } else if (e is RelayException) {
                        context.getString(R.string.error_connect_fail_relay_qc_id_fail)
                    } else if (e is AuthInfoWebApi.AppVersionNotSupportException ||
                        e is AuthInfoWebApi.PkgNotEnableException ||
                        e is AccountCodeParser.NeedUpdateDSMException
                    ) {
                        ""
                    } else {
                        context.getString(R.string.error_connect_fail_network_qc)
                    }
                    errorMessage.set(message)
                }
            }

            override fun onSignOutSuccess(loginData: LoginData) {}
        }
    }

    /**
     * Stops the running port test before the inherited cancellation runs.
     */
    override fun cancelLogin(): Boolean {
        QueryAllUtil.cancelTest()
        return super.cancelLogin()
    }

    fun loginCheck(view: View? = null) {
        // When a view is passed, its window token is used to hide the soft keyboard.
        view?.run {
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(windowToken, 0)
        }
        // Stays true until onFail, onSignSuccess or authByCode resets it.
        isProcessing.postValue(true)
        loginJob = viewModelScope.launch {
            try {
                // A null address is passed as an empty string, and any failure in the probe ends
                // in the catch below.
                val baseUrl = QueryAllUtil.testPortAndQueryAll(
                    context,
                    address.get() ?: "",
                    true
                )
                // The check is built with an empty password and the HTTPS flag set.
                val loginData = LoginData.Builder()
                    .baseUrl(baseUrl)
                    .userInputAddress(AddressUtil.unifyAddress(address.get()))
                    .password("")
                    .isHttps(true)
                    .build()
                // The !! throws if the builder left baseUrl null; the catch below reports that
                // through onFail.
                val connectionManager = ConnectionManager(context, loginData.baseUrl!!)
                val loginManager = WebApiLoginManager(context, connectionManager, loginData, loginCallback)
                loginManager.loginCheck()
            } catch (e: Exception) {
                // Cancellation from cancelLogin also arrives here, and onFail maps it to an empty
                // message.
                loginCallback.onFail(e)
            }
        }
    }

    private fun onSignSuccess(authModel: AuthModel) {
        FirebaseAnalyticsUtil.logAuthRegisterEvent(false, true)
        // addAuth returns true or false, and this picks resultFlag.
        val result = AuthRepository.addAuth(context, authModel)
        // 5889 when the auth was added, 5893 otherwise
        val resultFlag = if (result) 5889 else 5893
        isProcessing.postValue(false)
        resultCode.postValue(resultFlag)
    }

    @Throws(Exception::class)
    private fun onCheckSuccess(loginData: LoginData) {
        // The exception this throws is caught in onSignInCheckSuccess and sent to onFail.
        val addressInput = address.get() ?: throw IllegalStateException("Address is null")
        val addressUnified = AddressUtil.unifyAddress(addressInput)
        // hasChromeInstalled picks the redirect: the https form when it is true, the custom-scheme
        // form otherwise.
        val redirectUri = if (BrowserInfoUtil.hasChromeInstalled(context)) {
            "https://signin.example/dsm/login"
        } else {
            "synology-securesignin://dsm/login"
        }
        // When OtpRepository has no stored data, the config gets a null OTP redirect.
        val otpRedirectUri = if (OtpRepository.loadData(context).isEmpty()) {
            null
        } else if (BrowserInfoUtil.hasChromeInstalled(context)) {
            "https://signin.example/otp/view"
        } else {
            "synology-securesignin://otp/view"
        }
        // An address that RelayUtil.isQuickConnectId accepts is resolved through
        // AuthRelayInterceptor to a real https URL, and a failed lookup throws. Any other address
        // uses baseUrl directly.
        val urlString = if (RelayUtil.isQuickConnectId(addressUnified)) {
            val relayUrl = AuthRelayInterceptor.getRealUrl(loginData.userInputAddress, "https")
                ?: throw Exception("Failed to resolve the quickconnect ID: $addressUnified")
            HttpUrl.get(relayUrl)
        } else {
            loginData.baseUrl
        }
        // Throws IllegalArgumentException for a null URL, which is reported through onFail.
        requireNotNull(urlString) { "invalid url $addressUnified" }
        val codeAuthConfig = CodeAuthConfig(
            loginData.userInputAddress,
            loginData.baseUrl,
            urlString,
            "secure_signin",
            redirectUri,
            "secure_signin",
            account.get(),
            otpRedirectUri
        )
        // Kept so that launchWebLogin and authByCode can use it later.
        codeAuthHelper = CodeAuthHelper(context, codeAuthConfig)
        GlobalScope.launch(Dispatchers.Main) {
            errorMessage.set("")
            // The error text is cleared before the result code is set, on the main dispatcher.
            resultCode.value = RESULT_SIGN_IN_CHECK_OK
        }
    }

    fun launchWebLogin(activity: Activity) {
        // Does nothing until a check has succeeded and created the helper.
        codeAuthHelper?.requestAuthorization(activity)
    }

    fun authByCode(uri: Uri?) {
        // This is reset first, so every early return below leaves the UI idle. It is set back to
        // true only when the uri, code, rs, helper and config are all present.
        isProcessing.value = false
        if (uri == null) {
            return
        }
        val code = uri.getQueryParameter("code") ?: return
        val redirectUri = uri.getQueryParameter("rs") ?: return
        val codeAuthHelper = codeAuthHelper ?: return
        val config = codeAuthHelper.codeAuthConfig ?: return
        isProcessing.value = true
        // The code exchange runs on the IO dispatcher and is stored in loginJob.
        loginJob = viewModelScope.launch(Dispatchers.IO) {
            authByCodeInBackground(uri, code, this@WebLoginViewModel, codeAuthHelper, redirectUri, config)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the helper together with the view model.
        codeAuthHelper?.destroy()
    }

    companion object {
        /**
         * Differs from the initial -1 and from the 5889 and 5893 flags that onSignSuccess posts.
         */
        const val RESULT_SIGN_IN_CHECK_OK = 24576
    }
}
