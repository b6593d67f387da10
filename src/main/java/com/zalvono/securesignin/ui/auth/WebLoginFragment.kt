/*
 * Collects a server address, checks it locally, and then hands it to the shared login view model
 * through loginCheck. When the host intent carries extras, the address and account are prefilled
 * and the view model is put into re-authentication mode. Failures reach handleException, which
 * turns some exception types into an update dialog, a certificate trust prompt or a no-browser
 * alert. Other failures go to the base class. Trusting a certificate replays the sign-in click, so
 * the same validation and login path runs again.
 */
package com.zalvono.securesignin.ui.auth

import android.content.ActivityNotFoundException
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.databinding.DataBindingUtil
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.core.AddressUtil
import com.zalvono.securesignin.login.AuthInfoWebApi
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.securesignin.ui.settings.CertificationManagerActivity
import com.zalvono.sylib.sycertificatemanager.util.CertificateUtil
import com.zalvono.sylibx.codeauth.ui.databinding.FragmentCodeAuthBinding
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

class WebLoginFragment : WebLoginableFragment() {

    private lateinit var binding: FragmentCodeAuthBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the help item is not shown.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding is lateinit and set only here, so onActivityCreated, validate and
        // handleException depend on the view already existing.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_code_auth, container, false)
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.code_capture_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.info) {
            activity?.let {
                MainActivity.startHelpActivity(it)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Any extras bundle turns on re-authentication, even one without these keys. getString
        // then returns null, and null is stored in both fields.
        activity?.intent?.extras?.let {
            val address = it.getString(KEY_ADDRESS)
            val account = it.getString(KEY_ACCOUNT)
            webLoginViewModel.address.set(address)
            webLoginViewModel.account.set(account)
            webLoginViewModel.setReAuthenticating(true)
        }

        binding.viewModel = webLoginViewModel
        binding.signIn.setOnClickListener {
            // On failure, validate has already set the error and focus, so no login check is
            // started.
            if (!validate()) return@setOnClickListener
            // Clears this flag on the view model before each login check from this screen.
            webLoginViewModel.isLoginToSynologyAccount = false
            webLoginViewModel.loginCheck(it)
        }

        // clear error if user start typing
        binding.address.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Clears the error after every edit, so a message set by validate lasts only until
                // the next keystroke.
                override fun afterTextChanged(s: Editable?) {
                    binding.addressLayout.error = null
                }
            })
    }

    private fun validate(): Boolean {
        // A null Editable counts as empty text, so the empty-field message is shown.
        val text = binding.address.text?.toString() ?: ""
        if (TextUtils.isEmpty(text)) {
            binding.addressLayout.error = getString(R.string.error_cannot_be_empty)
            binding.addressLayout.requestFocus()
            return false
        }

        if (!AddressUtil.isValidAddress(text)) {
            binding.addressLayout.error = getString(R.string.sign_in_error_address_invalid)
            binding.addressLayout.requestFocus()
            return false
        }

        if (URLUtil.isHttpUrl(text)) {
            binding.addressLayout.error = getString(R.string.sign_in_error_https_only)
            binding.addressLayout.requestFocus()
            return false
        }
        if (AddressUtil.isPrivateIp(text)) {
            binding.addressLayout.error = getString(R.string.sign_in_error_private_ip)
            binding.addressLayout.requestFocus()
            return false
        }
        return true
    }

    override fun handleException(e: Exception) {
        if (e is AuthInfoWebApi.AppVersionNotSupportException) {
            AuthBaseActivity.showAppUpdateDialog(requireActivity())
        } else if (e is SSLHandshakeException || e is SSLPeerUnverifiedException) {
            // Both SSL handshake failures and unverified peers go to the certificate prompt. The
            // callback decides what happens next.
            CertificateUtil.handleCertificateError(e, requireActivity(),
                object : CertificateUtil.CallBack {
                    override fun trust() {
                        // Re-clicking sign-in repeats validate and loginCheck after the user has
                        // accepted the certificate.
                        binding.signIn.performClick()
                    }

                    // Declining leaves the screen as it is, with no error set on the address
                    // field.
                    override fun unTrust() { /* do nothing */
                    }
                }, CertificationManagerActivity::class.java)
        } else if (e is ActivityNotFoundException) {
            // Raised when no activity can handle the intent that opens the login page.
            showAlertDialog(R.string.sign_in_error_no_browser, R.string.error_no_browser_found)
        } else {
            // Any exception not matched above gets the base class handling.
            super.handleException(e)
        }
    }

    companion object {
        const val KEY_ADDRESS = "address"
        const val KEY_ACCOUNT = "account"

        /**
         * Takes no arguments. Its input comes from the host activity's intent extras, read in
         * onActivityCreated.
         */
        fun newInstance() = WebLoginFragment()
    }
}
