/*
 * Finds which base URL of a server answers the API info query by probing candidate URLs in
 * parallel and returning the first one that validates. Given an address, it builds candidates on
 * ports 5000/5001 and, when needed, on 80/443. Each probe runs as a QueryCallable on a fixed pool
 * with one thread per URL, and results are collected through a completion service. The pool is
 * kept in a shared field, so cancelTest or a newer round can stop probes still running. When no
 * probe succeeds, the highest-priority error recorded is thrown.
 */
package com.zalvono.securesignin.login

import android.content.Context
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.securesignin.core.webapi.ConnectionManager
import com.zalvono.sylib.data.SynoURL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import java.io.IOException
import java.net.URL
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.CompletionService
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

object QueryAllUtil {
    @Throws(IOException::class, AppWebApiException::class)
    suspend fun testPortAndQueryAll(context: Context, address: String, isHttps: Boolean): HttpUrl {
        return testPortAndQueryAll(context, getPossibleUrlList(address, isHttps))
    }

    @Throws(IOException::class, AppWebApiException::class)
    suspend fun testPortAndQueryAll(context: Context, urls: List<URL>): HttpUrl = withContext(Dispatchers.IO) {
        var result: HttpUrl? = null
        // Uses one thread per URL so all probes start at once. An empty list throws
        // IllegalArgumentException here, because a fixed pool needs a positive size.
        val executor = Executors.newFixedThreadPool(urls.size)
        val completionService: CompletionService<HttpUrl> = ExecutorCompletionService(executor)
        // Stops any previous round's probes before this round's pool becomes the shared one.
        cancelTest()
        this@QueryAllUtil.executor = executor
        var webapiException: AppWebApiException? = null
        var sslException: IOException? = null
        var exception: Exception? = null
        try {
            var futureNum = 0
            for (url in urls) {
                // URLs OkHttp cannot convert are skipped, so futureNum can be smaller than
                // urls.size.
                val httpUrl = HttpUrl.get(url) ?: continue
                val connectionManager = ConnectionManager(context, httpUrl, "")
                completionService.submit(QueryCallable(connectionManager, httpUrl))
                ++futureNum
            }
            // TODO only cancel other threads when result != null instead of cancel all after first
            // return
            for (i in 0 until futureNum) {
                val future: Future<HttpUrl>?
                try {
                    // The first wait has no limit, and each later wait gives up after 10 seconds
                    // with null, which just moves on to the next iteration. For example, with two
                    // URLs, if the first probe to finish fails, the second is awaited for up to 10
                    // seconds.
                    future = if (i == 0) completionService.take() else completionService.poll(10, TimeUnit.SECONDS)
                    if (future != null) {
                        // A probe that threw surfaces here as an ExecutionException that wraps the
                        // callable's exception.
                        result = future.get()
                        if (result != null) {
                            break
                        }
                    }
                } catch (e: Exception) {
                    // Errors are ranked by priority. AppWebApiException comes first. Next come SSL
                    // handshake or peer-verification failures, which replace any earlier plain
                    // IOException. Then comes the first other IOException, and last anything else.
                    when (e) {
                        is AppWebApiException -> {
                            webapiException = e
                        }
                        is InterruptedException, is ExecutionException -> {
                            val cause = e.cause
                            if (cause is AppWebApiException) {
                                webapiException = cause
                            } else if (cause is IOException) {
                                if (cause is SSLHandshakeException || cause is SSLPeerUnverifiedException) {
                                    sslException = cause
                                } else {
                                    if (sslException == null) {
                                        sslException = cause
                                    }
                                }
                            } else {
                                if (cause == null || cause is InterruptedException) {
                                    exception = cause as InterruptedException?
                                } else {
                                    e.printStackTrace()
                                    exception = e
                                }
                            }
                        }
                        else -> {
                            e.printStackTrace()
                            exception = e
                        }
                    }
                }
            }
        } finally {
            // shutdownNow() interrupts this round's probes still running, also when this block exits
            // by exception or cancellation. A newer round's executor is left running.
            if (this@QueryAllUtil.executor === executor) cancelTest() else executor.shutdownNow()
        }
        // A found URL is returned even if other probes failed.
        if (result != null) {
            return@withContext result
        }
        if (webapiException != null) {
            throw webapiException

        }
        if (sslException != null) {
            throw sslException
        }
        if (exception != null) {
            throw exception
        }
        // Reached when nothing succeeded and nothing was recorded, for example when every later
        // wait timed out or no URL could be converted.
        throw RuntimeException("no result")
    }

    /**
     * A second candidate on 80/443 is added only when the 5000/5001 attempt gave null or reported
     * isUseDefaultPort, and only if its port differs from the first one's. The list therefore
     * holds zero, one or two URLs.
     */
    private fun getPossibleUrlList(userInputAddress: String, isHttps: Boolean): List<URL> {
        // try ports 5000/5001 first, then 80/443 if the default port was used
        val urls: MutableList<URL> = ArrayList()
        val dsmPortResult = SynoURL.composeValidURL(userInputAddress, isHttps, 5000, 5001)
        if (dsmPortResult != null) {
            urls.add(dsmPortResult.url)
        }
        if (dsmPortResult == null || dsmPortResult.isUseDefaultPort) {
            val webPortResult = SynoURL.composeValidURL(userInputAddress, isHttps, 80, 443)
            if (webPortResult != null && (dsmPortResult == null || dsmPortResult.port != webPortResult.port)) {
                urls.add(webPortResult.url)
            }
        }
        return urls
    }

    /**
     * Runs one probe on a pool thread. It blocks on the API info query, validates the response and
     * returns the URL it was built for. The completion service therefore yields that URL on
     * success, or an ExecutionException for any thrown error.
     */
    internal class QueryCallable(
            private val connectionManager: ConnectionManager,
            private val baseUrl: HttpUrl) : Callable<HttpUrl> {
        override fun call(): HttpUrl = runBlocking {
            val response = ApiInfoWebApi.queryAsync(connectionManager).await()
            connectionManager.validate(response)
            baseUrl
        }
    }

    /**
     * Interrupts the probes of the pool held in the shared field and clears the field.
     */
    fun cancelTest() {
        executor?.shutdownNow()
        executor = null
    }

    /**
     * Holds only the latest round's pool. A round compares it with its own pool in finally to
     * decide whether to clear it.
     */
    private var executor: ExecutorService? = null
}
