/*
 * Hands out OkHttp clients derived from one lazily built shared client, so every caller reuses the
 * same connection pool and dispatcher. Each factory call copies that base through newBuilder(),
 * applies its own timeouts, attaches SSRF interception via withSsrfProtection and builds a new
 * view. The local-proxy variant sends traffic through an HTTP proxy on loopback and fixes the
 * connect timeout at 15 seconds.
 */
package com.github.welbebex.android.data

import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.OkHttpClient

/**
 * 集中管理 OkHttp 客户端工厂，所有调用点共享同一实例以复用 TCP 连接池。
 *
 * 各调用点需要不同的超时组合，但它们不应各自 build 一套 ConnectionPool
 * （那会导致 TCP 握手/TLS 握手被反复付费）。这里提供一个懒加载的共享基线
 * `baseClient`，调用方走 `baseClient.newBuilder()` 派生出针对业务场景调优的视图。
 *
 * 接口契约：
 *   - [baseClient] 是跨调用点共享的连接池/Dispatcher/DNS 缓存单一实例；所有派生必须走
 *     `newBuilder()`，绝不能去 build 第二套 ConnectionPool。
 *   - [directClient] 指定超时 + 经过 SSRF 拦截的直连视图。
 *   - [localProxyClient] 绑定 127.0.0.1 指定端口的 HTTP 代理视图。端口必须合法（1..65535），
 *     否则抛出 IllegalArgumentException。
 */
object NetworkClients {

    /** 共享基线：连接池、Dispatcher、DNS 缓存等静态资源均来自此实例 */
    val baseClient: OkHttpClient by lazy { OkHttpClient() }

    /** 通过 Welbebex 本地 HTTP 代理发出的客户端。
     *  参数由调用方透传。
     *  allowPrivate answers, per request and redirect, whether private hosts are allowed.
     */
    @Suppress("LongParameterList")
    fun localProxyClient(
        port: Int,
        readTimeoutSec: Long,
        callTimeoutSec: Long,
        allowPrivate: () -> Boolean,
    ): OkHttpClient {
        // Rejects the port before any builder work, so 0 or 65536 throws IllegalArgumentException,
        // while 1 and 65535 pass.
        require(port in 1..65535) { "Invalid local proxy port: $port" }
        // Unlike directClient, the caller cannot set the connect timeout here, and the SSRF setup
        // is given the system DNS lookup.
        return baseClient.newBuilder()
            .connectTimeout(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
            .readTimeout(readTimeoutSec, TimeUnit.SECONDS)
            .callTimeout(callTimeoutSec, TimeUnit.SECONDS)
            .proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", port)))
            // 通过系统 DNS 解析目标主机
            .withSsrfProtection(allowPrivate, false, false, Dns.SYSTEM::lookup)
            .build()
    }

    /** 直连（经 SSRF 拦截，不走代理）的客户端。
     *  connect/read/call 超时均按传入的秒数设置。
     */
    @Suppress("LongParameterList")
    fun directClient(
        connectTimeoutSec: Long,
        readTimeoutSec: Long,
        callTimeoutSec: Long,
        allowPrivate: () -> Boolean,
    ): OkHttpClient {
        // No port check is needed here, and all three timeouts come from the caller; the SSRF
        // setup receives null instead of a DNS lookup.
        return baseClient.newBuilder()
            .connectTimeout(connectTimeoutSec, TimeUnit.SECONDS)
            .readTimeout(readTimeoutSec, TimeUnit.SECONDS)
            .callTimeout(callTimeoutSec, TimeUnit.SECONDS)
            .withSsrfProtection(allowPrivate, true, false, null)
            .build()
    }

    /** 本地代理客户端的连接超时（秒） */
    private const val CONNECT_TIMEOUT_SEC: Long = 15
}
