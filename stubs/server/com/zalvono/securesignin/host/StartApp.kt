// The start command's host: Robolectric plays the device, starts the app's launcher screen with
// the stand-in servers running, prints what the screen shows and writes a PNG of it.
package com.zalvono.securesignin.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalvono.securesignin.App
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.core.webapi.AuthRelayInterceptor
import com.zalvono.standin.BackupStandIns
import com.zalvono.standin.DsmServer
import com.zalvono.standin.QuickConnectServer
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = App::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val dsm = DsmServer().apply { accounts["admin"] = DsmServer.Account("password") }.start()
        val quickConnect = QuickConnectServer().start().apply { register("mydsm", dsm.url) }
        BackupStandIns.start()
        BackupStandIns.oidc.users["admin@example.com"] = "password"
        BackupStandIns.pointApp(app)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(AuthRelayInterceptor.PREF_QUICKCONNECT_SERVER, quickConnect.url.toString()).commit()
        println("DSM stand-in ${dsm.address} (admin / password), QuickConnect ID mydsm, " +
            "backup sign-in ${BackupStandIns.oidc.issuer} (admin@example.com / password)")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val decor = activity.window.decorView
        println("=== ${activity.title} ===")
        printTexts(decor)
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File(System.getProperty("screenshotDir", "target/screenshots"), "main_activity.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
        dsm.stop()
        quickConnect.stop()
        BackupStandIns.stop()
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
