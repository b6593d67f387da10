package com.zalvono.securesignin.otp

import androidx.annotation.DrawableRes

/**
 * Known OTP issuers: the glyph and colour of their icon. A brand with an empty glyph shows its
 * drawable instead.
 */
enum class Brands(val issuer: String, val char: String, val color: Int, @DrawableRes val drawableRes: Int?) {
    DSM("DSM", "D", 0xFF1565C0.toInt(), null),
    DSM_ENTERPRISE("DSM Enterprise", "E", 0xFF283593.toInt(), null),
    APM("APM", "A", 0xFF00838F.toInt(), null),
    SYNO_ACCOUNT("Account", "S", 0xFF2E7D32.toInt(), null),
    C2("C2", "C", 0xFF6A1B9A.toInt(), null),
    C2_2FA("C2 2FA", "2", 0xFF8E24AA.toInt(), null),
    DEFAULT("", "", 0xFF757575.toInt(), null);

    companion object {
        /** Throws NoSuchElementException for an issuer of no known brand. */
        fun valueOfIssuer(issuer: String): Brands = values().first { it != DEFAULT && it.issuer == issuer }
    }
}
