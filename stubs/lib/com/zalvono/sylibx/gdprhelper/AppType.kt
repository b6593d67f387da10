// Stand-in for the maker's GDPR helper library (not served): the app type it is set up with.
package com.zalvono.sylibx.gdprhelper

class AppType private constructor(val region: String, val nameResourceId: Int) {
    companion object {
        fun global(nameResourceId: Int) = AppType("global", nameResourceId)
    }
}
