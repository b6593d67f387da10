/*
 * Shows a form for entering an account and a secret by hand, checks both fields, then hands the
 * add action to OtpAddViewModel. When the view model posts a positive result code, the hosting
 * activity gets that result and finishes. binding is created in onCreateView, and everything that
 * uses it is wired in onActivityCreated, which runs afterwards. Each field's error message is
 * cleared as soon as its text changes.
 */
package com.zalvono.securesignin.ui.otp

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
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.capture.OtpCodeParser
import com.zalvono.securesignin.databinding.FragmentOtpAddBinding

class OtpAddFragment : Fragment() {

    private lateinit var binding: FragmentOtpAddBinding
    private lateinit var viewModel: OtpAddViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_otp_add, container, false)
        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.code_capture_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.info ->
                activity?.let {
                    MainActivity.startHelpActivity(it)
                }
        }
        // The help item opens the help screen and still falls through to super, so super's result
        // is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping to this fragment keeps the view model across configuration changes. The observer
        // is tied to viewLifecycleOwner, so it is removed when the view is destroyed.
        viewModel = ViewModelProvider(this)
                .get(OtpAddViewModel::class.java)
        viewModel.resultCode.observe(viewLifecycleOwner, Observer { resultCode ->
            if (resultCode > 0) {
                activity?.let {
                    it.setResult(resultCode)
                    it.finish()
                }
            }
        })
        binding.viewModel = viewModel
        binding.addBtn.setOnClickListener {
            // onAddClick only runs once every check has passed.
            if (!validate()) return@setOnClickListener
            viewModel.onAddClick(it)
        }

        binding.account.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                binding.accountLayout.error = null
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        binding.secret.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                binding.secretLayout.error = null
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Checks run in order: account not empty, then secret not empty, then secret accepted by
     * OtpCodeParser. The first failure puts its message on that field's layout, moves focus there
     * and returns false. An account made only of spaces passes, because isEmpty checks length
     * only.
     */
    private fun validate(): Boolean {
        var errMsg: String?
        binding.account.text?.toString().let {
            if (TextUtils.isEmpty(it)) {
                errMsg = getString(R.string.error_cannot_be_empty)
                binding.accountLayout.run {
                    error = errMsg
                    requestFocus()
                }
                return false
            }
        }
        binding.secret.text?.toString().let {
            if (it.isNullOrEmpty()) {
                errMsg = getString(R.string.error_cannot_be_empty)
                binding.secretLayout.run {
                    error = errMsg
                    requestFocus()
                }
                return false
            }

            // Any exception from validateSecretKey is treated as an invalid secret. The stack
            // trace is printed, and the user sees the invalid-secret message.
            try {
                OtpCodeParser.validateSecretKey(it, true)
            } catch (e: Exception) {
                e.printStackTrace()
                errMsg = getString(R.string.otp_add_manually_invalid_secret)
                binding.secretLayout.run {
                    error = errMsg
                    requestFocus()
                }

                return false
            }

        }
        return true
    }
}
