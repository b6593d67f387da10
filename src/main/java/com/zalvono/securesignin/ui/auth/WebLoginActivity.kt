/*
 * Hosts the sign-in flow, showing either the web login fragment or the account type fragment,
 * picked from the step extra of the intent. It watches WebLoginViewModel.resultCode to relaunch
 * the web login or to close with a result. Back and the toolbar close button ask the view model to
 * cancel first. Results from launched activities go to authByCode.
 */
package com.zalvono.securesignin.ui.auth

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.sylibx.codeauth.ui.databinding.ActivityCodeAuthBinding

class WebLoginActivity : AuthBaseActivity() {
    private val viewModel : WebLoginViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the content view is set, so any screen-capture rule is in place before
        // anything is drawn.
        checkAllowScreenCapture()

        val binding = DataBindingUtil.setContentView<ActivityCodeAuthBinding>(this, R.layout.activity_code_auth)
        binding.lifecycleOwner = this

        // add ActionBar back button
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close)
        }

        // A missing step extra defaults to the web login. Any other value, not only
        // STEP_ACCOUNT_TYPE, shows the account type fragment and sets its title.
        val fragment = when(intent.getStringExtra(KEY_STEP) ?: STEP_WEB_LOGIN) {
            STEP_WEB_LOGIN -> {
                WebLoginFragment.newInstance()
            }
            else -> {
                //STEP_ACCOUNT_TYPE
                setTitle(R.string.account_type_title)
                AccountTypeFragment.newInstance()
            }
        }

        // Runs on every onCreate, with no check of savedInstanceState.
        supportFragmentManager.beginTransaction().replace(R.id.fragment, fragment).commit()

        viewModel.resultCode.observe(this) {
            when (it) {
                // RESULT_SIGN_IN_CHECK_OK relaunches the web login instead of closing. A launch failure
                // goes to the exception LiveData, and isProcessing is cleared either way.
                WebLoginViewModel.RESULT_SIGN_IN_CHECK_OK -> {
                    // try run login again
                    try {
                        viewModel.launchWebLogin(this)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        viewModel.exception.value = e
                    }
                    viewModel.isProcessing.value = false
                }
                else -> {
                    // Codes of zero or below leave the activity open. A positive code, such as
                    // RESULT_OK, is returned to the caller.
                    if (it > 0) {
                        setResult(it)
                        finish()
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The activity closes only when cancelLogin returns false. super is called either way.
        if (item.itemId == android.R.id.home && !viewModel.cancelLogin()) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // When cancelLogin returns true, the back press is consumed and the activity stays.
        if (viewModel.cancelLogin()) return
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For either of these two codes, the caller gets the same code and finish is requested.
        // Execution still falls through to authByCode below.
        if (resultCode == 5889 || resultCode == 5893) {
            setResult(resultCode)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, including a cancelled one with null data, passes its data URI (possibly
        // null) on to the view model.
        viewModel.authByCode(data?.data)
    }

    companion object {

        const val REQUEST_SIGN_IN = 8224

        const val RESULT_OK = 8208

        /**
         * Intent extra key read in onCreate to choose the first fragment.
         */
        const val KEY_STEP = "step"
        const val STEP_WEB_LOGIN = "web_login"
        const val STEP_ACCOUNT_TYPE = "account_type"
    }
}
