/*
 * Reports whether the package in CHROME_PACKAGE is installed; getPackageInfo throws
 * NameNotFoundException when it is not.
 */
package com.zalvono.securesignin.backup

import android.content.Context
import android.content.pm.PackageManager

object BrowserInfoUtil {
    private const val CHROME_PACKAGE = "com.android.chrome"

    fun hasChromeInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(CHROME_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
