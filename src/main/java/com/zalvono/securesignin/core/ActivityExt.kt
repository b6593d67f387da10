package com.zalvono.securesignin.core

import android.app.Activity
import android.content.DialogInterface
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalvono.securesignin.R

object ActivityExt {
    /**
     * Shows a message with an OK button that calls [listener]; the dialog can only be closed
     * through that button.
     */
    fun showAlertDialog(
        activity: Activity,
        message: String,
        title: String?,
        listener: DialogInterface.OnClickListener?
    ) {
        MaterialAlertDialogBuilder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.common_ok, listener)
            .setCancelable(false)
            .show()
    }
}
