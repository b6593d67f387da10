/*
 * Robolectric tests of the main screen and of app start-up. The first test seeds OtpRepository
 * with two entries and then drives MainActivity through copying a code, edit mode, a rename
 * dialog, an avatar pick and a reorder. It then destroys the activity, reloads the repository and
 * starts a fresh activity to check that the order and the avatar were kept. The second test checks
 * that the application registers itself and Firebase, and that consent switches analytics sharing
 * on and off.
 */
package com.zalvono.securesignin

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import android.content.Context
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.zalvono.securesignin.otp.OtpData
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.ui.otp.OtpAdapter
import com.zalvono.securesignin.ui.otp.OtpListFragment
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun listShowsCodesCopiesAndKeepsReorderAcrossRestart() {
        val context = RuntimeEnvironment.getApplication()
        // The first entry keeps the default digit count and the second sets 8, so the rows are
        // expected as two groups of three digits and two groups of four.
        OtpRepository.addOtp(context, OtpData("", "alice", "alice", "JBSWY3DPEHPK3PXP"))
        OtpRepository.addOtp(context, OtpData("DSM", "bob", "bob", "GEZDGNBVGY3TQOJQ", digits = 8))

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Idling the main looper runs posted work, such as the list layout, before any view holder
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val list = controller.get().findViewById<RecyclerView>(R.id.list)!!
        assertEquals(2, list.adapter!!.itemCount)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        val code = first.findViewById<android.widget.TextView>(R.id.code)!!.text.toString()
        assertTrue(code, Regex("\\d{3} \\d{3}").matches(code))
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertTrue(Regex("\\d{4} \\d{4}").matches(second.findViewById<android.widget.TextView>(R.id.code)!!.text))

        // A tap on a row copies its code without the grouping space, so a shown '123 456' is
        // expected on the clipboard as '123456'.
        first.performClick()
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(code.replace(" ", ""), clip.getItemAt(0).text.toString())

        // long press -> edit mode, move the second row up, leave edit mode
        assertTrue(first.performLongClick())
        val fragment = controller.get().supportFragmentManager.findFragmentById(R.id.otp_list) as OtpListFragment
        shadowOf(Looper.getMainLooper()).idle()
        // The edit button on row 0 opens a rename dialog; the test only checks that the dialog
        // holds an EditText containing alice, the first row's name.
        val editing = list.findViewHolderForAdapterPosition(0)!!.itemView
        editing.findViewById<View>(R.id.btn_edit)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val rename = ShadowDialog.getLatestDialog()
        val found = ArrayList<View>().also { rename.window!!.decorView.findViewsWithText(it, "alice", View.FIND_VIEWS_WITH_TEXT) }
        assertTrue(found.any { it is EditText })
        rename.dismiss()

        // the picker answers with a PNG under a content Uri
        val png = ByteArrayOutputStream().also {
            // An 8x8 red bitmap compressed to PNG gives the content resolver real image bytes to
            // return for the picked Uri.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val picked = Uri.parse("content://media/picked/1")
        shadowOf(context.contentResolver).registerInputStream(picked, ByteArrayInputStream(png))
        editing.findViewById<View>(R.id.edit_avatar)!!.performClick()
        val activity = shadowOf(controller.get())
        // The avatar button starts an activity for result; answering it with RESULT_OK and the
        // content Uri hands the registered PNG back to the screen.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.avatar)!!.drawable)
        (list.adapter as OtpAdapter).onItemMove(1, 0)
        fragment.finishActionMode()
        shadowOf(Looper.getMainLooper()).idle()
        controller.pause().stop().destroy()

        // Reloading from storage before the second activity starts makes the checks below read the
        // saved data.
        OtpRepository.loadData(context)
        val restarted = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("bob", "alice"), OtpRepository.getDataOrEmpty().map { it.name })
        val row = restarted.get().findViewById<RecyclerView>(R.id.list)!!.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("bob", row.findViewById<android.widget.TextView>(R.id.name)!!.text.toString())
        // Row 1 now holds alice, the entry that got the avatar, so its ImageView is expected to be
        // visible with a drawable.
        val avatar = restarted.get().findViewById<RecyclerView>(R.id.list)!!.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.avatar)!!
        assertEquals(View.VISIBLE, avatar.visibility)
        assertNotNull(avatar.drawable)
    }

    @Test
    fun startInitialisesFirebaseAndConsentSwitchesSharing() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, App.applicationContext)
        assertTrue(FirebaseApp.getApps(app).isNotEmpty())
        // Sharing starts off; setAgree(true) is expected to return true and turn it on, and a GDPR
        // refusal turns it off again.
        assertFalse(FirebaseServiceUtil.isShareAnalytics())
        assertTrue(FirebaseServiceUtil.setAgree(true))
        assertTrue(FirebaseAnalyticsUtil.isShareAnalytics())
        FirebaseServiceUtil.setAgreeFromGDPR(false)
        assertFalse(FirebaseAnalyticsUtil.isShareAnalytics())
    }
}
