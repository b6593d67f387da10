/*
 * Launcher activity showing activity_main; its companion lets any activity open the help page in
 * the app handling ACTION_VIEW for HELP_URL.
 */
package com.zalvono.securesignin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The launcher screen: the OTP list. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    companion object {
        private const val HELP_URL = "https://support.example/knowledgebase/help"

        fun startHelpActivity(activity: Activity) {
            // Throws ActivityNotFoundException when no app can view it.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(HELP_URL)))
        }
    }
}
