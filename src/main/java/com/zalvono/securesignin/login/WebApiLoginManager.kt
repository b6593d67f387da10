/*
 * Runs the pre-sign-in checks against a server on an IO thread and reports the outcome to the
 * Callback. loginCheck calls ApiInfoWebApi.updateWebApiInfo, fetches and validates the sign-in app
 * info, then applies AuthInfoWebApi.check. Any exception along the way ends the check with onFail;
 * otherwise onSignInCheckSuccess follows. Both callbacks run on the IO thread, so any UI work in
 * them has to be moved to the main thread.
 */
package com.zalvono.securesignin.login

import android.content.Context
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.core.webapi.ConnectionManager
import com.zalvono.sylib.switchaccount.login.data.LoginData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Checks that a DSM can take a web login; the result goes to the callback, off the main thread. */
class WebApiLoginManager(
    private val context: Context,
    private val connectionManager: ConnectionManager,
    private val loginData: LoginData,
    private val callback: Callback
) {
    interface Callback {
        fun onSignInSuccess(newAuthModel: AuthModel)
        fun onSignInCheckSuccess(loginData: LoginData)
        fun onFail(e: Exception, loginData: LoginData? = null)
        fun onSignOutSuccess(loginData: LoginData)
    }

    suspend fun loginCheck() = withContext(Dispatchers.IO) {
        try {
            ApiInfoWebApi.updateWebApiInfo(connectionManager)
            val authInfo = AuthInfoWebApi.getInfoAsync(connectionManager).await()
            connectionManager.validate(authInfo)
            // data!! turns a reply without data into a NullPointerException, which the catch
            // reports through onFail like any other failure.
            AuthInfoWebApi.check(context, authInfo.data!!)
        } catch (e: Exception) {
            callback.onFail(e, loginData)
            return@withContext
        }
        callback.onSignInCheckSuccess(loginData)
    }
}
