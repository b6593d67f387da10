package com.zalvono.securesignin

import android.content.Context
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.UnknownHostException

object NetworkExceptionUtil {
    /**
     * True when the server could not be reached at all (no route, unknown host, refused, timed
     * out), looking through the causes.
     */
    fun isNetworkUnreachableException(e: Throwable): Boolean =
        generateSequence(e) { it.cause }.any {
            it is ConnectException || it is NoRouteToHostException || it is UnknownHostException ||
                it is InterruptedIOException
        }

    fun getNetworkUnreachableExceptionMsg(context: Context, e: Throwable): String =
        context.getString(R.string.error_network_unreachable)
}
