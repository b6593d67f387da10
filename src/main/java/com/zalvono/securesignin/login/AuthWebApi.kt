package com.zalvono.securesignin.login

import com.zalvono.securesignin.core.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred

object AuthWebApi {
    private const val API_NAME = "SYNO.API.Auth"
    private const val API_METHOD_LOGOUT = "logout"
    /**
     * Sends SYNO.API.Auth logout, version 1, to the path looked up for that API; the reply carries
     * no data.
     */
    fun logOutAsync(connectionManager: ConnectionManager): Deferred<BaseVo<Void?>> {
        return connectionManager.webApiService.genericRequestAsync(connectionManager.getPath(API_NAME), API_NAME, API_METHOD_LOGOUT, 1)
    }
}
