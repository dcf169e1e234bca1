/*
 * Stand-in for the native proxy core's TUN callback (the real core is a native library that no
 * registry serves). Handed to Bridge.nativeStartTun: the core asks it to protect each outgoing
 * socket from the VPN (markSocket) and to name the app that owns a connection (querySocketUid,
 * addresses as "ip:port").
 */
package com.github.kr328.clash.core.bridge

interface TunInterface {
    fun markSocket(fd: Int)

    fun querySocketUid(protocol: Int, source: String, destination: String): Int
}
