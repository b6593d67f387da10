// Stand-in for a DSM's web API over HTTPS with a self-signed certificate (test scope): start(), url, stop().
package com.zalvono.standin

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.net.InetAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/**
 * Web API calls go to /webapi/<path> with api / method / version form fields and are answered by
 * handlers["api/method"]; a handler returns the reply's data or throws ApiError. The authorize
 * page is /codeauth/authorize.
 */
class DsmServer(val name: String = "dsm") {
    class Account(var password: String) {
        /** Per-account state for handlers, e.g. a rescue e-mail. */
        val state = ConcurrentHashMap<String, Any>()
    }

    /** One web API request: its parameters (JSON quotes removed) and the account of its session. */
    class Call(val params: Map<String, String>, val account: Account?, val accountName: String?)

    class ApiError(val code: Int) : Exception("web API error $code")

    val accounts = ConcurrentHashMap<String, Account>()
    @Volatile var packageEnabled = true
    @Volatile var minAppVersion = 1L

    /** API name -> path, as query.cgi lists them. */
    val apis = ConcurrentHashMap(mapOf(
        "SYNO.API.Info" to "query.cgi", "SYNO.API.Auth" to "entry.cgi",
        "SYNO.API.Auth.AppInfo" to "entry.cgi", "SYNO.API.Auth.Code" to "entry.cgi"
    ))
    val handlers = ConcurrentHashMap<String, (Call) -> Any?>()

    val certificate: HeldCertificate = HeldCertificate.Builder().commonName("$name.standin")
        .addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build()

    private val server = MockWebServer()
    private val codes = ConcurrentHashMap<String, Pair<String, String>>() // code -> account, redirect URI
    /** sid -> account, and each authenticator's token -> account. */
    val sessions = ConcurrentHashMap<String, String>()
    val tokens = ConcurrentHashMap<String, String>()

    init {
        handlers["SYNO.API.Info/query"] = { apis.mapValues { mapOf("path" to it.value, "minVersion" to 1, "maxVersion" to 1) } }
        handlers["SYNO.API.Auth.AppInfo/get"] = { mapOf("package_enabled" to packageEnabled, "min_app_version" to minAppVersion) }
        handlers["SYNO.API.Auth.Code/exchange"] = { call ->
            val (account, redirectUri) = codes.remove(call.params["code"]) ?: throw ApiError(410)
            if (redirectUri != call.params["redirect_uri"]) throw ApiError(410)
            val sid = UUID.randomUUID().toString()
            val token = UUID.randomUUID().toString()
            sessions[sid] = account
            tokens[token] = account
            mapOf("authenticator_id" to "$name-$account", "account" to account, "token" to token, "sid" to sid)
        }
        handlers["SYNO.API.Auth/logout"] = { call -> sessions.remove(call.params["_sid"]) ?: throw ApiError(105); null }
        installRescueEmail()
    }

    val url: HttpUrl get() = server.url("/")
    /** host:port as a user types it. */
    val address: String get() = "127.0.0.1:${server.port}"

    fun start(): DsmServer {
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    fun stop() = server.shutdown()

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val params = url.queryParameterNames().associateWith { url.queryParameter(it)!! } +
            request.body.readUtf8().split('&').filter { '=' in it }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to unquote(URLDecoder.decode(it.substringAfter('='), "UTF-8"))
            }
        return when {
            url.encodedPath().startsWith("/webapi/") -> webApi(params)
            url.encodedPath() == "/codeauth/authorize" -> authorize(request.method, params)
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun unquote(value: String) =
        if (value.length >= 2 && value.startsWith('"')) JsonParser.parseString(value).asString else value

    private fun webApi(params: Map<String, String>): MockResponse {
        val handler = handlers["${params["api"]}/${params["method"]}"]
        val accountName = params["_sid"]?.let { sessions[it] ?: tokens[it] } // a token is accepted as a session
        val body = try {
            if (handler == null) throw ApiError(102)
            mapOf("success" to true, "data" to handler(Call(params, accountName?.let { accounts[it] }, accountName)))
        } catch (e: ApiError) {
            mapOf("success" to false, "error" to mapOf("code" to e.code))
        }
        return MockResponse().setHeader("Content-Type", "application/json").setBody(Gson().toJson(body))
    }

    /** GET: the sign-in form. POST with the right account and password: redirect with code and rs. */
    private fun authorize(method: String, params: Map<String, String>): MockResponse {
        val redirectUri = params["redirect_uri"] ?: return MockResponse().setResponseCode(400)
        if (method == "POST") {
            val account = params["account"] ?: ""
            if (accounts[account]?.password == params["password"]) {
                val code = UUID.randomUUID().toString()
                codes[code] = account to redirectUri
                val enc = { s: String -> URLEncoder.encode(s, "UTF-8") }
                return MockResponse().setResponseCode(302)
                    .setHeader("Location", "$redirectUri?code=${enc(code)}&rs=${enc(redirectUri)}")
            }
        }
        val error = if (method == "POST") "<p>Wrong account or password.</p>" else ""
        return MockResponse().setHeader("Content-Type", "text/html").setBody(
            "<html><body>$error<form method=\"post\"><input name=\"account\" value=\"${params["account"] ?: ""}\">" +
                "<input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>"
        )
    }
}
