/*
 * Maps API names to ApiVo entries, seeded with "SYNO.API.Info" at query.cgi; putAll replaces the
 * contents and re-seeds that entry.
 */
package com.zalvono.securesignin.core.webapi

import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import java.io.IOException

class WebApiInfo {

    val map: MutableMap<String, ApiVo> by lazy {
        mutableMapOf<String, ApiVo>().apply {
            // pre-define the entry point of query.cgi
            put("SYNO.API.Info", ApiVo(1, 1, "query.cgi"))
        }
    }

    @Throws(IOException::class)
    operator fun get(name: String): ApiVo {
        return map[name] ?: throw IOException("Unsupported API: $name")
    }

    fun has(name: String): Boolean = map.containsKey(name)
    /**
     * Clearing drops names missing from newMap; the seed goes in first, so newMap can override it.
     */
    fun putAll(newMap: Map<String, ApiVo>) {
        map.clear()
        map["SYNO.API.Info"] = ApiVo(1, 1, "query.cgi")
        try {
            map.putAll(newMap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unknown names make get throw, so they yield false; maxVersion 2 with version 3 also gives
     * false.
     */
    fun support(name: String, version: Int): Boolean {
        return try {
            get(name).maxVersion >= version
        } catch (e: Exception) {
            false
        }
    }

    companion object {
        private const val PREF_NAME = "webapi_pref"
        private const val WEBAPI_DATA = "webapi_data"
    }
}
