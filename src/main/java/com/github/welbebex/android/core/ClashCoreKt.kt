/*
 * Filters DNS server lists, decides whether a health check can be reused, spots non-VPN internet
 * networks and tracks proxy-group health results as they arrive. It also detects controller-port
 * bind failures and waits for asset extraction and configuration loads under timeouts. The waiting
 * helpers rethrow coroutine cancellation unchanged. All other errors pass through
 * wrapClashFailure, so callers only ever see ClashException.
 */
@file:JvmName("ClashCoreKt")

package com.github.welbebex.android.core

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import com.github.kr328.clash.core.bridge.ClashException
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.welbebex.android.data.parseIpv6LiteralBytes

import java.util.concurrent.CancellationException

import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull

private const val TUN_PORTAL = "172.19.0.2"

private const val TUN_ADDRESS = "172.19.0.1"

private const val TUN_IPV6_ADDRESS_LITERAL = "fdfe:dcba:9876::1"

private const val TUN_IPV6_PORTAL_LITERAL = "fdfe:dcba:9876::2"

val TUN_IPV6_ADDRESS_BYTES = parseIpv6LiteralBytes(TUN_IPV6_ADDRESS_LITERAL)

val TUN_IPV6_PORTAL_BYTES = parseIpv6LiteralBytes(TUN_IPV6_PORTAL_LITERAL)

const val DEFAULT_DNS_SERVER = "223.5.5.5,119.29.29.29"

val BIND_FAILURE_TOKENS = listOf("address already in use", "eaddrinuse", "bind:", "external-controller")

fun selectDnsServerString(
    preference: String?,
    existingDns: List<String>,
): String {
    // Drop empty entries and the TUN's own addresses, then remove duplicates.
    val bootstrap =
        existingDns
            .map { it.trim() }
            .filter { value ->
                value.isNotEmpty() &&
                    value != TUN_PORTAL &&
                    value != TUN_ADDRESS &&
                    !(
                        value.contains(':') &&
                            (
                                parseIpv6LiteralBytes(value)?.let {
                                    // IPv6 values are compared by parsed bytes, so differently
                                    // written forms of the TUN addresses also match. The literal
                                    // comparison still catches them if parsing returns null.
                                    it.contentEquals(TUN_IPV6_PORTAL_BYTES) || it.contentEquals(TUN_IPV6_ADDRESS_BYTES)
                                } == true ||
                                    value.equals(TUN_IPV6_PORTAL_LITERAL, true) ||
                                    value.equals(TUN_IPV6_ADDRESS_LITERAL, true)
                            )
                    )
            }.distinct()

    if (bootstrap.isNotEmpty()) {
        return bootstrap.joinToString(",")
    }

    // A null or blank preference falls through to DEFAULT_DNS_SERVER.
    return preference?.takeIf { it.isNotBlank() } ?: DEFAULT_DNS_SERVER
}

fun isHealthCheckReusable(
    startedAtMs: Long,
    nowMs: Long,
    finished: Boolean,
): Boolean {
    // The result is reusable only when the elapsed time is from 0 to 15999 ms. A negative
    // difference, such as from a clock that moved backwards, forces a new check. For example,
    // checked at 1000 and now 17000 gives 16000, which is not reusable.
    return !finished && nowMs - startedAtMs in 0 until 16_000
}

fun isNonVpnInternetNetwork(
    connectivityManager: ConnectivityManager,
    network: Network,
): Boolean {
    // If the capability lookup throws or returns null, the network counts as not usable.
    val capabilities = runCatching { connectivityManager.getNetworkCapabilities(network) }.getOrNull() ?: return false
    val isVpnTransport = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    val hasInternetCap = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    return !isVpnTransport && hasInternetCap
}

suspend fun pollGroupHealthProgress(
    groupName: String,
    deferred: CompletableDeferred<String?>,
    expectedProxies: Map<String, Int>,
    reportedNames: MutableSet<String>,
    queryGroup: (String) -> ProxyGroup?,
    onUpdate: (proxyName: String, delayMs: Int) -> Unit,
) {
    // Polls every 200 ms until the load deferred completes, the coroutine is cancelled or every
    // listed proxy has been reported. reportedNames is owned by the caller, so names reported on
    // earlier rounds stay suppressed.
    while (currentCoroutineContext().isActive && !deferred.isCompleted) {
        delay(200.milliseconds)
        val currentGroup = queryGroup(groupName)
        val proxies = currentGroup?.proxies.orEmpty()

        for (proxy in proxies) {
            val delay = proxy.delay
            val name = proxy.name
            // Report each proxy once, and only when it has a valid delay that differs from the known one.
            if (delay in 1..65534 && expectedProxies[name] != delay && reportedNames.add(name)) {
                onUpdate(name, delay)
            }
        }

        // An empty or missing group never ends the loop here; only completion or cancellation
        // does.
        if (proxies.isNotEmpty() && reportedNames.size >= proxies.size) {
            return
        }
    }
}

/**
 * Walks at most 8 levels of the cause chain, so a cyclic chain cannot loop forever. It matches
 * lowercase messages against the lowercase tokens.
 */
fun isControllerPortBindFailure(throwable: Throwable?): Boolean {
    var current = throwable
    var depth = 0

    while (current != null && depth < 8) {
        val message = current.message?.lowercase()
        if (message != null) {
            for (token in BIND_FAILURE_TOKENS) {
                if (message.contains(token)) {
                    return true
                }
            }
        }

        current = current.cause
        depth++
    }

    return false
}

suspend fun awaitAssetsExtractionReady() {
    try {
        // withTimeoutOrNull yields null after 120 s, and that null becomes a ClashException.
        withTimeoutOrNull(120_000.milliseconds) {
            Clash.geoAssetsExtractionCheck(GEO_ASSETS_EXPECTED_ENTRY_COUNT)
        } ?: throw ClashException("Timed out waiting for the geo database assets to be extracted")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        throw wrapClashFailure("Failed to prepare the geo database assets", e)
    }
}

suspend fun awaitNativeLoadCompletion(
    source: String,
    loadDeferred: CompletableDeferred<String?>,
) {
    try {
        withTimeoutOrNull(20.seconds) {
            // The await value may be null, so the block returns true to tell success apart from a
            // timeout.
            loadDeferred.await()
            true
        } ?: throw ClashException("Timed out loading the configuration from $source")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        throw wrapClashFailure("Failed to load the configuration from $source", e)
    }
}

internal fun wrapClashFailure(
    message: String,
    throwable: Throwable,
): ClashException {
    // An existing ClashException is returned unchanged, so it is never wrapped twice. Otherwise,
    // for example, "Failed" with cause message "boom" becomes "Failed: boom", while a blank cause
    // message leaves just "Failed".
    return when (throwable) {
        is ClashException -> throwable
        else -> {
            val details = throwable.message?.takeIf { it.isNotBlank() }
            val merged = if (details == null) message else "$message: $details"
            ClashException(merged, throwable)
        }
    }
}

suspend fun awaitPreviousLoadDeferred(previousLoad: Deferred<Unit>) {
    try {
        // Only cancellation of the caller escapes.
        previousLoad.await()
    } catch (e: CancellationException) {
        if (!currentCoroutineContext().isActive) throw e
    } catch (_: Throwable) {
        // Only wait for the previous load to finish; its failure is ignored here.
    }
}
