/*
 * Hashes strings, or objects serialized to JSON with Gson, with SHA-1 into lowercase hex. It also
 * derives a short backup id from a key.
 */
package com.zalvono.securesignin.backup

import com.google.gson.GsonBuilder
import java.security.MessageDigest

object HashUtil {
    private val gsonForHash by lazy {
        GsonBuilder().disableHtmlEscaping().create()
    }

    fun toJson(obj: Any): String = gsonForHash.toJson(obj)

    fun sha1Hash(obj: Any): String {
        return sha1Hash(gsonForHash.toJson(obj))!!
    }

    private fun toHex(bytes: ByteArray): String {
        // Unsigned bytes keep each value between 0 and 255, so -1 becomes "ff"; padding turns 10
        // into "0a".
        return bytes.asUByteArray().joinToString("") { it.toString(16).padStart(2, '0') }
    }

    fun sha1Hash(text: String): String?{
        try {
            val md = MessageDigest.getInstance("SHA-1")
            val bytes = md.digest(text.toByteArray())
            return toHex(bytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun evalBackupId(key : String?): String? {
        return if (key==null || key.isEmpty())
            null
        else
            sha1Hash(key)?.substring(0, 8)
    }
}
