/*
 * Builds one HTTP client and one Retrofit instance per DSM and hands out API services created from
 * them. Requests pass through the QuickConnect rewrite first and the session interceptor second,
 * so _sid is added to the already rewritten URL. Replies are converted by WebApiConverterFactory
 * and returned as coroutine Deferreds. Callers check each BaseVo reply with validate, which turns
 * a failed reply into AppWebApiException.
 */
package com.zalvono.securesignin.core.webapi

import android.content.Context
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.zalvono.sylib.sycertificatemanager.util.CertificateUtil
import com.zalvono.sylibx.webapi.retrofitConverter.WebApiConverterFactory
import com.zalvono.sylibx.webapi.vo.BaseVo
import java.io.IOException
import javax.net.ssl.SSLContext
import kotlinx.coroutines.Deferred
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Web API access to one DSM at baseUrl. TLS trusts the system's certificates plus the ones the
 * user trusted; QuickConnect IDs are resolved by AuthRelayInterceptor; a non-empty sid is sent
 * as the session of every request.
 */
class ConnectionManager @JvmOverloads constructor(
    context: Context,
    val baseUrl: HttpUrl,
    private val sid: String = ""
) {
    val webApiInfo = WebApiInfo()

    private val client: OkHttpClient = run {
        val trustManager = CertificateUtil.createTrustManager(context)
        // The same trust manager is handed to OkHttp next to the socket factory, so both check
        // certificates the same way.
        val sslContext = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }
        OkHttpClient.Builder()
            .sslSocketFactory(sslContext.socketFactory, trustManager)
            .addInterceptor(AuthRelayInterceptor)
            .addInterceptor { chain ->
                val request = chain.request()
                // An empty sid adds nothing. Otherwise _sid is appended to the URL query, e.g.
                // .../webapi/entry.cgi?_sid=abc, even on form POSTs.
                if (sid.isEmpty()) chain.proceed(request)
                else chain.proceed(request.newBuilder()
                    .url(request.url().newBuilder().addQueryParameter("_sid", sid).build()).build())
            }
            .build()
    }

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(WebApiConverterFactory())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()

    /**
     * Created on first access and reused afterwards.
     */
    val webApiService: WebApiService by lazy { createApiService(WebApiService::class.java) }

    /**
     * Any further service interface shares the client, the interceptors and the converters above.
     */
    fun <T> createApiService(service: Class<T>): T = retrofit.create(service)

    /**
     * Reads the path field of the webApiInfo entry for apiName.
     */
    @Throws(IOException::class)
    fun getPath(apiName: String): String = webApiInfo[apiName].path

    @Throws(AppWebApiException::class)
    fun validate(vo: BaseVo<*>?) {
        // A null reply and a success of false or null all fail. The reply's error code is kept, or
        // 100 when there is none. For example, success false with code 105 yields the
        // no-permission message through AppWebApiErrorCode.
        if (vo?.success != true) {
            throw AppWebApiException(vo?.error?.code ?: AppWebApiErrorCode.WEBAPI_ERR_UNKNOWN.code)
        }
    }

    /**
     * Its reply data is typed Void?, so the reply is useful only for its success and error fields.
     */
    interface WebApiService {
        @FormUrlEncoded
        @POST("webapi/{path}")
        fun genericRequestAsync(
            @Path("path") path: String,
            @Field("api") api: String,
            @Field("method") method: String,
            @Field("version") version: Int
        ): Deferred<BaseVo<Void?>>
    }
}
