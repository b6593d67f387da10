// Stand-in for the maker's login tutorial library: the DSM's rescue e-mail error codes and their messages.
package com.zalvono.sylibx.login.tutorial

import android.content.Context
import com.zalvono.securesignin.R

class BackupEmailViewModel {
    /** A code without a message of its own leaves the wording to the caller. */
    enum class ErrorCode(val code: Int, private val messageRes: Int?) {
        UNKNOWN(6500, null),
        EMAIL_INVALID(6501, R.string.login_tutorial_error_email_invalid),
        EMAIL_MANAGED_BY_DIRECTORY(6502, R.string.login_tutorial_error_email_managed_by_directory);

        fun getMessage(context: Context): String? = messageRes?.let { context.getString(it) }

        companion object {
            fun toErrorCode(code: Int): ErrorCode? = values().firstOrNull { it.code == code }
        }
    }
}
