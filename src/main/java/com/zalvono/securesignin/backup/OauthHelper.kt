/*
 * Runs the OAuth sign-in for the backup account with AppAuth and keeps the resulting AuthState as
 * JSON in the default preferences. requestAuthorization fetches the issuer's discovery document
 * and sends the browser to sign in. The redirect comes back to the given activity, which hands its
 * intent to parseAuthorizationResponseFromIntent to exchange the code for tokens. Nothing is
 * persisted until save() is called, and destroy() releases the AuthorizationService. The
 * companion's loadConfig and loadAuthState are also read directly by BackupApi and AppTrueTime for
 * the server address and token.
 */
package com.zalvono.securesignin.backup

import android.app.Activity
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import androidx.preference.PreferenceManager
import com.zalvono.securesignin.R
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import org.json.JSONObject

data class UserInfoVo(val email: String)

/**
 * Signs in to the backup account through AppAuth: discovery from the issuer, authorization in the
 * browser, code exchange. Keeps the auth state in the app's preferences.
 */
class OauthHelper private constructor(private val context: Context, private val config: OauthConfig) {
    /**
     * Lazy: created on first use, and disposed by destroy().
     */
    private val authService by lazy { AuthorizationService(context) }
    /**
     * Starts empty, so isAuthorized is false until load() or a completed exchange.
     */
    private var authState = AuthState()

    val isAuthorized: Boolean
        get() = authState.isAuthorized

    val authIdToken: String?
        get() = authState.idToken

    interface RequestAuthCallback {
        fun onRequestFail(exception: Exception?)
    }

    fun load() {
        authState = loadAuthState(context)
    }

    /**
     * Persists the in-memory state, e.g. after the code exchange; apply() writes in the
     * background.
     */
    fun save() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(KEY_AUTH_STATE, authState.jsonSerializeString()).apply()
    }

    /**
     * Resets both memory and preferences, so BackupApi finds no access token afterwards.
     */
    fun clear() {
        authState = AuthState()
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_AUTH_STATE).apply()
    }

    /** Opens the issuer's sign-in page in the browser; the result comes back to [completionClass]. */
    fun requestAuthorization(activity: Activity, completionClass: Class<out Activity>, callback: RequestAuthCallback) {
        AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(config.OIDC_ISSUER)) { serviceConfig, ex ->
            if (serviceConfig == null) {
                callback.onRequestFail(ex)
                return@fetchFromIssuer
            }
            val request = AuthorizationRequest.Builder(
                serviceConfig, config.OIDC_CLIENT_ID, ResponseTypeValues.CODE, Uri.parse(REDIRECT_URI)
            ).setScope("openid email").build()
            val intent = Intent(activity, completionClass)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE)
            // Started from the activity, so the browser opens in its task.
            val activityAuthService = AuthorizationService(activity)
            try {
                activityAuthService.performAuthorizationRequest(request, pendingIntent, pendingIntent)
            } catch (e: ActivityNotFoundException) {
                callback.onRequestFail(e)
            } finally {
                // Disposed right after launching, because the result arrives through pendingIntent
                // and not through this service.
                activityAuthService.dispose()
            }
        }
    }

    /**
     * Returns whether [intent] is an authorization response. Then [callback] gets, after this returns
     * and on the main thread, the auth state after the code exchange and the failure, if any.
     */
    fun parseAuthorizationResponseFromIntent(intent: Intent, callback: (AuthState, Exception?) -> Unit): Boolean {
        val response = AuthorizationResponse.fromIntent(intent)
        val ex = AuthorizationException.fromIntent(intent)
        // Neither extra is present: an ordinary intent, left for the caller to handle.
        if (response == null && ex == null) return false
        // The state is replaced before the exchange, so a failed exchange leaves an unauthorized
        // state.
        authState = AuthState(response, ex)
        if (response == null) {
            // Failure path with no token request: the error is posted to the main thread.
            Handler(Looper.getMainLooper()).post { callback(authState, ex) }
        } else {
            // authState.update merges either the tokens or the error; tokenEx is null on success.
            authService.performTokenRequest(response.createTokenExchangeRequest()) { tokenResponse, tokenEx ->
                authState.update(tokenResponse, tokenEx)
                callback(authState, tokenEx)
            }
        }
        return true
    }

    fun destroy() {
        authService.dispose()
    }

    companion object {
        const val REDIRECT_URI = "com.zalvono.securesignin:/oauth2redirect"
        private const val KEY_AUTH_STATE = "backup_auth_state"

        /**
         * Keeps the application context, so a helper can outlive the activity that made it.
         */
        fun create(context: Context) = OauthHelper(context.applicationContext, loadConfig(context))

        /** The settings: a preference of the resource's name overrides the string resource. */
        fun loadConfig(context: Context): OauthConfig {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            // For example, a preference named like the resource entry of
            // R.string.backup_oidc_issuer replaces that resource's value.
            fun setting(resId: Int) = pref.getString(context.resources.getResourceEntryName(resId), null)
                ?: context.getString(resId)
            return OauthConfig(
                setting(R.string.backup_oidc_issuer),
                setting(R.string.backup_resource_provider),
                setting(R.string.backup_oidc_client_id)
            )
        }

        fun loadAuthState(context: Context): AuthState =
            PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_AUTH_STATE, null)
                ?.let { AuthState.jsonDeserialize(it) } ?: AuthState()

        /** Reads the e-mail claim of the ID token (a JWT). */
        fun getUserInfoFromIdToken(idToken: String?): UserInfoVo? = try {
            // The payload is the second dot-separated part, base64url-decoded; a null token, a
            // token without a dot, or a payload without email all end in null.
            val claims = String(Base64.decode(idToken!!.split('.')[1], Base64.URL_SAFE))
            UserInfoVo(JSONObject(claims).getString("email"))
        } catch (e: Exception) {
            null
        }

        fun getAuthorizationExceptionDescription(context: Context, exception: AuthorizationException): String =
            exception.errorDescription ?: exception.error ?: exception.cause?.message
                ?: context.getString(R.string.error_unknown)
    }
}
