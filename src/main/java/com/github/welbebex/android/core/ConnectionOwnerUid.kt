/*
 * Names the app that owns a connection, for the core's TUN callback: the addresses come as
 * "ip:port" ("[v6]:port" for IPv6) and the answer is a UID, or -1 when Android cannot tell.
 */
package com.github.welbebex.android.core

import android.net.ConnectivityManager
import android.os.Build
import java.net.InetAddress
import java.net.InetSocketAddress

/** [protocol] is an IPPROTO_* number (6 TCP, 17 UDP); needs Android 10 (API 29) or later. */
fun ConnectivityManager.resolveConnectionOwnerUid(protocol: Int, source: String, destination: String): Int {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return -1
    val local = parseEndpoint(source) ?: return -1
    val remote = parseEndpoint(destination) ?: return -1
    return runCatching { getConnectionOwnerUid(protocol, local, remote) }.getOrDefault(-1)
}

private fun parseEndpoint(text: String): InetSocketAddress? {
    val host = text.substringBeforeLast(':').removePrefix("[").removeSuffix("]")
    val port = text.substringAfterLast(':').toIntOrNull() ?: return null
    // Only literal addresses are accepted, so no name is ever looked up here.
    if (host.isEmpty() || !(host.contains(':') || host.all { it.isDigit() || it == '.' })) return null
    return runCatching { InetSocketAddress(InetAddress.getByName(host), port) }.getOrNull()
}
