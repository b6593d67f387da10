/*
 * Builds a one-line text dialog from a TextInputLayout wrapping an edit field, capped at maxLength
 * characters. Callers set the validator and the listener with their setters before showing it. OK
 * is rewired after the dialog is shown, so a click first checks the text and closes the dialog
 * only when it passes.
 */
package com.zalvono.securesignin.ui

import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zalvono.securesignin.R

/**
 * Asks for one line of text. OK hands the text to the listener only when the validator accepts
 * it; otherwise the dialog stays open with the validator's error.
 */
class InputDialogFragment(
    private val title: String,
    private val text: String,
    private val maxLength: Int
) : DialogFragment() {

    interface OnTextInputValidator {
        fun onValidate(inputLayout: TextInputLayout?, editText: EditText?): Boolean
    }

    interface OnTextInputListener {
        fun onTextInput(input: String)
    }

    private var validator: OnTextInputValidator? = null
    private var listener: OnTextInputListener? = null

    fun setValidator(validator: OnTextInputValidator) {
        this.validator = validator
    }

    fun setInputListener(listener: OnTextInputListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inputLayout = TextInputLayout(requireContext())
        val editText = TextInputEditText(inputLayout.context).apply {
            setSingleLine()
            // The length filter also applies to the setText call below, so an initial text longer
            // than maxLength is cut to fit.
            filters = arrayOf(InputFilter.LengthFilter(maxLength))
            setText(this@InputDialogFragment.text)
        }
        inputLayout.addView(editText)
        val padding = resources.getDimensionPixelSize(R.dimen.dialog_padding)
        inputLayout.setPadding(padding, padding, padding, 0)
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setView(inputLayout)
            .setPositiveButton(R.string.common_ok, null)
            .setNegativeButton(R.string.common_cancel, null)
            .create()
        // getButton returns a button only once the dialog exists on screen, which is why the
        // listener is attached here.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                inputLayout.error = null
                // With no validator the check is null != false, so any text is accepted. The error
                // is cleared first so the validator can set a fresh one.
                if (validator?.onValidate(inputLayout, editText) != false) {
                    listener?.onTextInput(editText.text?.toString() ?: "")
                    dismiss()
                }
            }
        }
        return dialog
    }
}
