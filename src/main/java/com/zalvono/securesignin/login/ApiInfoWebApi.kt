/*
 * Asks the server for its API list with a SYNO.API.Info query and merges the returned map of API
 * name to ApiVo into the connection manager's webApiInfo. queryAsync only builds the deferred
 * request. updateWebApiInfo awaits it, validates it and then writes the data, so later path
 * lookups by API name see the new entries.
 */
package com.zalvono.securesignin.login

import com.zalvono.securesignin.core.webapi.ConnectionManager
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.webapi.retrofitConverter.ApiName
import com.zalvono.sylibx.webapi.retrofitConverter.Method
import com.zalvono.sylibx.webapi.retrofitConverter.NoDoubleQuoteParam
import com.zalvono.sylibx.webapi.retrofitConverter.Version
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

object ApiInfoWebApi {
    fun queryAsync(connectionManager: ConnectionManager): Deferred<ApiInfoVo> {
        val services = connectionManager.createApiService(ApiInfoServices::class.java)
        // The request path comes from the entry already stored for SYNO.API.Info, so that entry
        // must exist before this query can be sent.
        val path: String = connectionManager.webApiInfo["SYNO.API.Info"].path
        return services.queryAsync(path)
    }

    /** Queries the DSM's API list into the connection manager's webApiInfo. */
    suspend fun updateWebApiInfo(connectionManager: ConnectionManager) {
        val apiInfo = queryAsync(connectionManager).await()
        // validate runs before putAll, so webApiInfo is changed only when validation returns
        // normally.
        connectionManager.validate(apiInfo)
        connectionManager.webApiInfo.putAll(apiInfo.data!!)
    }

    private interface ApiInfoServices {
        @POST("webapi/{path}")
        fun queryAsync(@Path("path") path: String, @Body body: ApiInfo = ApiInfo()): Deferred<ApiInfoVo>
    }

    /**
     * Request body: the converter annotations mark which field is the API name, method and
     * version, and the query value all is sent without double quotes.
     */
    class ApiInfo {
        @field:ApiName val api: String = "SYNO.API.Info"
        @field:Method val method: String = "query"
        @field:Version val version: Int = 1
        @field:NoDoubleQuoteParam val query: String = "all"
    }

    class ApiInfoVo : BaseVo<HashMap<String, ApiVo>>()
}
