/*
 * Reports whether the context's configuration is in night mode, from the night bits of uiMode.
 */
package com.zalvono.securesignin.ui

import android.content.Context
import android.content.res.Configuration

object ThemeHelper {
    fun isDarkTheme(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
