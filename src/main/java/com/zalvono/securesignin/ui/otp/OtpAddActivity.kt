/*
 * Hosts OtpAddFragment with an up arrow that closes the screen.
 */
package com.zalvono.securesignin.ui.otp

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zalvono.securesignin.R

/** Hosts the form that adds an OTP account by hand. */
class OtpAddActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_add)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so there is never a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment, OtpAddFragment()).commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
