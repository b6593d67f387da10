package com.zalvono.securesignin.auth

/**
 * One stored authenticator: the account on a server that this device approves sign-ins for.
 */
data class AuthModel(
    var authenticatorId: String = "",
    var account: String = "",
    var address: String = "",
    var baseUrl: String = "",
    var addressType: AddressType = AddressType.DOMAIN,
    var service: AuthService? = AuthService.DSM,
    var status: Status = Status.NORMAL,
    var isUserClickedEmail: Boolean = false,
    var token: String = ""
) {
    enum class AddressType { QUICKCONNECT, DOMAIN, IP }

    enum class Status { NORMAL, JUST_RESTORED }

    enum class EmailVerifyState { NOT_CONFIGURED, NOT_VERIFIED, VERIFIED }
}
