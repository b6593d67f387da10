/*
 * Maps DSM web API error numbers to message resources; AppWebApiException and
 * ConnectionManager.validate look codes up through fromCode and use WEBAPI_ERR_UNKNOWN's code 100
 * as the fallback.
 */
package com.zalvono.securesignin.core.webapi

import android.content.Context
import androidx.annotation.StringRes
import com.zalvono.securesignin.R

/** Error codes a DSM web API reply carries, each with its message. */
enum class AppWebApiErrorCode(val code: Int, @StringRes private val messageRes: Int) {
    WEBAPI_ERR_UNKNOWN(100, R.string.error_unknown),
    WEBAPI_ERR_BAD_REQUEST(101, R.string.webapi_error_bad_request),
    WEBAPI_ERR_NO_SUCH_API(102, R.string.webapi_error_no_such_api),
    WEBAPI_ERR_NO_PERMISSION(105, R.string.webapi_error_no_permission),
    WEBAPI_AUTH_ERR_OTP_REQUIRE(403, R.string.webapi_error_otp_require),
    WEBAPI_AUTH_ERR_INVALID_CODE(410, R.string.webapi_error_invalid_code);

    fun toString(context: Context): String = context.getString(messageRes)

    companion object {
        // This is a linear search over the six entries. A code that is not listed, e.g. 119, gives
        // null, so the caller falls back to a generic message that shows the number.
        fun fromCode(code: Int): AppWebApiErrorCode? = values().firstOrNull { it.code == code }
    }
}
