package com.zalvono.securesignin.core.webapi

import android.content.Context
import com.zalvono.securesignin.R

/** A DSM web API reply with success false; code is the reply's error code. */
class AppWebApiException(val code: Int) : Exception("web API error $code") {
    val appWebApiErrorCode: AppWebApiErrorCode? = AppWebApiErrorCode.fromCode(code)

    fun getMessage(context: Context): String =
        appWebApiErrorCode?.toString(context) ?: context.getString(R.string.webapi_error_code, code)
}
