/*
 * Exchanges the authorization code from the sign-in redirect for an authenticator and reports it
 * as an AuthModel. First it learns the DSM's API paths on a fresh connection. Then it exchanges
 * the code and logs out the extra session. Last, it sorts the address into QuickConnect ID, IP or
 * domain. Any exception thrown inside the try, including one from onSignInSuccess itself, goes to
 * onFail.
 */
package com.zalvono.securesignin.ui.auth

import android.app.Application
import android.net.Uri
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.core.AddressUtil
import com.zalvono.securesignin.core.webapi.ConnectionManager
import com.zalvono.securesignin.login.ApiInfoWebApi
import com.zalvono.securesignin.login.AuthWebApi
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylibx.codeauth.CodeAuthConfig
import com.zalvono.sylibx.codeauth.CodeAuthHelper

/**
 * Exchanges the code of the authorize redirect on the DSM for a new authenticator and hands it to
 * the view model's callback (onSignInSuccess), or the failure to onFail.
 */
@Suppress("UNUSED_PARAMETER")
suspend fun authByCodeInBackground(
    uri: Uri,
    code: String,
    viewModel: WebLoginViewModel,
    codeAuthHelper: CodeAuthHelper,
    redirectUri: String,
    config: CodeAuthConfig
) {
    try {
        val context = viewModel.getApplication<Application>()
        // A missing base URL throws IllegalArgumentException with "no base URL", which is reported
        // through onFail.
        val baseUrl = requireNotNull(config.baseUrl) { "no base URL" }
        val connectionManager = ConnectionManager(context, baseUrl)
        // Must run before the exchange, so the connection manager knows where the auth API lives.
        ApiInfoWebApi.updateWebApiInfo(connectionManager)
        val result = AuthWebApi.exchangeCodeAsync(connectionManager, code, redirectUri, config.clientId).await()
        connectionManager.validate(result)
        // The result goes through validate before its data is read. A null data still throws
        // NullPointerException, which also ends in onFail.
        val auth = result.data!!
        // The exchange opened a session that the authenticator does not need.
        runCatching {
            // The session copies the API paths learned above. runCatching means a failed logout
            // never fails the sign-in.
            val session = ConnectionManager(context, baseUrl, auth.sid)
            session.webApiInfo.putAll(connectionManager.webApiInfo.map)
            AuthWebApi.logOutAsync(session).await()
        }
        val address = AddressUtil.unifyAddress(config.address)
        // Order matters: the QuickConnect ID test runs before the IP test, and anything else
        // counts as a domain.
        val addressType = when {
            RelayUtil.isQuickConnectId(address) -> AuthModel.AddressType.QUICKCONNECT
            AddressUtil.isIpAddress(address) -> AuthModel.AddressType.IP
            else -> AuthModel.AddressType.DOMAIN
        }
        viewModel.loginCallback.onSignInSuccess(
            AuthModel(
                authenticatorId = auth.authenticatorId,
                account = auth.account,
                address = address,
                baseUrl = baseUrl.toString(),
                addressType = addressType,
                service = AuthService.DSM,
                token = auth.token
            )
        )
    } catch (e: Exception) {
        viewModel.loginCallback.onFail(e)
    }
}
