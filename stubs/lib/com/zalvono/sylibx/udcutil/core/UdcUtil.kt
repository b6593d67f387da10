// Stand-in for the maker's usage-data-collection library (not served): the product type it reports.
package com.zalvono.sylibx.udcutil.core

object UdcUtil {
    /** nameResourceId 0: this build names no product resource. */
    enum class Type(val nameResourceId: Int) { SECURE_SIGNIN(0) }

    fun getType(): Type = Type.SECURE_SIGNIN
}
