/*
 * Shows and edits the backup email of one stored authenticator, chosen from AuthRepository by the
 * id in the launching intent. The layout is bound to a BackupEmailViewModel built for that model.
 * The view model's processing and exception LiveData drive a blocking loading dialog and error
 * alerts. The first visit marks the model's email as clicked, saves it and reports RESULT_OK.
 * Edits come back through an input dialog, and status polling runs only between onResume and
 * onPause.
 */
package com.zalvono.securesignin.ui.auth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Patterns
import android.view.MenuItem
import android.widget.EditText
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.google.android.material.textfield.TextInputLayout
import com.zalvono.securesignin.NetworkExceptionUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.core.ActivityExt
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.securesignin.databinding.ActivityBackupEmailBinding
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.securesignin.ui.InputDialogFragment
import com.zalvono.securesignin.ui.InsetUtil
import com.zalvono.securesignin.ui.LinkTextUtil
import com.zalvono.securesignin.ui.LoadingDialogFragment

class BackupEmailActivity : AuthBaseActivity() {

    companion object {
        const val KEY_AUTHENTICATOR_ID = "authenticator_id"
        private const val TAG_LOADING = "loading"
    }

    private val authenticatorId: String? by lazy { intent.getStringExtra(KEY_AUTHENTICATOR_ID) }
    /**
     * Resolved on first use; first throws NoSuchElementException when no stored model has the
     * intent's id, so a missing or unknown id fails as soon as onCreate or the view model factory
     * touches this.
     */
    private val authModel: AuthModel by lazy {
        AuthRepository.getDataOrThrow()
            .first { it.authenticatorId == authenticatorId }
    }

    /**
     * The factory receives the same AuthModel instance that onCreate updates.
     */
    private val viewModel: BackupEmailViewModel by viewModels {
        BackupEmailViewModel.Factory(
            application,
            authModel
        )
    }

    private lateinit var binding: ActivityBackupEmailBinding

    private var loadingDialog: LoadingDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_backup_email)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        // A dialog restored with a recreated screen is found by its tag.
        loadingDialog = supportFragmentManager.findFragmentByTag(TAG_LOADING) as? LoadingDialogFragment

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
        }
        InsetUtil.addInsetsPadding(binding.refreshLayout)

        // Runs once per model: the flag is written back to the repository and saved, and RESULT_OK
        // tells the caller; later visits skip this and set no result.
        if (!authModel.isUserClickedEmail) {
            authModel.isUserClickedEmail = true
            AuthRepository.updateData(authModel)
            AuthRepository.saveData(this)
            setResult(RESULT_OK)
        }

        binding.refreshLayout.setOnRefreshListener {
            //reload data
            viewModel.loadData()
        }
        binding.tips.text =
            Html.fromHtml(getString(R.string.backup_email_tips), Html.FROM_HTML_MODE_COMPACT)

        LinkTextUtil.buildLinkBySpannableString(
            binding.sendDesc,
            getString(R.string.backup_email_send_verification_desc)
        ) {
            val privacyIntent = Intent(Intent.ACTION_VIEW)
            privacyIntent.data =
                Uri.parse("https://www.vendor.example/company/legal/privacy")
            startActivity(privacyIntent)
        }

        binding.backupEmail.itemWrapper.setOnClickListener { showInputDialog() }

        // When email is disabled the HTML tips are replaced by a plain string; a later false value
        // does not restore them.
        viewModel.isEmailDisabled.observe(this) { isEmailDisabled ->
            if (isEmailDisabled) {
                binding.tips.text = getString(R.string.backup_email_tips_ldap)
            }
        }


        // Null is ignored; true shows the non-cancelable dialog and false dismisses it.
        viewModel.isProcessing.observe(this) {
            it?.let {
                if (it) {
                    showLoadingDialog()
                } else {
                    dismissLoadingDialog()
                }
            }
        }
        viewModel.exception.observe(this) {
            it?.let { exception ->
                handleException(exception)
            }
        }
        viewModel.loadData()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up finishes the screen, but the event still goes to super, which supplies the return
        // value.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Polling is tied to the foreground: started here, stopped in onPause.
        viewModel.startPollStatus()
    }

    override fun onPause() {
        super.onPause()
        viewModel.stopPollStatus()
    }

    private fun showInputDialog() {
        // An unconfigured email opens the dialog empty; otherwise the current email is prefilled.
        val text = if (viewModel.verifyState.value == AuthModel.EmailVerifyState.NOT_CONFIGURED) {
            ""
        } else {
            viewModel.email.value.toString()
        }

        val emailFragment =
            InputDialogFragment(
                getString(R.string.common_email),
                text,
                320
            )

        emailFragment.setValidator(object : InputDialogFragment.OnTextInputValidator {
            override fun onValidate(inputLayout: TextInputLayout?, editText: EditText?): Boolean {
                return if (editText?.text.isNullOrEmpty() ||
                    Patterns.EMAIL_ADDRESS
                        .matcher(editText?.text.toString())
                        .matches()
                ) {
                    true
                } else {
                    inputLayout?.error = emailFragment.getString(R.string.error_bademail)
                    false
                }
            }
        })
        emailFragment.setInputListener(object : InputDialogFragment.OnTextInputListener {
            override fun onTextInput(input: String) {
                viewModel.rescueEmail = input
            }
        })

        emailFragment.show(supportFragmentManager, "")
    }

    private fun showLoadingDialog() {
        val message = getString(R.string.loading)
        val newFragment = LoadingDialogFragment()
        newFragment.setMessage(message)
        newFragment.isCancelable = false
        // Any dialog already shown is dismissed first, so only the latest one is kept.
        dismissLoadingDialog()
        loadingDialog = newFragment
        newFragment.show(supportFragmentManager, TAG_LOADING)
    }

    private fun dismissLoadingDialog() {
        // dismissAllowingStateLoss avoids an IllegalStateException when this runs after the
        // activity state was saved.
        loadingDialog?.dismissAllowingStateLoss()
    }

    private fun handleException(e: Exception) {
        var errorMsg: String
        var shouldFinish = false
        // For example, an unreachable network gets its own message and closes the screen once the
        // alert is answered, while any other non-API failure shows the offline message and stays
        // open.
        when (e) {
            is AppWebApiException -> {
                // A known error code supplies the message; if it maps to nothing or yields null,
                // the exception's own message is used.
                val errorCode = com.zalvono.sylibx.login.tutorial.BackupEmailViewModel.ErrorCode.toErrorCode(e.code)
                errorMsg =
                    if (errorCode != null)
                        errorCode.getMessage(this) ?: e.getMessage(this)
                    else
                        e.getMessage(this)
            }
            else -> {
                if (NetworkExceptionUtil.isNetworkUnreachableException(e)) {
                    errorMsg = NetworkExceptionUtil.getNetworkUnreachableExceptionMsg(this, e)
                    shouldFinish = true
                } else {
                    errorMsg = getString(R.string.error_connect_fail_offline)
                }
            }
        }

        ActivityExt.showAlertDialog(
            this,
            errorMsg,
            getString(R.string.error)
        ) { _, _ -> if (shouldFinish) finish() }
    }

}
