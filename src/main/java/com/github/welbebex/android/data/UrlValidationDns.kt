/*
 * Resolves names through the system resolver, but first rejects private hostnames by name, then
 * checks the returned addresses. One allowPrivateProvider reading covers both checks.
 */
package com.github.welbebex.android.data

import java.net.InetAddress
import okhttp3.Dns

/** DNS 边界继续阻止域名解析到内网地址。 */
internal class UrlValidationDns(
    private val allowPrivateProvider: () -> Boolean,
) : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val configuredAllowPrivate = allowPrivateProvider()
        if (!configuredAllowPrivate && hostname.isPrivateNetworkHost()) {
            throw SsrfBlockedDnsException("不允许的主机名：${hostname.redactHost()}")
        }
        val addresses = Dns.SYSTEM.lookup(hostname)
        hostname.validateResolvedAddresses(addresses, configuredAllowPrivate)
        return addresses
    }
}
