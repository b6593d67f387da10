/*
 * Shows the details of one sign-in that arrives as a parcelable extra, plus two texts with
 * tappable help links. onCreate sets the layout, the status bar colour and a close icon for the up
 * button, then fills the text views from the extra stored under KEY_SIGN_IN_INFO. Pressing the up
 * button finishes the activity.
 */
package com.zalvono.securesignin.ui.notification

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zalvono.securesignin.R
import com.zalvono.securesignin.sns.SuspiciousSignInDetailVo
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.securesignin.ui.LinkTextUtil

class SuspiciousSignInActivity : AuthBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_suspicious_sign_in)
        with(window) {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(context, R.color.primaryColor)
        }
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close)
        }

        // The extra is optional: when it is missing this block is skipped and the views keep their
        // layout defaults.
        intent.extras?.getParcelable<SuspiciousSignInDetailVo>(KEY_SIGN_IN_INFO)?.let { vo ->
            findViewById<TextView>(R.id.notification_desc).text = if (vo.os.isNotEmpty() && vo.browser.isNotEmpty()) {
                getString(R.string.abnormal_login_desc)
                    .replace("%HOSTNAME%", vo.hostname)
                    .replace("%BROWSER%", vo.browser)
                    .replace("%OS%", vo.os)
            } else {
                getString(R.string.abnormal_login_desc_no_agent)
                    .replace("%HOSTNAME%", vo.hostname)
            }
            findViewById<TextView>(R.id.account_text).text = vo.account
            // Four values go on separate lines, so an empty value still leaves a blank line.
            findViewById<TextView>(R.id.agent_detail_text).text = "${vo.timeString}\n${vo.ip}\n${vo.country}\n${vo.browser}"
            // An empty OS hides the view with GONE, so it takes no space in the layout.
            if (vo.os.isNotEmpty()) {
                findViewById<TextView>(R.id.agent_text).text = vo.os
            } else {
                findViewById<TextView>(R.id.agent_text).visibility = View.GONE
            }
            findViewById<TextView>(R.id.server_text).text = vo.hostname
        }

        // Tapping the link opens the help page through whichever app handles ACTION_VIEW for that
        // URL.
        LinkTextUtil.buildLinkBySpannableString(
            findViewById(R.id.notification_unknown_desc),
            getString(R.string.abnormal_login_cant_recognize_desc)
        ) {
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://support.example/knowledgebase/DSM/tutorial/General/What_can_I_do_if_someone_logged_in_to_my_DSM_using_my_account#unity_kb_content")
            })
        }

        LinkTextUtil.buildLinkBySpannableString(
            findViewById(R.id.notification_tips),
            getString(R.string.abnormal_login_tips)
        ) {
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://support.example/knowledgebase/DSM/tutorial/General/Why_does_Security_Advisor_inform_me_of_new_login_activities#unity_kb_content")
            })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The activity closes here, but the returned result still comes from the superclass
            // call.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Senders must use this key when they put the detail object into the intent.
         */
        const val KEY_SIGN_IN_INFO = "sign_in_vo"
    }
}
