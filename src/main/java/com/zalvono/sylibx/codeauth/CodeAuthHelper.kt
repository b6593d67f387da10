package com.zalvono.sylibx.codeauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the DSM's authorize page in the browser. The page redirects to the config's redirect
 * URI with the parameters code and rs, which come back to the activity's onActivityResult.
 */
class CodeAuthHelper(@Suppress("UNUSED_PARAMETER") context: Context, codeAuthConfig: CodeAuthConfig) {
    var codeAuthConfig: CodeAuthConfig? = codeAuthConfig
        private set

    fun requestAuthorization(activity: Activity) {
        val config = codeAuthConfig ?: return
        val url = config.authUrl.newBuilder().addPathSegments(AUTHORIZE_PATH)
            .addQueryParameter("client_id", config.clientId)
            .addQueryParameter("redirect_uri", config.redirectUri)
            .addQueryParameter("app_name", config.appName)
            .apply {
                config.account?.let { addQueryParameter("account", it) }
                config.otpRedirectUri?.let { addQueryParameter("otp_redirect_uri", it) }
            }.build()
        activity.startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())), REQUEST_AUTHORIZE)
    }

    fun destroy() {
        codeAuthConfig = null
    }

    companion object {
        const val AUTHORIZE_PATH = "codeauth/authorize"
        const val REQUEST_AUTHORIZE = 8224
    }
}
