package com.zalvono.sylibx.codeauth

import okhttp3.HttpUrl

/**
 * One web login: the address the user typed, the DSM's base URL for web API calls, the URL the
 * browser opens (the resolved address for a QuickConnect ID), and what the authorize page gets.
 */
class CodeAuthConfig(
    val address: String?,
    val baseUrl: HttpUrl?,
    val authUrl: HttpUrl,
    val clientId: String,
    val redirectUri: String,
    val appName: String,
    val account: String?,
    val otpRedirectUri: String?
)
