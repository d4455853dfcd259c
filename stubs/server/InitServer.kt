// Stand-in for the app's own server: /api/init registers a device; /splash.png is the splash image.
package com.symerix.ccskewer.server

import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.util.UUID

class InitServer(serverUrl: String) {
    private val server = HttpServer.create(InetSocketAddress("localhost", URI(serverUrl).port), 0)
    private val tokens = HashMap<String, String>()

    init {
        server.createContext("/api/init") {
            val request = ObjectMapper().readTree(it.requestBody)
            val deviceId = request["deviceId"].asText()
            send(it, if (deviceId.isBlank()) {
                """{"result": {"code": 1, "message": "deviceId is required"}}"""
            } else {
                val token = tokens.getOrPut(deviceId) { UUID.randomUUID().toString() }
                """{"result": {"code": 0}, "data": {"token": "$token", "site": {"brandInfo": {""" +
                    """"splashImageUrl": "$serverUrl/splash.png", "landingUrl": "$serverUrl/event"}}}}"""
            }.toByteArray())
        }
        server.createContext("/splash.png") { send(it, File("stubs/server/splash.png").readBytes()) }
    }

    private fun send(exchange: HttpExchange, body: ByteArray) {
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}
