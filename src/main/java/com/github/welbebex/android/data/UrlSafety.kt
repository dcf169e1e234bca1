/*
 * The SSRF guard every remote fetch goes through (subscriptions, scripts, provider URLs in a
 * profile, restored backup URLs, redirects): a URL must be http(s), https unless cleartext is
 * allowed, and must not name or resolve to a private, loopback or link-local address unless the
 * "allow private subscription hosts" setting is on (plain http is then also accepted for such a
 * host, as LAN servers rarely have certificates). withSsrfProtection installs the checks on an
 * OkHttp client. Also the IP literal parsers and the redaction used in log lines.
 */
package com.github.welbebex.android.data

import java.io.IOException
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Locale
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient

/** A request refused by the SSRF guard; an IOException so OkHttp callers see a failed call. */
class SsrfBlockedException(message: String) : IOException(message)

/** A host name refused at DNS resolution time. */
class SsrfBlockedDnsException(message: String) : UnknownHostException(message)

/** Four bytes for a dotted-quad IPv4 literal ("10.0.0.1"), else null. */
fun parseIpv4LiteralBytes(text: String): ByteArray? {
    val parts = text.split('.')
    if (parts.size != 4) return null
    val bytes = ByteArray(4)
    for ((i, part) in parts.withIndex()) {
        if (part.isEmpty() || part.length > 3 || !part.all(Char::isDigit)) return null
        val value = part.toInt()
        if (value > 255) return null
        bytes[i] = value.toByte()
    }
    return bytes
}

/** The bytes of an IPv6 literal without brackets ("fdfe:dcba:9876::2"), else null. No DNS lookup is made. */
fun parseIpv6LiteralBytes(text: String): ByteArray? {
    if (!text.contains(':') || text.any { !(it.isDigit() || it in 'a'..'f' || it in 'A'..'F' || it == ':' || it == '.') }) {
        return null
    }
    // With a ':' and only hex digits, colons and dots, getByName parses a literal and never resolves.
    return runCatching { InetAddress.getByName(text).address }.getOrNull()
}

private fun InetAddress.isPrivateAddress(): Boolean {
    if (isAnyLocalAddress || isLoopbackAddress || isLinkLocalAddress || isSiteLocalAddress || isMulticastAddress) return true
    val b = address
    return when (this) {
        // 0.0.0.0/8 and the carrier-grade NAT range 100.64.0.0/10.
        is Inet4Address -> b[0].toInt() == 0 || (b[0].toInt() == 100 && (b[1].toInt() and 0xC0) == 64)
        // Unique local addresses fc00::/7.
        is Inet6Address -> (b[0].toInt() and 0xFE) == 0xFC
        else -> false
    }
}

/**
 * True for names that only make sense inside a private network (localhost, *.local, *.lan,
 * *.internal, *.home.arpa) and for IP literals in private, loopback or link-local ranges.
 */
fun String.isPrivateNetworkHost(): Boolean {
    val host = trim().removePrefix("[").removeSuffix("]").trimEnd('.').lowercase(Locale.ROOT)
    if (host.isEmpty()) return true
    if (host == "localhost" || PRIVATE_SUFFIXES.any { host.endsWith(it) }) return true
    val literal = parseIpv4LiteralBytes(host) ?: parseIpv6LiteralBytes(host) ?: return false
    return InetAddress.getByAddress(literal).isPrivateAddress()
}

private val PRIVATE_SUFFIXES = listOf(".localhost", ".local", ".lan", ".internal", ".home.arpa")

/** Throws SsrfBlockedDnsException when [addresses] (what this host resolved to) include a private one. */
fun String.validateResolvedAddresses(addresses: List<InetAddress>, allowPrivate: Boolean) {
    if (allowPrivate) return
    if (addresses.any { it.isPrivateAddress() }) {
        throw SsrfBlockedDnsException("主机解析到内网地址：${redactHost()}")
    }
}

/** Throws SsrfBlockedException unless [url] may be fetched (see the file comment). */
fun requireSecureRemoteUrl(url: String, allowPrivate: Boolean, allowCleartext: Boolean) {
    val parsed = url.trim().toHttpUrlOrNull() ?: throw SsrfBlockedException("无效的远程地址：${redactUrl(url)}")
    val privateHost = parsed.host.isPrivateNetworkHost()
    if (privateHost && !allowPrivate) throw SsrfBlockedException("不允许访问内网地址：${redactUrl(url)}")
    if (parsed.scheme != "https" && !allowCleartext && !privateHost) {
        throw SsrfBlockedException("仅支持 HTTPS 地址：${redactUrl(url)}")
    }
}

@JvmName("requireSecureRemoteUrlExt")
fun String.requireSecureRemoteUrl(allowPrivate: Boolean, allowCleartext: Boolean) =
    requireSecureRemoteUrl(this, allowPrivate, allowCleartext)

/**
 * Checks one request target (the first URL or a redirect hop). [hostFilter] vets the host by
 * what it resolves to, for clients whose connections do not pass UrlValidationDns; hosts in
 * [trustedHosts] skip that check.
 */
internal fun validateRequestTarget(
    url: HttpUrl,
    allowPrivate: Boolean,
    allowCleartext: Boolean,
    trustedHosts: HashSet<String>,
    hostFilter: (String) -> Boolean,
) {
    requireSecureRemoteUrl(url.toString(), allowPrivate, allowCleartext)
    if (!allowPrivate && url.host !in trustedHosts && !hostFilter(url.host)) {
        throw SsrfBlockedException("不允许的目标地址：${url.host.redactHost()}")
    }
}

/**
 * Installs the SSRF guard: redirects are followed by UrlValidationInterceptor, hop by hop, with
 * [allowPrivate] read on each. [checkDns] installs UrlValidationDns for direct connections;
 * a proxied client instead passes [lookup], which resolves each target host before the request
 * is handed to the proxy.
 */
fun OkHttpClient.Builder.withSsrfProtection(
    allowPrivate: () -> Boolean,
    checkDns: Boolean,
    allowCleartext: Boolean,
    lookup: ((String) -> List<InetAddress>)?,
): OkHttpClient.Builder {
    val hostFilter: (String) -> Boolean = if (lookup == null) {
        { true }
    } else {
        { host -> host.validateResolvedAddresses(lookup(host), false); true }
    }
    followRedirects(false)
    followSslRedirects(false)
    addInterceptor(UrlValidationInterceptor(allowPrivate, allowCleartext, HashSet(), hostFilter))
    if (checkDns) dns(UrlValidationDns(allowPrivate))
    return this
}

/** scheme://host[:port] of [url] with path, query and credentials hidden, for log lines. */
fun redactUrl(url: String): String {
    val parsed = url.trim().toHttpUrlOrNull() ?: return "<invalid url>"
    val port = if (parsed.port != HttpUrl.defaultPort(parsed.scheme)) ":${parsed.port}" else ""
    val hidden = if (parsed.encodedPath != "/" || parsed.encodedQuery != null) "/***" else ""
    return "${parsed.scheme}://${parsed.host}$port$hidden"
}

@JvmName("redactUrlExt")
fun String.redactUrl(): String = redactUrl(this)

/** The host with all but the first character of its first label hidden ("s***.example.com"). */
fun String.redactHost(): String {
    val dot = indexOf('.')
    if (parseIpv4LiteralBytes(this) != null || contains(':') || dot <= 0) return if (length <= 1) this else "${first()}***"
    return "${first()}***${substring(dot)}"
}
