// Stand-in for the maker's URL helper: builds the URL to try for an address the user typed.
package com.zalvono.sylib.data

import java.net.URL

class SynoURL(val url: URL, val isUseDefaultPort: Boolean) {
    val port: Int get() = url.port

    companion object {
        /** "host", "host:port" or "https://host[:port]"; without a port the default for the scheme is used. */
        @JvmStatic
        fun composeValidURL(address: String, isHttps: Boolean, httpPort: Int, httpsPort: Int): SynoURL? {
            var rest = address.trim()
            var https = isHttps
            Regex("^(https?)://", RegexOption.IGNORE_CASE).find(rest)?.let {
                https = it.groupValues[1].equals("https", true)
                rest = rest.substring(it.value.length)
            }
            val hostPort = rest.substringBefore('/')
            val portStart = hostPort.lastIndexOf(':').takeIf { it > hostPort.lastIndexOf(']') } ?: -1
            val host = if (portStart >= 0) hostPort.substring(0, portStart) else hostPort
            if (host.isEmpty()) return null
            val port = if (portStart >= 0) hostPort.substring(portStart + 1).toIntOrNull() ?: return null
                else if (https) httpsPort else httpPort
            return try {
                SynoURL(URL(if (https) "https" else "http", host, port, "/"), portStart < 0)
            } catch (e: Exception) {
                null
            }
        }
    }
}
