/*
 * Gives sign-in screens two shared helpers. One sets or clears FLAG_SECURE on the window according
 * to the screen-capture setting. The other, a static helper, shows a dialog offering an app
 * update, whose positive button opens a market: URI for the app's own package.
 */
package com.zalvono.securesignin.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.ui.settings.SettingsPrefModel

/** Base of the screens that show sign-in and authenticator data. */
open class AuthBaseActivity : AppCompatActivity() {

    /** Keeps the screen out of screenshots and the recent-apps preview unless the user allows it. */
    fun checkAllowScreenCapture() {
        // The setting is read on each call, so a change made elsewhere takes effect only when this
        // runs again.
        if (SettingsPrefModel.getAllowScreenCapture()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    companion object {
        fun showAppUpdateDialog(activity: Activity) {
            AlertDialog.Builder(activity)
                .setTitle(R.string.app_update_title)
                .setMessage(R.string.app_update_desc)
                .setPositiveButton(R.string.app_update_now) { _, _ ->
                    runCatching {
                        activity.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}"))
                        )
                    }
                }
                .setNegativeButton(R.string.common_cancel, null)
                .show()
        }
    }
}
