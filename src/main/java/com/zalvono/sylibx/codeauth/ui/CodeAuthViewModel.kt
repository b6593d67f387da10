package com.zalvono.sylibx.codeauth.ui

import android.app.Application
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/** State of the code-auth address screen (fragment_code_auth). */
open class CodeAuthViewModel(application: Application) : AndroidViewModel(application) {
    val address = ObservableField<String>()
    val account = ObservableField<String>()
    val errorMessage = ObservableField<String>("")
    val isProcessing = MutableLiveData(false)

    private var reAuthenticating = false

    /** Re-authenticating an existing authenticator: the address is fixed. */
    fun isReAuthenticating(): Boolean = reAuthenticating

    fun setReAuthenticating(value: Boolean) {
        reAuthenticating = value
    }
}
