/*
 * Shows the trusted certificates in a plain ListView, one row each, built once in onCreate so it
 * does not refresh while the screen stays open.
 */
package com.zalvono.securesignin.ui.settings

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.sylib.sycertificatemanager.util.CertificateUtil

/** Lists the server certificates the user chose to trust. */
class CertificationManagerActivity : AuthBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each row is the subject X.500 name, a line break, then the SHA-256 fingerprint from
        // CertificateUtil.fingerprint.
        val items = CertificateUtil.getTrustedCertificates(this).map {
            "${it.subjectX500Principal.name}\nSHA-256: ${CertificateUtil.fingerprint(it)}"
        }
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items)
        })
    }
}
