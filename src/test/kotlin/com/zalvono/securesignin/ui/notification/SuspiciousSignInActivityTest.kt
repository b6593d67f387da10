/*
 * Robolectric tests that open SuspiciousSignInActivity with an intent carrying a
 * SuspiciousSignInDetailVo, or with no extra, and check the texts it fills in and where its help
 * links lead. start builds the screen, text finds a TextView by id, and tapLink clicks the one
 * link in a help text and reads back the view intent it started. Each tap consumes that intent, so
 * taps can be checked one after another.
 */
package com.zalvono.securesignin.ui.notification

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.zalvono.securesignin.R
import com.zalvono.securesignin.sns.SuspiciousSignInDetailVo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SuspiciousSignInActivityTest {

    private fun start(vo: SuspiciousSignInDetailVo?): SuspiciousSignInActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SuspiciousSignInActivity::class.java)
        // The extra is added only for a non-null detail, so start(null) opens the screen with no
        // sign-in data at all.
        vo?.let { intent.putExtra(SuspiciousSignInActivity.KEY_SIGN_IN_INFO, it) }
        // setup() carries the activity through creation to resumed, so every view is filled in
        // before the assertions read it.
        return Robolectric.buildActivity(SuspiciousSignInActivity::class.java, intent).setup().get()
    }

    private fun SuspiciousSignInActivity.text(id: Int) = findViewById<TextView>(id)

    /** Taps the link of a help text and returns the page the started browser intent opens. */
    private fun SuspiciousSignInActivity.tapLink(id: Int): String {
        val text = text(id).text as Spanned
        // single() fails unless the help text holds exactly one clickable span; calling its
        // onClick takes the place of the user's tap.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(text(id))
        // nextStartedActivity removes the intent it returns, so a later tap sees only its own
        // intent.
        val started = shadowOf(this).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        return started.dataString!!
    }

    @Test
    fun showsSignInDetailsAndOpensHelpPages() {
        // By the assertions below, the arguments are server, browser, OS, account, time, IP and
        // location; the detail text stacks time, IP, location and browser on four lines.
        val activity = start(SuspiciousSignInDetailVo("nas1", "Firefox", "Linux", "alice", "2026-12-17 10:00", "10.1.2.3", "Norway"))
        assertEquals("Someone signed in to nas1 with your account from Firefox on Linux. If this was not you, secure your account now.",
            activity.text(R.id.notification_desc).text.toString())
        assertEquals("alice", activity.text(R.id.account_text).text.toString())
        assertEquals("2026-12-17 10:00\n10.1.2.3\nNorway\nFirefox", activity.text(R.id.agent_detail_text).text.toString())
        assertEquals("Linux", activity.text(R.id.agent_text).text.toString())
        assertEquals("nas1", activity.text(R.id.server_text).text.toString())
        assertEquals("Don't recognize this sign-in? See what you can do", activity.text(R.id.notification_unknown_desc).text.toString())
        assertTrue(activity.tapLink(R.id.notification_unknown_desc).contains("What_can_I_do_if_someone_logged_in"))
        assertTrue(activity.tapLink(R.id.notification_tips).contains("Why_does_Security_Advisor_inform_me"))
    }

    @Test
    fun withoutAgentShowsNoAgentTextAndHidesOsRow() {
        // Empty browser and OS strings switch the description to the unknown-device wording and
        // hide the OS row, while the server name still appears.
        val activity = start(SuspiciousSignInDetailVo("nas1", "", "", "alice", "t", "ip", "c"))
        assertEquals("Someone signed in to nas1 with your account from an unknown device. If this was not you, secure your account now.",
            activity.text(R.id.notification_desc).text.toString())
        assertEquals(View.GONE, activity.text(R.id.agent_text).visibility)

        // Without the extra the screen still opens, with its help links.
        assertTrue(start(null).tapLink(R.id.notification_tips).contains("Why_does_Security_Advisor_inform_me"))
    }
}
