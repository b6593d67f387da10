// Stand-in for the maker's relay error: a QuickConnect ID could not be resolved.
package com.zalvono.sylib.syhttp3.relay

import java.io.IOException

class RelayException(message: String, cause: Throwable? = null) : IOException(message, cause)
