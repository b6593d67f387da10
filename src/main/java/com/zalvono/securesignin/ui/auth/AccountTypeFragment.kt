package com.zalvono.securesignin.ui.auth

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalvono.securesignin.R

/**
 * The account type choice. A DSM account opens the address step (WebLoginActivity without extras)
 * for result; the host passes its 5889 / 5893 on to its own caller.
 */
class AccountTypeFragment : WebLoginableFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_account_type, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.account_type_dsm)?.setOnClickListener {
            requireActivity().startActivityForResult(
                Intent(requireContext(), WebLoginActivity::class.java),
                WebLoginActivity.REQUEST_SIGN_IN
            )
        }
    }

    companion object {
        fun newInstance() = AccountTypeFragment()
    }
}
