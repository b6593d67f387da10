/*
 * Describes one OTP account, turns its base32 secret into a time-based code, and names and finds
 * the PNG file that holds its avatar. generateCode reads only the secret, period, digits and
 * algorithm. The avatar helpers share avatarDir, which creates the directory under filesDir when
 * it is missing.
 */
package com.zalvono.securesignin.otp

import android.content.Context
import com.zalvono.securesignin.App
import com.zalvono.securesignin.capture.OtpCodeParser
import java.io.File
import java.nio.ByteBuffer
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * One OTP account: a base32 secret that yields a TOTP code every [period] seconds.
 */
data class OtpData(
    val issuer: String,
    var name: String,
    val account: String,
    val secret: String,
    val period: Int = 30,
    val digits: Int = 6,
    val algorithm: String = "SHA1",
    val id: String = UUID.randomUUID().toString(),
    var modifiedTime: Long = System.currentTimeMillis(),
    var avatarFileName: String? = null,
    var avatarModifiedTime: Long = 0L
) {
    /** RFC 6238 code for the time window that holds [timeMillis]. */
    fun generateCode(timeMillis: Long = System.currentTimeMillis()): String {
        val mac = Mac.getInstance("Hmac$algorithm")
        mac.init(SecretKeySpec(OtpCodeParser.decodeBase32(secret), "RAW"))
        // The counter is the number of whole periods since the epoch, written as 8 big-endian
        // bytes; at 90,000 ms with period 30 it is 3.
        val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMillis / 1000 / period).array())
        // The low four bits of the last byte give the offset, 0 to 15, at which 4 bytes are read.
        val offset = hash[hash.size - 1].toInt() and 0x0f
        val binary = ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
        var modulo = 1
        repeat(digits) { modulo *= 10 }
        // modulo is 10 to the power of digits, and leading zeros are kept: with 6 digits, 42
        // becomes 000042.
        return (binary % modulo).toString().padStart(digits, '0')
    }

    fun createAvatarFile(): File = File(avatarDir(App.applicationContext), "$id-${System.currentTimeMillis()}.png")

    /**
     * Null when no file name is stored or the file no longer exists.
     */
    fun getAvatarFile(context: Context): File? =
        avatarFileName?.let { File(avatarDir(context), it) }?.takeIf { it.exists() }

    fun updateAvatarModifiedTime() {
        avatarModifiedTime = System.currentTimeMillis()
        modifiedTime = avatarModifiedTime
    }

    private fun avatarDir(context: Context) = File(context.filesDir, "avatar").apply { mkdirs() }
}
