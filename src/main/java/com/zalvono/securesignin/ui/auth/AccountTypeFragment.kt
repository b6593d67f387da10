package com.zalvono.securesignin.ui.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalvono.securesignin.R

/** The account type choice; a DSM account goes on to the address step. */
class AccountTypeFragment : WebLoginableFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_account_type, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.account_type_dsm)?.setOnClickListener {
            parentFragmentManager.beginTransaction()
                .replace(R.id.fragment, WebLoginFragment.newInstance())
                .addToBackStack(null)
                .commit()
        }
    }

    companion object {
        fun newInstance() = AccountTypeFragment()
    }
}
