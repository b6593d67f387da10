package com.zalvono.securesignin.ui

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

object LinkTextUtil {
    /**
     * Shows [text] in [textView] with the part written between '[' and ']' as a link that calls
     * [onClick]; the brackets are dropped. Text without brackets is shown as it is.
     */
    fun buildLinkBySpannableString(textView: TextView, text: String, onClick: () -> Unit) {
        val start = text.indexOf('[')
        val end = text.indexOf(']', start + 1)
        if (start < 0 || end < 0) {
            textView.text = text
            return
        }
        val spannable = SpannableString(text.removeRange(end, end + 1).removeRange(start, start + 1))
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()
        }, start, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannable
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
