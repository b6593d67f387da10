package com.zalvono.securesignin.capture

/**
 * Checks and decodes OTP secrets (RFC 4648 base32).
 */
object OtpCodeParser {
    private const val BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    /**
     * Returns the secret in canonical form: upper case, no padding and, when [removeSpaces], no
     * spaces. Throws IllegalArgumentException when it is not base32.
     */
    @Throws(IllegalArgumentException::class)
    fun validateSecretKey(secret: String, removeSpaces: Boolean): String {
        var key = secret.uppercase().trimEnd('=')
        if (removeSpaces) key = key.replace(" ", "")
        require(key.isNotEmpty()) { "Empty secret" }
        require(key.all { it in BASE32_ALPHABET }) { "Not a base32 secret" }
        // 1, 3 and 6 trailing characters cannot end a base32 string.
        require(key.length % 8 !in listOf(1, 3, 6)) { "Invalid base32 length ${key.length}" }
        return key
    }

    fun validateSecretKeyOrNull(secret: String?): String? =
        secret?.let { runCatching { validateSecretKey(it, true) }.getOrNull() }

    fun decodeBase32(secret: String): ByteArray {
        val key = validateSecretKey(secret, true)
        val out = java.io.ByteArrayOutputStream()
        var buffer = 0
        var bits = 0
        for (c in key) {
            buffer = (buffer shl 5) or BASE32_ALPHABET.indexOf(c)
            bits += 5
            if (bits >= 8) {
                bits -= 8
                out.write(buffer shr bits and 0xff)
            }
        }
        return out.toByteArray()
    }
}
