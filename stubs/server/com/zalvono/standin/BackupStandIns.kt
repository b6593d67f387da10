// Stand-ins for the backup account's OIDC provider and the backup server: HTTPS MockWebServers on 127.0.0.1.
package com.zalvono.standin

import android.content.Context
import androidx.preference.PreferenceManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.net.InetAddress
import java.net.URLEncoder
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

/** Starts both stand-ins; the start command and the tests call [start], [pointApp], [stop]. */
object BackupStandIns {
    private val certificate = HeldCertificate.Builder().rsa2048()
        .addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build()
    lateinit var oidc: OidcStandIn
    lateinit var backup: BackupServerStandIn

    /** Starts both with empty state. */
    fun start() {
        oidc = OidcStandIn()
        backup = BackupServerStandIn(oidc)
        val server = HandshakeCertificates.Builder().heldCertificate(certificate).build()
        oidc.start(server)
        backup.start(server)
        trustInJvm()
    }

    fun stop() {
        oidc.stop()
        backup.stop()
    }

    /** Points the app's settings (preferences named as the string resources) at the stand-ins. */
    fun pointApp(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("backup_oidc_issuer", oidc.issuer)
            .putString("backup_resource_provider", backup.url("/")).commit()
    }

    /** Host side, not the app: this JVM's default TLS trust (JDK and OkHttp) takes the stand-ins' certificate. */
    private fun trustInJvm() {
        val file = File.createTempFile("standins", ".p12").apply { deleteOnExit() }
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("standins", certificate.certificate()) }
        file.outputStream().use { store.store(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        val client = HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build()
        SSLContext.setDefault(client.sslContext())
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory())
    }
}

abstract class StandIn : Dispatcher() {
    var server: MockWebServer? = null

    open fun start(certificates: HandshakeCertificates) {
        server = MockWebServer().apply {
            useHttps(certificates.sslSocketFactory(), false)
            dispatcher = this@StandIn
            start(InetAddress.getByName("127.0.0.1"), 0)
        }
    }

    /** Names the loopback address, not the host name that may resolve to ::1. */
    fun url(path: String) = "https://127.0.0.1:${server!!.port}$path"

    fun stop() {
        server?.shutdown()
        server = null
    }

    fun json(body: Any, code: Int = 200) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(body.toString())

    fun error(code: Int, error: String, message: String = error) =
        json(JsonObject().apply { addProperty("error", error); addProperty("message", message) }, code)

    fun form(body: String): Map<String, String> =
        HttpUrl.get("http://f/?$body").let { url -> url.queryParameterNames().associateWith { url.queryParameter(it)!! } }

    fun random(): String = b64(ByteArray(24).also { SecureRandom().nextBytes(it) })

    fun b64(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
}

/** OIDC provider: discovery, an authorize page (account and password), code exchange with PKCE, RS256 ID tokens. */
class OidcStandIn : StandIn() {
    /** account (an e-mail address) -> password */
    val users = ConcurrentHashMap<String, String>()
    /** access token -> account; the backup server checks its bearer tokens here */
    val accessTokens = ConcurrentHashMap<String, String>()
    var clientId = "secure_signin_backup"
    lateinit var issuer: String
    private val codes = ConcurrentHashMap<String, Map<String, String>>()
    private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()

    override fun start(certificates: HandshakeCertificates) {
        super.start(certificates)
        issuer = url("/oidc")
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        return when (url.encodedPath()) {
            "/oidc/.well-known/openid-configuration" -> json(JsonObject().apply {
                addProperty("issuer", issuer)
                addProperty("authorization_endpoint", "$issuer/authorize")
                addProperty("token_endpoint", "$issuer/token")
                addProperty("jwks_uri", "$issuer/jwks")
                add("response_types_supported", JsonParser.parseString("[\"code\"]"))
                add("subject_types_supported", JsonParser.parseString("[\"public\"]"))
                add("id_token_signing_alg_values_supported", JsonParser.parseString("[\"RS256\"]"))
            })
            "/oidc/jwks" -> (keyPair.public as RSAPublicKey).let {
                json("{\"keys\":[{\"kty\":\"RSA\",\"alg\":\"RS256\",\"use\":\"sig\",\"n\":\"${b64(unsigned(it.modulus.toByteArray()))}\",\"e\":\"${b64(it.publicExponent.toByteArray())}\"}]}")
            }
            "/oidc/authorize" -> authorize(url, if (request.method == "POST") form(request.body.readUtf8()) else null)
            "/oidc/token" -> token(form(request.body.readUtf8()))
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun unsigned(bytes: ByteArray) = if (bytes[0] == 0.toByte()) bytes.copyOfRange(1, bytes.size) else bytes

    /** GET shows the sign-in form; POST checks account and password and redirects with a code. */
    private fun authorize(url: HttpUrl, posted: Map<String, String>?): MockResponse {
        val params = url.queryParameterNames().associateWith { url.queryParameter(it)!! }
        // Any redirect_uri is accepted here, whereas OpenID Connect requires it to match exactly
        // one registered for the client. A wrong response_type gets this 400 reply, whereas OAuth
        // 2.0 sends it back to redirect_uri as an error parameter once the client and redirect URI
        // are valid.
        if (params["client_id"] != clientId || params["response_type"] != "code" || params["redirect_uri"] == null) {
            return error(400, "invalid_request")
        }
        if (posted == null || users[posted["account"]] != posted["password"]) {
            val message = if (posted == null) "" else "<p>Wrong account or password.</p>"
            return MockResponse().setHeader("Content-Type", "text/html").setBody(
                "<html><body>$message<form method=\"post\" action=\"${url.encodedPath()}?${url.encodedQuery()}\">" +
                    "<input name=\"account\"><input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>"
            )
        }
        // The scope parameter is never read, so a request without openid still leads to an ID
        // token. OpenID Connect issues one only when the scope includes openid.
        val code = random()
        codes[code] = params + ("account" to posted["account"]!!)
        val query = listOfNotNull("code" to code, params["state"]?.let { "state" to it })
            .joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
        return MockResponse().setResponseCode(302).setHeader("Location", "${params["redirect_uri"]}?$query")
    }

    private fun token(params: Map<String, String>): MockResponse {
        // grant_type is never read, whereas OAuth 2.0 requires authorization_code on this endpoint
        // for a code exchange.
        val grant = codes.remove(params["code"] ?: "") ?: return error(400, "invalid_grant")
        // The verifier is always hashed with SHA-256 and code_challenge_method is never read. A
        // client using PKCE's plain method, which a provider compares unhashed, fails here.
        val challenge = b64(MessageDigest.getInstance("SHA-256").digest((params["code_verifier"] ?: "").toByteArray()))
        if (params["client_id"] != grant["client_id"] || params["redirect_uri"] != grant["redirect_uri"] ||
            (grant["code_challenge"] != null && grant["code_challenge"] != challenge)
        ) {
            return error(400, "invalid_grant")
        }
        val account = grant["account"]!!
        val accessToken = random().also { accessTokens[it] = account }
        val now = System.currentTimeMillis() / 1000
        val claims = JsonObject().apply {
            addProperty("iss", issuer); addProperty("sub", account); addProperty("aud", clientId)
            addProperty("iat", now); addProperty("exp", now + 3600); addProperty("email", account)
            grant["nonce"]?.let { addProperty("nonce", it) }
        }
        val signingInput = b64("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".toByteArray()) + "." + b64(claims.toString().toByteArray())
        val signature = Signature.getInstance("SHA256withRSA").apply { initSign(keyPair.private); update(signingInput.toByteArray()) }.sign()
        // This reply has no Cache-Control: no-store header, which OAuth 2.0 requires on token
        // responses.
        return json(JsonObject().apply {
            addProperty("access_token", accessToken); addProperty("token_type", "Bearer")
            addProperty("expires_in", 3600); addProperty("id_token", "$signingInput.${b64(signature)}")
        })
    }
}

/** Backup server: per-account metadata and data, deletion, per-account limits; its clock is the Date header. */
class BackupServerStandIn(private val oidc: OidcStandIn) : StandIn() {
    class Backup(val data: JsonObject, val createdAt: Long, val updatedAt: Long)

    /** account -> its backup */
    val backups = ConcurrentHashMap<String, Backup>()
    var maxOtp = 100
    var maxAuth = 30
    /** how far this server's clock is ahead of the host's */
    var clockSkewMillis = 0L

    override fun dispatch(request: RecordedRequest): MockResponse {
        val now = System.currentTimeMillis() + clockSkewMillis
        val date = DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(now).atOffset(ZoneOffset.UTC))
        return route(request, now).setHeader("Date", date)
    }

    private fun route(request: RecordedRequest, now: Long): MockResponse {
        val path = request.requestUrl.encodedPath()
        if (path == "/") return MockResponse()
        val account = oidc.accessTokens[request.getHeader("Authorization")?.removePrefix("Bearer ") ?: ""]
            ?: return error(401, "invalid_token")
        return when ("${request.method} $path") {
            "GET /backup/meta" -> json(JsonObject().apply {
                backups[account]?.let {
                    add("meta", it.data["meta"]); addProperty("created_at", it.createdAt); addProperty("updated_at", it.updatedAt)
                }
            })
            "PUT /backup/data" -> put(account, JsonParser.parseString(request.body.readUtf8()).asJsonObject, now)
            "DELETE /backup" -> json(JsonObject().also { backups.remove(account) })
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun put(account: String, data: JsonObject, now: Long): MockResponse {
        if (data["format"]?.asInt != 1) return error(400, "format_not_support")
        val otpOver = data.getAsJsonArray("otp").size() > maxOtp
        val authOver = data.getAsJsonArray("auth").size() > maxAuth
        when {
            otpOver && authOver -> return error(413, "both_too_many", "limits: $maxOtp OTP, $maxAuth auth")
            otpOver -> return error(413, "otp_too_many", "limit: $maxOtp")
            authOver -> return error(413, "auth_too_many", "limit: $maxAuth")
        }
        backups[account] = Backup(data, backups[account]?.createdAt ?: now, now)
        return json(JsonObject())
    }
}
