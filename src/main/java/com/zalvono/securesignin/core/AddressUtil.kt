package com.zalvono.securesignin.core

import java.net.Inet6Address
import java.net.InetAddress
import okhttp3.HttpUrl

/** Checks on the DSM address the user types: host, host:port or http(s)://host[:port][/path]. */
object AddressUtil {
    private val IPV4 = Regex("^[0-9.]+$")

    private fun parse(address: String): HttpUrl? {
        val text = address.trim()
        return HttpUrl.parse(if (text.contains("://")) text else "https://$text")
    }

    /** A domain name, IP address or QuickConnect ID, with an optional port, over http or https. */
    fun isValidAddress(address: String): Boolean = parse(address)?.host()?.isNotEmpty() == true

    /** The host is an IPv4 or IPv6 address. */
    fun isIpAddress(address: String): Boolean =
        parse(address)?.host()?.let { it.contains(':') || IPV4.matches(it) } == true

    /** True for an IP address of a private network (10/8, 172.16/12, 192.168/16, fc00::/7). */
    fun isPrivateIp(address: String): Boolean {
        if (!isIpAddress(address)) return false
        val ip = try {
            InetAddress.getByName(parse(address)!!.host())
        } catch (e: Exception) {
            return false
        }
        return ip.isSiteLocalAddress || (ip is Inet6Address && (ip.address[0].toInt() and 0xfe) == 0xfc)
    }

    /** The address as stored: trimmed, lower case, without "https://" and trailing slashes. */
    fun unifyAddress(address: String?): String =
        (address ?: "").trim().replaceFirst(Regex("^https://", RegexOption.IGNORE_CASE), "").trimEnd('/').lowercase()
}
