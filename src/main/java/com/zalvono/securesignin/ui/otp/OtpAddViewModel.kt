/*
 * Builds an OtpData from the bound account and secret fields, stores it through OtpRepository, and
 * publishes the outcome as a numeric code in resultCode. The secret is kept in the form
 * OtpCodeParser returns when it validates, and as typed otherwise.
 */
package com.zalvono.securesignin.ui.otp

import android.app.Application
import android.content.Context
import android.view.View

import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.capture.OtpCodeParser
import com.zalvono.securesignin.otp.OtpData
import com.zalvono.securesignin.otp.OtpRepository

class OtpAddViewModel(application: Application) : AndroidViewModel(application) {

    var account = ObservableField("")
    var secret = ObservableField("")
    var errorMessage = ObservableField("")
    var isProcessing = ObservableField(false)
    /**
     * Stays -1 until onAddClick assigns one of the three mapped codes.
     */
    var resultCode = MutableLiveData(-1)

    private val context: Context
        get() {
            return getApplication()
        }

    fun onAddClick(@Suppress("UNUSED_PARAMETER") view: View) {
        val secretKey = secret.get()
        // The account text fills both the second and third arguments; the secret falls back to the
        // raw input when validation returns null, and to an empty string when the field is null.
        val otpData = OtpData(
            "",
            account.get() ?: "",
            account.get() ?: "",
            OtpCodeParser.validateSecretKeyOrNull(secretKey) ?: secretKey ?: ""
        )

        FirebaseAnalyticsUtil.logOtpAddEvent(false, otpData.issuer)

        // map the repository result to the screen result code
        val code = when (OtpRepository.addOtp(context, otpData)) {
            // Any other result makes error() throw IllegalStateException, so isProcessing and
            // resultCode are left unchanged.
            OtpRepository.ADD_RESULT_ADDED -> 20496
            OtpRepository.ADD_RESULT_EXISTS -> 20498
            OtpRepository.ADD_RESULT_UPDATED -> 20497
            else -> error("Unknown addOtp result")
        }

        isProcessing.set(false)
        // LiveData.setValue must run on the main thread, so onAddClick must be called there.
        resultCode.value = code
    }
}
