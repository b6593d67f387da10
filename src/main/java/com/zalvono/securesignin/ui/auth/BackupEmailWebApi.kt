package com.zalvono.securesignin.ui.auth

import com.zalvono.securesignin.core.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.retrofitConverter.ApiName
import com.zalvono.sylibx.webapi.retrofitConverter.Method
import com.zalvono.sylibx.webapi.retrofitConverter.Version
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The DSM's rescue e-mail of the signed-in account: get it with its verify state, or set a new
 * one (an empty address clears it).
 */
object BackupEmailWebApi {
    const val API_NAME = "SYNO.API.Auth.RescueEmail"

    fun getAsync(connectionManager: ConnectionManager): Deferred<RescueEmailVo> =
        connectionManager.createApiService(Services::class.java)
            .getAsync(connectionManager.getPath(API_NAME), Request("get"))

    fun setAsync(connectionManager: ConnectionManager, email: String): Deferred<BaseVo<Void?>> =
        connectionManager.createApiService(Services::class.java)
            .setAsync(connectionManager.getPath(API_NAME), Request("set", email))

    private interface Services {
        @POST("webapi/{path}")
        fun getAsync(@Path("path") path: String, @Body body: Request): Deferred<RescueEmailVo>

        @POST("webapi/{path}")
        fun setAsync(@Path("path") path: String, @Body body: Request): Deferred<BaseVo<Void?>>
    }

    /** [email] is sent only with set. */
    class Request(@field:Method val method: String, val email: String? = null) {
        @field:ApiName val api: String = API_NAME
        @field:Version val version: Int = 1
    }

    /** editable is false when the account's e-mail is owned by a directory server. */
    data class RescueEmail(val email: String = "", val verified: Boolean = false, val editable: Boolean = true)

    class RescueEmailVo : BaseVo<RescueEmail>()
}
