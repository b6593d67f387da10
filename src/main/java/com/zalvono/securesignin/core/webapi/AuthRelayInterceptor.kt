/*
 * Rewrites requests whose host is a QuickConnect ID to the host and port that the QuickConnect
 * server returns. getRealUrl offers the same lookup as a base URL. Both intercept and getRealUrl
 * go through resolve. resolve reads the server address from the default shared preferences, calls
 * its resolve endpoint with the ID and logs the returned server type to analytics. Each matching
 * request therefore costs one extra synchronous HTTP round trip before it is sent.
 */
package com.zalvono.securesignin.core.webapi

import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.zalvono.securesignin.App
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.sylib.syhttp3.relay.RelayException
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Sends requests addressed to a QuickConnect ID to the address the QuickConnect server resolves
 * it to. The server is the setting PREF_QUICKCONNECT_SERVER.
 */
object AuthRelayInterceptor : Interceptor {
    const val PREF_QUICKCONNECT_SERVER = "quickconnect_server"
    private const val DEFAULT_QUICKCONNECT_SERVER = "http://localhost:8480/"

    /**
     * A separate plain client, built on first use. It has no interceptors, so the lookup request
     * does not pass through this interceptor itself.
     */
    private val client by lazy { OkHttpClient() }

    /**
     * The Gson shape of the resolve reply. A missing data field leaves data null.
     */
    private class ResolveVo(val success: Boolean, val data: Server?)
    private class Server(val host: String, val port: Int, val type: Int)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val id = request.url().host()
        /**
         * Only the host decides whether a request is rewritten. Other hosts pass through
         * untouched.
         */
        if (!RelayUtil.isQuickConnectId(id)) {
            return chain.proceed(request)
        }
        /**
         * A failed lookup throws RelayException out of the chain, so the call fails instead of
         * treating the ID as a host name.
         */
        val server = resolve(id)
        val url = request.url().newBuilder().host(server.host).port(server.port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }

    /** The base URL a QuickConnect ID stands for, e.g. "https://127.0.0.1:5001/"; null for no ID. */
    @Throws(RelayException::class)
    fun getRealUrl(quickConnectId: String?, scheme: String): String? {
        // A null ID returns null before any lookup is made.
        val server = resolve(quickConnectId ?: return null)
        // The URL is built from scheme, host and port only, so its path is the single "/" and a
        // default port is left out of the string.
        return HttpUrl.Builder().scheme(scheme).host(server.host).port(server.port).build().toString()
    }

    @Throws(RelayException::class)
    private fun resolve(id: String): Server {
        // The setting is read on every lookup, so a changed server applies from the next request
        // on. The !! holds because a default value is supplied.
        val base = PreferenceManager.getDefaultSharedPreferences(App.applicationContext)
            .getString(PREF_QUICKCONNECT_SERVER, DEFAULT_QUICKCONNECT_SERVER)!!
        val url = HttpUrl.get(base).newBuilder("resolve")!!.addQueryParameter("id", id).build()
        val vo = try {
            // use closes the response on every path. A network error, a missing body or malformed
            // JSON all become RelayException, with the original exception kept as the cause.
            client.newCall(Request.Builder().url(url).build()).execute().use {
                Gson().fromJson(it.body()!!.charStream(), ResolveVo::class.java)
            }
        } catch (e: Exception) {
            throw RelayException("cannot reach the QuickConnect server for $id", e)
        }
        // A null reply, success false, or no data all count as an unknown ID.
        val server = vo?.data?.takeIf { vo.success } ?: throw RelayException("unknown QuickConnect ID $id")
        // The server type is logged only after a successful lookup.
        FirebaseAnalyticsUtil.logQCResolveEvent(server.type)
        return server
    }
}
