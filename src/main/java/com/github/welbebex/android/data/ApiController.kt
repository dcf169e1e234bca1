/*
 * Allocates and verifies the loopback port and Bearer secret for a welbebex external controller.
 * acquireFreshPort tests ports by binding a throwaway ServerSocket, then publishes the port and
 * secret together. reacquire clears that snapshot and picks a port other than the previous one.
 * isOwnControllerListening calls /version with the secret to confirm that whatever answers on a
 * port accepts this secret and reports a version.
 */
package com.github.welbebex.android.data

import java.io.IOException
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * welbebex external-controller credentials: a port on 127.0.0.1 and a random
 * Bearer secret.
 *
 * `state` is ONE volatile field holding the whole ControllerState snapshot,
 * so port and secret are always read together and never torn.
 */
object ApiController {
    data class ControllerState(val port: Int, val secret: String)

    @Volatile internal var state: ControllerState? = null

    /**
     * False until the first successful acquire, and again from the moment reacquire clears state
     * until a new port is found.
     */
    fun isReady(): Boolean = state != null

    /** Acquire a fresh controller port and secret.  Takes the first free port
     * in 9090..9199 other than [excludePort], falling back to an ephemeral
     * port chosen by the system.
     * @return false if no port could be found */
    fun acquireFreshPort(excludePort: Int): Boolean {
        // Scan the fixed range in order; only if it is exhausted let the
        // system pick an ephemeral loopback port.
        val port = run {
            val candidates = (9090 until 9200)
            // Ports are tried in ascending order: if excludePort is 9090, 9091 is the first
            // candidate.
            candidates.firstOrNull { it != excludePort && isPortFree(it) }
                ?: try {
                    java.net.ServerSocket().use {
                        it.reuseAddress = false
                        it.bind(
                            java.net.InetSocketAddress(
                                java.net.InetAddress.getByName("127.0.0.1"),
                                0,
                            ),
                            1,
                        )
                        // Port 0 makes the system assign a port, and localPort is read before use
                        // closes the socket.
                        it.localPort.takeIf { port -> port > 0 }
                    }
                } catch (e: IOException) {
                    null
                }
        } ?: return false
        // A UUID without its four dashes gives a 32-character hex secret.
        val secret = UUID.randomUUID().toString().replace("-", "")
        state = ControllerState(port, secret)
        return true
    }

    /**
     * use closes the socket again, so a true result only means the port was free at the moment of
     * the check.
     */
    fun isPortFree(port: Int): Boolean =
        try {
            java.net.ServerSocket().use {
                it.reuseAddress = false
                it.bind(
                    java.net.InetSocketAddress(
                        java.net.InetAddress.getByName("127.0.0.1"),
                        port,
                    ),
                    1,
                )
            }
            true
        } catch (e: IOException) {
            false
        }

    /** @return true iff the port was re-acquired cleanly */
    @Synchronized
    fun reacquire(): Boolean {
        // With no previous state, -1 lies outside 9090..9199 and excludes nothing.
        val excluded = state?.port ?: -1
        // Clearing first means that if no port is found, state stays null.
        state = null
        return acquireFreshPort(excluded)
    }

    /**
     * Built once on first use, so a dead or hung port fails within 1.2 seconds at most.
     */
    private val probeClient by lazy {
        NetworkClients.baseClient.newBuilder()
            .connectTimeout(500, java.util.concurrent.TimeUnit.MILLISECONDS)
            .readTimeout(800, java.util.concurrent.TimeUnit.MILLISECONDS)
            .callTimeout(1200, java.util.concurrent.TimeUnit.MILLISECONDS)
            .build()
    }

    fun isOwnControllerListening(port: Int, secret: String): Boolean {
        // Rejects bad input up front, because HttpUrl.Builder.port throws on a port outside
        // 1..65535.
        if (port !in 1..65535 || secret.isEmpty()) return false
        val url = okhttp3.HttpUrl.Builder()
            .scheme("http")
            .host("127.0.0.1")
            .port(port)
            .addPathSegment("version")
            .build()
        val request = okhttp3.Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $secret")
            .build()
        return try {
            probeClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return false
                val body = ConfigManager.readBodyCapped(
                    response,
                    maxBytes = 64L * 1024L,
                    emptyMessage = "Empty version response",
                )
                (Json.parseToJsonElement(body) as? JsonObject)?.containsKey("version") == true
            }
        } catch (e: Exception) {
            // Connection refusal, timeouts, oversized or empty bodies and malformed JSON all map
            // to false.
            false
        }
    }
}
