/*
 * Shows a Material dialog with a progress spinner above a message. setMessage stores the text in
 * the fragment arguments, so it must be called before the dialog is created, and it is kept when
 * the fragment is recreated.
 */
package com.zalvono.securesignin.ui

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * A dialog with a spinner and a message, shown while work runs.
 */
class LoadingDialogFragment : DialogFragment() {

    fun setMessage(message: String) {
        arguments = bundleOf(KEY_MESSAGE to message)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setView(ProgressBar(requireContext()).apply { setPadding(0, 48, 0, 0) })
            .setMessage(arguments?.getString(KEY_MESSAGE))
            .create()

    companion object {
        private const val KEY_MESSAGE = "message"
    }
}
