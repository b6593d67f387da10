package com.zalvono.securesignin.ui

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object InsetUtil {
    /**
     * Adds the system bars' side and bottom insets to the view's own padding, so content that
     * scrolls under the navigation bar stays reachable.
     */
    fun addInsetsPadding(view: View) {
        val left = view.paddingLeft
        val right = view.paddingRight
        val bottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(left + bars.left, v.paddingTop, right + bars.right, bottom + bars.bottom)
            insets
        }
    }
}
