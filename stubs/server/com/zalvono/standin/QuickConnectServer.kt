// Stand-in for the QuickConnect server (test scope): resolves registered IDs to addresses on this machine.
package com.zalvono.standin

import com.google.gson.Gson
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** GET /resolve?id=ID -> {"success":true,"data":{"host","port","type"}}; type 2 is a LAN connection. */
class QuickConnectServer {
    private val ids = ConcurrentHashMap<String, HttpUrl>()
    private val server = MockWebServer()

    fun register(id: String, dsmUrl: HttpUrl) {
        ids[id.lowercase()] = dsmUrl
    }

    val url: HttpUrl get() = server.url("/")

    fun start(): QuickConnectServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val target = request.requestUrl.queryParameter("id")?.let { ids[it.lowercase()] }
                val body = if (target == null) mapOf("success" to false)
                    else mapOf("success" to true, "data" to mapOf("host" to target.host(), "port" to target.port(), "type" to 2))
                return MockResponse().setHeader("Content-Type", "application/json").setBody(Gson().toJson(body))
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    fun stop() = server.shutdown()
}
