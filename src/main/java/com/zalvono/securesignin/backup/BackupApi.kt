/*
 * Retrofit client for the backup server, used to read the backup's metadata, upload data and
 * delete the backup. Every request passes through an OkHttp interceptor that adds the stored
 * access token as a Bearer header and passes the response to AppTrueTime. service() rebuilds the
 * Retrofit service when the configured base URL changes and otherwise reuses the cached one.
 */
package com.zalvono.securesignin.backup

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.zalvono.securesignin.App
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.otp.OtpData
import kotlinx.coroutines.Deferred
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import java.text.DateFormat
import java.util.Date

/** The backup server (settings: RESOURCE_PROVIDER), called with the signed-in account's access token. */
object BackupApi {
    /**
     * Sent as the format of each upload.
     */
    const val FORMAT_VERSION = 1

    private interface Service {
        @GET("backup/meta")
        fun metaGet(): Deferred<BackupVo>

        @PUT("backup/data")
        fun dataPut(@Body body: BackupDataVo): Deferred<Unit>

        @DELETE("backup")
        fun delete(): Deferred<Unit>
    }

    /**
     * Without a stored access token the request is not sent and InvalidAccessTokenException is
     * thrown.
     */
    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        val token = OauthHelper.loadAuthState(App.applicationContext).accessToken
            ?: throw InvalidAccessTokenException("No access token.")
        chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
            .also { AppTrueTime.update(it) }
    }.build()

    /**
     * The base URL paired with the service built for it.
     */
    private var service: Pair<String, Service>? = null

    @Synchronized
    private fun service(): Service {
        val baseUrl = OauthHelper.loadConfig(App.applicationContext).RESOURCE_PROVIDER
        // When the RESOURCE_PROVIDER preference changes, the next call builds a new service; the
        // OkHttp client stays shared.
        service?.let { if (it.first == baseUrl) return it.second }
        return Retrofit.Builder().baseUrl(baseUrl).client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build().create(Service::class.java).also { service = baseUrl to it }
    }

    fun metaGetAsync(): Deferred<BackupVo> = service().metaGet()

    fun dataPutAsync(body: BackupDataVo): Deferred<Unit> = service().dataPut(body)

    fun deleteAsync(): Deferred<Unit> = service().delete()

    /** The remote backup's metadata: [meta] is the uploading device's [MetaData] as JSON. */
    data class BackupVo(
        val meta: String? = null,
        @SerializedName("created_at") val createdAt: Long = 0,
        @SerializedName("updated_at") val updatedAt: Long = 0
    ) {
        val createdAtTime: String
            get() = formatTime(createdAt)
        val updatedAtTime: String
            get() = formatTime(updatedAt)

        /** The uploading device, or null when there is no backup or its metadata is unreadable. */
        fun parseMetaData(): MetaData? = try {
            // A null or empty meta makes Gson return null, and metadata without a uuid is treated
            // as none too.
            Gson().fromJson(meta, MetaData::class.java)?.takeIf { it.uuid != null }
        } catch (e: JsonSyntaxException) {
            null
        }

        private fun formatTime(time: Long) =
            if (time > 0) DateFormat.getDateTimeInstance().format(Date(time)) else "-"
    }

    data class MetaData(val uuid: String? = null, val name: String? = null)

    data class BackupDataVo(val meta: String, val format: Int, val otp: List<OtpData>, val auth: List<AuthModel>)
}
