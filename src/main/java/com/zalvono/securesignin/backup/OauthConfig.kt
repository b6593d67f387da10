/*
 * Holds an OIDC issuer, a resource provider and a client id as strings.
 */
package com.zalvono.securesignin.backup

data class OauthConfig(
    val OIDC_ISSUER: String,
    val RESOURCE_PROVIDER: String,
    val OIDC_CLIENT_ID: String)
