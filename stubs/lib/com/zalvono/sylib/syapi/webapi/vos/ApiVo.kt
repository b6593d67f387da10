// Stand-in for the maker's web API descriptor: where an API lives and which versions it serves.
package com.zalvono.sylib.syapi.webapi.vos

data class ApiVo(val minVersion: Int, val maxVersion: Int, val path: String)
