// Stand-in for the browser (test scope): signs in on a DSM stand-in's authorize page and returns where it redirects.
package com.zalvono.standin

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.tls.HandshakeCertificates

object Browser {
    /** The redirect URI with code and rs, or null when the page answers without a redirect (wrong password). */
    fun signIn(dsm: DsmServer, authorizeUrl: String, account: String, password: String): String? {
        val tls = HandshakeCertificates.Builder().addTrustedCertificate(dsm.certificate.certificate()).build()
        val client = OkHttpClient.Builder().followRedirects(false)
            .sslSocketFactory(tls.sslSocketFactory(), tls.trustManager()).build()
        val form = FormBody.Builder().add("account", account).add("password", password).build()
        client.newCall(Request.Builder().url(authorizeUrl).post(form).build()).execute().use {
            return if (it.code() == 302) it.header("Location") else null
        }
    }
}
