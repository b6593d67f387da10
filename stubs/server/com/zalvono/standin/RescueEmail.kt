// Stand-in for a DSM's rescue e-mail of each account (test scope): get, set, and the verify link of the mail it would send.
package com.zalvono.standin

import java.net.URLEncoder
import java.util.UUID

/** A new address stays unverified until the link of its verification mail is opened. */
class RescueEmail(var email: String = "", var verified: Boolean = false, var verifyCode: String? = null)

private const val API = "SYNO.API.Auth.RescueEmail"
private const val KEY = "rescue_email"
private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

/** The e-mail of a directory account (DOMAIN\name) is owned by its directory server. */
private fun isDirectoryAccount(name: String) = '\\' in name

fun DsmServer.rescueEmail(account: String): RescueEmail =
    accounts.getValue(account).state.getOrPut(KEY) { RescueEmail() } as RescueEmail

/** The link of the verification mail last sent to [account]'s new address, or null. */
fun DsmServer.rescueEmailVerifyLink(account: String): String? = rescueEmail(account).verifyCode?.let {
    "${url}webapi/entry.cgi?api=$API&method=verify&version=1&account=${URLEncoder.encode(account, "UTF-8")}&code=$it"
}

internal fun DsmServer.installRescueEmail() {
    apis[API] = "entry.cgi"
    fun signedIn(call: DsmServer.Call) = call.accountName.takeIf { call.account != null } ?: throw DsmServer.ApiError(105)
    handlers["$API/get"] = { call ->
        val account = signedIn(call)
        rescueEmail(account).let { mapOf("email" to it.email, "verified" to it.verified, "editable" to !isDirectoryAccount(account)) }
    }
    handlers["$API/set"] = { call ->
        val account = signedIn(call)
        val address = call.params["email"] ?: throw DsmServer.ApiError(101)
        if (isDirectoryAccount(account)) throw DsmServer.ApiError(6502)
        if (address.isNotEmpty() && !EMAIL.matches(address)) throw DsmServer.ApiError(6501)
        rescueEmail(account).apply {
            email = address
            verified = false
            verifyCode = if (address.isEmpty()) null else UUID.randomUUID().toString()
        }
        null
    }
    // Opened from the verification mail, without a session.
    handlers["$API/verify"] = { call ->
        val mail = call.params["account"]?.takeIf { accounts.containsKey(it) }?.let { rescueEmail(it) }
        if (mail?.verifyCode == null || mail.verifyCode != call.params["code"]) throw DsmServer.ApiError(101)
        mail.verified = true
        mail.verifyCode = null
        null
    }
}
