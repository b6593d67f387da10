/*
 * Gson-mapped message data; two properties take snake_case JSON keys, and every property defaults
 * to empty.
 */
package com.zalvono.securesignin.sns

import com.google.gson.annotations.SerializedName

data class SuspiciousSignInVo(
    @SerializedName("authenticator_id") val authenticatorId: String = "",
    @SerializedName("ciphertext") val cipherText: String = "",
    val function: String = "",
    val version: String = ""
)
