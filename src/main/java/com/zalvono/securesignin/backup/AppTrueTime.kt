package com.zalvono.securesignin.backup

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import kotlin.math.abs

/** The time on the backup server's clock, learned from the Date header of its answers. */
object AppTrueTime {
    /** The largest difference from the server's clock that backup accepts. */
    private const val MAX_DRIFT_MILLIS = 5 * 60 * 1000L

    @Volatile
    private var offsetMillis = 0L

    val trueTimeMillis: Long
        get() = System.currentTimeMillis() + offsetMillis

    /** True when the system clock is off from the server's by more than the allowed drift. */
    fun checkSystemTimeDrift(): Boolean = abs(offsetMillis) > MAX_DRIFT_MILLIS

    fun update(response: Response) {
        response.headers().getDate("Date")?.let { offsetMillis = it.time - System.currentTimeMillis() }
    }

    /** Reads the backup server's clock. Blocking: call it off the main thread. */
    fun sync(context: Context) {
        val request = Request.Builder().url(OauthHelper.loadConfig(context).RESOURCE_PROVIDER).head().build()
        OkHttpClient().newCall(request).execute().use { update(it) }
    }
}
