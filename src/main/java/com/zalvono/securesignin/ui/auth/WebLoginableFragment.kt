package com.zalvono.securesignin.ui.auth

import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.zalvono.securesignin.R
import com.zalvono.securesignin.login.AuthInfoWebApi

/** A step of WebLoginActivity: shares the activity's view model and shows its exceptions. */
abstract class WebLoginableFragment : Fragment() {
    protected val webLoginViewModel: WebLoginViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webLoginViewModel.exception.observe(viewLifecycleOwner) { e -> e?.let { handleException(it) } }
    }

    /** Failures with a message of their own are shown by the view model's errorMessage instead. */
    open fun handleException(e: Exception) {
        if (e is AuthInfoWebApi.PkgNotEnableException) {
            showAlertDialog(R.string.error, R.string.sign_in_error_pkg_not_enabled)
        }
    }

    fun showAlertDialog(@StringRes title: Int, @StringRes message: Int) {
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.common_ok, null)
            .show()
    }
}
