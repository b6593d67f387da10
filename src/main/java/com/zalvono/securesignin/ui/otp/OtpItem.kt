/*
 * Wraps one OtpData for list display. It derives a brand glyph, icon, colour and name from the
 * issuer, and computes the current code, remaining-time progress and urgency state from the wall
 * clock and the OTP period. It also copies a picked image into the entry's avatar file and
 * remembers its Uri.
 */
package com.zalvono.securesignin.ui.otp

import android.content.Context
import android.net.Uri

import androidx.core.net.toFile

import com.zalvono.securesignin.R
import com.zalvono.securesignin.otp.Brands
import com.zalvono.securesignin.otp.OtpData

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class OtpItem(
    val otpData: OtpData,
    var isOtpHide: Boolean = false,
) {
    class Cache(
        val start: Long = 0, // milliseconds
        val end: Long = 0, // milliseconds
        val code: String = ""
    ) {
        /**
         * Returns the elapsed fraction of the window, e.g. start 90000, end 120000, cur 105000
         * gives 0.5.
         */
        fun getProgress(cur: Long): Float {
            return ((cur - start) / (1f * (end - start)))
        }
    }

    val itemId: Long
        get() = otpData.hashCode().toLong()

    /**
     * Lazy, so it is computed once per item; an issuer lookup that throws falls back to the
     * DEFAULT glyph.
     */
    val brand: String by lazy {
        try {
            Brands.valueOfIssuer(otpData.issuer).char
        } catch (e: Exception) {
            Brands.DEFAULT.char
        }
    }

    val serviceIcon: Int by lazy {
        // A drawable is used only when there is no glyph; it becomes ic_unknown_service when the
        // lookup throws or yields null.
        if (brand.isNotEmpty()) {
            R.color.transparent
        } else {
            runCatching {
                Brands.valueOfIssuer(otpData.issuer).drawableRes
            }.getOrNull() ?: R.drawable.ic_unknown_service
        }
    }

    val backgroundColor: Int by lazy {
        try {
            Brands.valueOfIssuer(otpData.issuer).color
        } catch (e: Exception) {
            Brands.DEFAULT.color
        }
    }

    val hasAvatar: Boolean
        get() = !otpData.avatarFileName.isNullOrEmpty()

    private var cache: Cache? = null
    private var avatarUriCache: Uri? = null

    fun setAvatar(context: Context, uri: Uri?) {
        if (uri == null) {
            avatarUriCache = null
            otpData.avatarFileName = null
            otpData.updateAvatarModifiedTime()

            getAvatarFile(context)?.delete()
            return
        }

        // toFile accepts only file-scheme Uris and throws IllegalArgumentException for others.
        val tmpFile = uri.toFile()
        val avatarFile = otpData.createAvatarFile()
        // overwrite = true replaces any earlier avatar; the temporary source is deleted only after
        // the copy succeeds.
        tmpFile.copyTo(avatarFile, overwrite = true)
        tmpFile.delete()
        avatarUriCache = Uri.fromFile(avatarFile)
        otpData.avatarFileName = avatarFile.name
        otpData.updateAvatarModifiedTime()
    }

    fun getAvatar(context: Context): Uri? {
        if (avatarUriCache != null) {
            return avatarUriCache
        }

        // Later calls return the remembered Uri without touching the file system, until setAvatar
        // replaces or clears it.
        avatarUriCache = getAvatarFile(context)?.let { Uri.fromFile(it) }
        return avatarUriCache
    }

    private fun getAvatarFile(context: Context): File? {
        return otpData.getAvatarFile(context)
    }

    private fun getCache(cur: Long): Cache {
        val tmpCache = cache
        // Both bounds are strict, so a time exactly on a window boundary builds a new Cache.
        if (tmpCache != null && cur > tmpCache.start && cur < tmpCache.end) {
            return tmpCache
        }

        val code = otpData.generateCode()
        val period = otpData.period
        // Integer division aligns the window to the period, e.g. period 30 and cur 95000 give
        // window 3, start 90000 and end 120000.
        val window = cur / 1000 / period
        val start = window * period * 1000L
        val end = (window + 1) * period * 1000L

        return Cache(start, end, decorateCode(code))
    }

    private fun decorateCode(code: String): String {
        // Codes of up to three digits stay unchanged; 6 digits split after three ("123456" to "123
        // 456") and 8 after four; any other length throws.
        if (code.length <= 3) {
            return code
        }
        val pos = when (code.length) {
            6 -> 3
            8 -> 4
            else -> throw Exception("Not supported digit numbers ${code.length}")
        }
        return StringBuffer(code).insert(pos, ' ').toString()
    }

    val customizedName: String
        get() = if (otpData.name.isEmpty()) otpData.issuer else otpData.name // display name

    val code: String
        get() = getCache(System.currentTimeMillis()).code

    val progress: Int
        get() {
            val cur = System.currentTimeMillis()
            val percent = getCache(cur).getProgress(cur)
            // Converts the elapsed fraction to remaining time in hundredths of a percent, e.g. 0.5
            // elapsed gives 5000.
            return 10000 - (percent * 10000).toInt()
        }

    val state: Int
        get() {
            val cur = System.currentTimeMillis()
            val diff = getCache(cur).end - cur
            return when {
                // Remaining time picks the state, e.g. 4000 ms gives 2, 7000 ms gives 1 and 20000
                // ms gives 0.
                diff < 5000 -> 2
                diff < 10000 -> 1
                else -> 0
            }
        }

    val modifiedTime: String
        get() {
            // A new formatter is created on each read, using the default locale.
            val df = SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.getDefault())
            val date = Date(otpData.modifiedTime)

            return df.format(date)
        }

    override fun toString(): String {
        return otpData.toString()
    }
}
