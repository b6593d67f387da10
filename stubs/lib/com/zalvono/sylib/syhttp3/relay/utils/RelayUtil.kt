// Stand-in for the maker's relay helpers.
package com.zalvono.sylib.syhttp3.relay.utils

object RelayUtil {
    private val ID = Regex("^[a-zA-Z][a-zA-Z0-9-]*$")

    /** A QuickConnect ID is a single label (no dot, port or scheme) other than "localhost". */
    @JvmStatic
    fun isQuickConnectId(address: String?): Boolean =
        address != null && ID.matches(address) && !address.equals("localhost", true)
}
