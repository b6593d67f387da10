/*
 * Builds two Auth web API requests through the connection manager and returns them as deferred
 * responses without awaiting them. Logout goes through the generic request service. The code
 * exchange posts a CodeExchange body to the path stored for SYNO.API.Auth.Code. Its response data
 * maps to CodeAuth, which holds the authenticator ID, account, token and sid.
 */
package com.zalvono.securesignin.login

import com.zalvono.securesignin.core.webapi.ConnectionManager
import com.google.gson.annotations.SerializedName
import com.zalvono.sylibx.webapi.retrofitConverter.ApiName
import com.zalvono.sylibx.webapi.retrofitConverter.Method
import com.zalvono.sylibx.webapi.retrofitConverter.NoDoubleQuoteParam
import com.zalvono.sylibx.webapi.retrofitConverter.Version
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

object AuthWebApi {
    private const val API_NAME = "SYNO.API.Auth"
    private const val API_METHOD_LOGOUT = "logout"
    fun logOutAsync(connectionManager: ConnectionManager): Deferred<BaseVo<Void?>> {
        // Sends SYNO.API.Auth logout at version 1 with no extra parameters. The path is looked up
        // by API name from the connection manager.
        return connectionManager.webApiService.genericRequestAsync(connectionManager.getPath(API_NAME), API_NAME, API_METHOD_LOGOUT, 1)
    }

    const val CODE_API_NAME = "SYNO.API.Auth.Code"

    /** Trades a one-time code from the authorize page for the authenticator's credential and a session. */
    fun exchangeCodeAsync(connectionManager: ConnectionManager, code: String, redirectUri: String, clientId: String): Deferred<CodeAuthVo> =
        connectionManager.createApiService(CodeAuthServices::class.java)
            .exchangeAsync(connectionManager.getPath(CODE_API_NAME), CodeExchange(code, redirectUri, clientId))

    private interface CodeAuthServices {
        @POST("webapi/{path}")
        fun exchangeAsync(@Path("path") path: String, @Body body: CodeExchange): Deferred<CodeAuthVo>
    }

    /**
     * The code, redirect URI and client ID are all sent without double quotes, and the last two
     * are named redirect_uri and client_id. api, method and version are fixed to
     * SYNO.API.Auth.Code, exchange and 1.
     */
    class CodeExchange(
        @field:NoDoubleQuoteParam val code: String,
        @field:NoDoubleQuoteParam @SerializedName("redirect_uri") val redirectUri: String,
        @field:NoDoubleQuoteParam @SerializedName("client_id") val clientId: String
    ) {
        @field:ApiName val api: String = CODE_API_NAME
        @field:Method val method: String = "exchange"
        @field:Version val version: Int = 1
    }

    /**
     * Response data: authenticator_id fills authenticatorId, and the other fields keep their JSON
     * names.
     */
    class CodeAuth(
        @SerializedName("authenticator_id") val authenticatorId: String,
        val account: String,
        val token: String,
        val sid: String
    )

    class CodeAuthVo : BaseVo<CodeAuth>()
}
