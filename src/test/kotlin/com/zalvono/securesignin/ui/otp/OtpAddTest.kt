/*
 * Robolectric tests of adding an OTP entry by hand. MainActivity's add action starts
 * OtpAddActivity for a result; the test fills in the form's fields, taps add, and hands a finished
 * form's result back to the list. Entries land in OtpRepository and stay there for the rest of a
 * test, so later adds are judged against earlier ones. Both tests also check what the form shows
 * when it refuses input.
 */
package com.zalvono.securesignin.ui.otp

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.otp.OtpRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OtpAddTest {

    /** Opens the form from the list's add action, fills it in, taps add; returns the form's result. */
    private fun addFromList(main: MainActivity, account: String, secret: String): Pair<Int, OtpAddActivity> {
        // The add action starts the form with startActivityForResult; the shadow records that
        // request, and its intent both builds the form and later carries the result back.
        shadowOf(main).clickMenuItem(R.id.add_otp)
        val request = shadowOf(main).nextStartedActivityForResult
        val form = Robolectric.buildActivity(OtpAddActivity::class.java, request.intent).setup().get()
        form.findViewById<TextView>(R.id.account)!!.text = account
        form.findViewById<TextView>(R.id.secret)!!.text = secret
        form.findViewById<TextView>(R.id.add_btn)!!.performClick()
        // Idling the main looper runs the work the click posted before the result code is read.
        shadowOf(Looper.getMainLooper()).idle()
        val result = shadowOf(form).resultCode
        // A form that refused the input stays open, so only a finishing form has its result
        // delivered to the list.
        if (form.isFinishing) shadowOf(main).receiveResult(request.intent, result, null)
        shadowOf(Looper.getMainLooper()).idle()
        return result to form
    }

    @Test
    fun addByHandShowsTheNewEntryAndTellsOtherOutcomes() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The secret is typed with spaces and in lower case; the stored secret checked below is
        // upper case with the spaces removed.
        val (result, _) = addFromList(main, "alice@example", "jbsw y3dp ehpk 3pxp")
        assertEquals(20496, result)
        val list = main.findViewById<RecyclerView>(R.id.list)!!
        // findViewHolderForAdapterPosition gives null, and the !! fails, if row 0 has not been
        // bound to the new entry.
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("alice@example", row.findViewById<TextView>(R.id.name)!!.text.toString())
        assertTrue(Regex("\\d{3} \\d{3}").matches(row.findViewById<TextView>(R.id.code)!!.text))
        assertEquals("JBFHX9CSUMMI2IFV", OtpRepository.getDataOrEmpty().single().secret)

        // The same account with the secret in its stored form matches the existing entry, so the
        // exists message is shown.
        assertEquals(20498, addFromList(main, "alice@example", "JBFHX9CSUMMI2IFV").first)
        assertEquals(main.getString(R.string.otp_add_exists), ShadowToast.getTextOfLatestToast())
        // The same account with a different secret draws the updated message instead.
        assertEquals(20497, addFromList(main, "alice@example", "MZXW6YTB").first)
        assertEquals(main.getString(R.string.otp_add_updated), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emptyFieldsAndInvalidSecretShowErrorsAndAddNothing() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val (emptyResult, form) = addFromList(main, "", "JBFHX9CSUMMI2IFV")
        assertEquals(main.getString(R.string.error_cannot_be_empty),
            form.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.account_layout)!!.error)
        val (badResult, badForm) = addFromList(main, "bob", "not base32!")
        assertEquals(main.getString(R.string.otp_add_manually_invalid_secret),
            badForm.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.secret_layout)!!.error)
        // A refused form never finishes, so its result code stays at or below zero, unlike the
        // positive codes of the adds above, and the repository stays empty.
        assertTrue(emptyResult <= 0 && badResult <= 0 && OtpRepository.getDataOrEmpty().isEmpty())

        // the help item of the form opens the help page
        shadowOf(badForm).clickMenuItem(R.id.info)
        assertEquals(Intent.ACTION_VIEW, shadowOf(badForm).nextStartedActivity.action)
    }
}
