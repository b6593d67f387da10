// Stand-in for the maker's sign-in data holder.
package com.zalvono.sylib.switchaccount.login.data

import okhttp3.HttpUrl

class LoginData private constructor(
    val baseUrl: HttpUrl?,
    val userInputAddress: String?,
    val password: String?,
    val isHttps: Boolean
) {
    class Builder {
        private var baseUrl: HttpUrl? = null
        private var userInputAddress: String? = null
        private var password: String? = null
        private var isHttps = true

        fun baseUrl(value: HttpUrl?) = apply { baseUrl = value }
        fun userInputAddress(value: String?) = apply { userInputAddress = value }
        fun password(value: String?) = apply { password = value }
        fun isHttps(value: Boolean) = apply { isHttps = value }
        fun build() = LoginData(baseUrl, userInputAddress, password, isHttps)
    }
}
