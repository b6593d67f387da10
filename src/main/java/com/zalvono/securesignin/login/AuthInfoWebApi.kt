/*
 * Fetches the server's sign-in app info and rejects it when this app cannot be used with that
 * server. getInfoAsync builds a Retrofit service from the ConnectionManager and posts a fixed
 * request body to the path that manager returns for API_NAME; Gson parses the reply into
 * AuthInfoVo. check takes the parsed AuthInfo and throws one of two exceptions.
 */
package com.zalvono.securesignin.login

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import com.google.gson.annotations.SerializedName
import com.zalvono.securesignin.core.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.retrofitConverter.ApiName
import com.zalvono.sylibx.webapi.retrofitConverter.Method
import com.zalvono.sylibx.webapi.retrofitConverter.Version
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The DSM's sign-in service info: whether its package is enabled and the oldest app it accepts. */
object AuthInfoWebApi {
    const val API_NAME = "SYNO.API.Auth.AppInfo"

    class AppVersionNotSupportException : Exception("This app version is not supported by the DSM")
    class PkgNotEnableException : Exception("The sign-in package is not enabled on the DSM")

    fun getInfoAsync(connectionManager: ConnectionManager): Deferred<AuthInfoVo> =
        connectionManager.createApiService(AuthInfoServices::class.java)
            .getInfoAsync(connectionManager.getPath(API_NAME))

    @Throws(PkgNotEnableException::class, AppVersionNotSupportException::class)
    fun check(context: Context, info: AuthInfo) {
        /**
         * The package flag is tested first, so a disabled package reports PkgNotEnableException
         * even when the app is also too old.
         */
        if (!info.isPackageEnabled) throw PkgNotEnableException()
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        /**
         * getLongVersionCode joins versionCodeMajor and versionCode. For example, a version code
         * of 100 against a minAppVersion of 120 throws, while 120 passes.
         */
        if (PackageInfoCompat.getLongVersionCode(packageInfo) < info.minAppVersion) {
            throw AppVersionNotSupportException()
        }
    }

    private interface AuthInfoServices {
        @POST("webapi/{path}")
        fun getInfoAsync(@Path("path") path: String, @Body body: AuthInfoRequest = AuthInfoRequest()): Deferred<AuthInfoVo>
    }

    class AuthInfoRequest {
        @field:ApiName val api: String = API_NAME
        @field:Method val method: String = "get"
        @field:Version val version: Int = 1
    }

    class AuthInfo(
        @SerializedName("package_enabled") val isPackageEnabled: Boolean,
        @SerializedName("min_app_version") val minAppVersion: Long
    )

    class AuthInfoVo : BaseVo<AuthInfo>()
}
