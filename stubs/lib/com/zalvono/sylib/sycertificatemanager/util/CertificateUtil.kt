// Stand-in for the maker's certificate manager: asks whether to trust a certificate the system rejects, and keeps the trusted ones.
package com.zalvono.sylib.sycertificatemanager.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Base64
import androidx.appcompat.app.AlertDialog
import java.io.ByteArrayInputStream
import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object CertificateUtil {
    interface CallBack {
        fun trust()
        fun unTrust()
    }

    class UntrustedCertificateException(val certificate: X509Certificate, cause: Throwable) :
        CertificateException("untrusted certificate: ${certificate.subjectX500Principal}", cause)

    private const val PREF_NAME = "trusted_certificates"
    private const val KEY_CERTIFICATES = "certificates"

    /** The last certificate refused, for TLS stacks that drop the cause of the handshake error. */
    @Volatile
    private var lastRejected: X509Certificate? = null

    private fun prefs(context: Context) = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun getTrustedCertificates(context: Context): List<X509Certificate> {
        val factory = CertificateFactory.getInstance("X.509")
        return prefs(context).getStringSet(KEY_CERTIFICATES, emptySet())!!.sorted().map {
            factory.generateCertificate(ByteArrayInputStream(Base64.decode(it, Base64.NO_WRAP))) as X509Certificate
        }
    }

    fun trustCertificate(context: Context, certificate: X509Certificate) {
        val set = prefs(context).getStringSet(KEY_CERTIFICATES, emptySet())!!.toMutableSet()
        set.add(Base64.encodeToString(certificate.encoded, Base64.NO_WRAP))
        prefs(context).edit().putStringSet(KEY_CERTIFICATES, set).commit()
    }

    fun fingerprint(certificate: X509Certificate): String =
        MessageDigest.getInstance("SHA-256").digest(certificate.encoded).joinToString(":") { "%02X".format(it) }

    /** The system's trust, plus the server certificates the user chose to trust (each exactly). */
    fun createTrustManager(context: Context): X509TrustManager {
        val appContext = context.applicationContext
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        val system = factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        return object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) =
                system.checkClientTrusted(chain, authType)

            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                try {
                    system.checkServerTrusted(chain, authType)
                } catch (e: CertificateException) {
                    if (chain.isNotEmpty() && chain[0] in getTrustedCertificates(appContext)) return
                    lastRejected = chain.firstOrNull()
                    throw if (chain.isEmpty()) e else UntrustedCertificateException(chain[0], e)
                }
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> = system.acceptedIssuers
        }
    }

    fun handleCertificateError(e: Exception, activity: Activity, callBack: CallBack, managerActivity: Class<*>) {
        val certificate = generateSequence<Throwable>(e) { it.cause }
            .filterIsInstance<UntrustedCertificateException>().firstOrNull()?.certificate ?: lastRejected
        if (certificate == null || activity.isFinishing) {
            callBack.unTrust()
            return
        }
        AlertDialog.Builder(activity)
            .setTitle("Untrusted certificate")
            .setMessage("${certificate.subjectX500Principal.name}\nSHA-256: ${fingerprint(certificate)}\n\nTrust this certificate?")
            .setCancelable(false)
            .setPositiveButton("Trust") { _, _ ->
                trustCertificate(activity, certificate)
                callBack.trust()
            }
            .setNegativeButton("Do not trust") { _, _ -> callBack.unTrust() }
            .setNeutralButton("Trusted certificates") { _, _ ->
                activity.startActivity(Intent(activity, managerActivity))
                callBack.unTrust()
            }
            .show()
    }
}
