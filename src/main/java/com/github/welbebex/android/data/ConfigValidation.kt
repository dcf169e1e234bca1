/*
 * Checks and normalizes Clash/Welbebex configuration text and maps before use. Subscription bodies
 * are screened for HTML pages or URI lists, then accepted as YAML when their single top-level map
 * holds a known structural key, or else Base64-decoded and checked again. Parsed config maps get
 * guard rules, prepended rules and hosts overrides merged in, with entries first cleaned through
 * ConfigSanitizer. Provider entries are checked one at a time and yield an error message or null,
 * using the relative-path rules kept here. The object holds only fixed regex and key tables, so
 * its functions can be called in any order.
 */
package com.github.welbebex.android.data

import android.util.Log
import java.net.URLDecoder
import java.util.Base64
import java.util.Locale
import org.yaml.snakeyaml.Yaml

internal object ConfigValidation {
    private val WHITESPACE_REGEX = "\\s+".toRegex()
    private val BASE64_BODY_REGEX = "^[A-Za-z0-9+/=_-]+$".toRegex()
    val YAML_EXT_REGEX = "(?i)\\.(yaml|yml|txt)$".toRegex()
    private val WINDOWS_DRIVE_REGEX = "^[A-Za-z]:".toRegex()

    /**
     * HTML 错误页面或浏览器验证页面的特征片段，按小写文本匹配。
     */
    private val HTML_ERROR_INDICATORS = listOf(
        "<!doctype html",
        "<html",
        "<head>",
        "cf-browser-verification"
    )

    private val PROTOCOL_PREFIXES = listOf(
        "vmess://", "vless://", "ss://", "ssr://",
        "trojan://", "hysteria://", "hysteria2://", "tuic://"
    )

    private val CLASH_STRUCTURAL_KEYS = setOf(
        "proxies", "proxy", "proxy-groups", "proxy group",
        "proxy-providers", "rule-providers", "rules", "rule",
        "mode", "mixed-port", "port", "socks-port", "redir-port", "tproxy-port",
        "dns", "tun", "hosts", "sniffer", "listeners", "sub-rules", "tunnels"
    )

    val PROVIDER_SECTION_KEYS = listOf("proxy-providers", "rule-providers")

    /**
     * 由应用端统一托管的顶层键。
     */
    private val PROTECTED_TOP_LEVEL_KEYS = setOf(
        "mode", "log-level", "ipv6",
        "mixed-port", "port", "socks-port", "redir-port", "tproxy-port",
        "allow-lan", "bind-address",
        "external-controller", "external-controller-tls", "external-controller-cors",
        "secret", "external-controller-unix", "external-controller-pipe",
        "external-doh",
        "authentication", "skip-auth-prefixes", "lan-allowed-ips", "lan-disallowed-ips",
        "external-ui", "external-ui-name", "external-ui-url",
        "tun", "dns", "tls", "profile", "experimental", "ebpf",
        "interface-name", "routing-mark",
        "geodata-mode", "geodata-loader", "geo-auto-update", "geox-url",
        "listeners", "tunnels"
    )

    fun applyOverridesToMap(
        map: LinkedHashMap<String, Any?>,
        overrides: ConfigOverrides,
        blockExternalDns: Boolean
    ) {
        val prependRules = ConfigSanitizer.sanitizePrependRules(overrides.prependRules)
        // The rules list is rewritten only when a guard or prepended rule exists, and a rules
        // value that is not a list is then treated as empty and replaced.
        if (blockExternalDns || prependRules.isNotEmpty()) {
            val existingRules = map["rules"] as? List<*> ?: emptyList<Any?>()
            // 拒绝发往 53 端口、且目标不是内置 DNS 地址（172.19.0.2 / fdfe:dcba:9876::2）的 DNS 请求
            val guardRules = if (blockExternalDns) {
                listOf("AND,((OR,((NETWORK,UDP),(NETWORK,TCP))),(DST-PORT,53),(NOT,((IP-CIDR,172.19.0.2/32,no-resolve))),(NOT,((IP-CIDR,fdfe:dcba:9876::2/128,no-resolve)))),REJECT")
            } else {
                emptyList()
            }
            // The order is guard, then prepended, then existing rules, so the added entries sit
            // ahead of the original ones.
            map["rules"] = guardRules + prependRules + existingRules
        }
        val hostsEntries = ConfigSanitizer.sanitizeHostsEntries(overrides.hostsEntries)
        if (hostsEntries.isNotEmpty()) {
            val hosts = LinkedHashMap<String, Any?>()
            for (entry in hostsEntries) {
                // Splits at the first colon only, so "router.lan:fe80::1" gives host "router.lan"
                // and address "fe80::1". An entry with no colon gets an empty address and is
                // skipped.
                val host = entry.substringBefore(':').trim()
                val address = entry.substringAfter(':', "").trim()
                if (host.isNotBlank() && address.isNotBlank()) {
                    hosts[host] = address
                }
            }
            // The rebuilt map lists override hosts first. Original keys are turned into strings,
            // null keys are dropped, and a hosts value that is not a map is discarded.
            if (hosts.isNotEmpty()) {
                // 覆写条目优先，原有 hosts 中未被覆写的条目保留
                (map["hosts"] as? Map<*, *>)?.forEach { (key, value) ->
                    key?.toString()?.let { hosts.putIfAbsent(it, value) }
                }
                map["hosts"] = hosts
            }
        }
    }

    fun decodePercentSafely(value: String, plusAsSpace: Boolean): String {
        // When plus is not meant as a space, it is escaped first so decoding keeps it: "a+b"
        // becomes "a%2Bb" and decodes back to "a+b".
        val prepared = if (plusAsSpace) value else value.replace("+", "%2B")
        // A malformed escape such as "%zz" makes URLDecoder throw, and the original input is then
        // returned unchanged.
        return try {
            URLDecoder.decode(prepared, "UTF-8")
        } catch (e: IllegalArgumentException) {
            value
        }
    }

    /**
     * Matching trims and lowercases the key, so " Mode " counts as protected.
     */
    internal fun isProtectedTopLevelKey(key: String): Boolean =
        key.trim().lowercase(Locale.ROOT) in PROTECTED_TOP_LEVEL_KEYS

    /**
     * 校验 provider path 是否为安全的相对路径：
     * - 拒绝绝对路径、Windows 盘符、UNC 路径
     * - 拒绝 `..` 路径段（按 `/` 或 `\` 拆分后判断）
     * - 拒绝空路径、控制字符
     * - 允许 `./a/b.yaml` 等显式当前目录前缀，但至少需要一个有效路径段
     */
    internal fun isSafeProviderRelativePath(path: String): Boolean {
        val trimmed = path.trim()
        if (trimmed.isEmpty()) return false
        // 快速拒绝包含控制字符的路径（包括 \n、\r 等）
        if (trimmed.any { it.isISOControl() }) return false
        if (trimmed.startsWith("/") || trimmed.startsWith("\\")) return false
        // Windows 盘符（如 C:\ 或 c:）
        if (WINDOWS_DRIVE_REGEX.containsMatchIn(trimmed)) return false
        // 按路径段逐一校验：拒绝任何 ".." 段
        val segments = trimmed.replace('\\', '/').split('/')
        // Empty and "." segments are dropped, so "./a//b.yaml" keeps "a" and "b.yaml", while "./"
        // keeps nothing and is rejected.
        val meaningful = segments.filter { it.isNotEmpty() && it != "." }
        // ".." is checked against the raw segments, so "a/../b" fails even though "a" and "b" are
        // valid segments.
        if ("..".let { segments.contains(it) }) return false
        // 至少要有一个有效路径段
        if (meaningful.isEmpty()) return false
        return true
    }

    /**
     * 判断文本是否为单个顶层为 map 的 YAML 文档，且包含至少一个 Clash/Welbebex 结构化键。
     */
    fun isValidClashYamlMapping(text: String): Boolean = try {
        // Documents are pulled from the iterator one at a time. Empty text yields no first
        // document, which then fails the map check.
        val iterator = YamlSupport.create().loadAll(text).iterator()
        val firstDocument = if (iterator.hasNext()) iterator.next() else null
        if (firstDocument !is Map<*, *>) {
            false
        } else if (iterator.asSequence().any { it != null }) {
            // 存在额外的非空文档时不视为有效配置
            false
        } else {
            // Keys are trimmed and lowercased before lookup, so "Proxies" matches. Any parse error
            // falls to the catch and gives false.
            firstDocument.keys.any { key ->
                key?.toString()?.trim()?.lowercase(Locale.ROOT) in CLASH_STRUCTURAL_KEYS
            }
        }
    } catch (e: Exception) {
        false
    }

    fun loadFirstYamlDocument(
        yamlText: String,
        yaml: Yaml
    ): ParsedDocResult = try {
        // Unlike isValidClashYamlMapping, this uses the caller's Yaml instance and returns the
        // first document whatever its type, leaving structural checks to the caller.
        val iterator = yaml.loadAll(yamlText).iterator()
        val firstDocument = if (iterator.hasNext()) iterator.next() else null
        // 读取后续文档失败时按存在额外文档处理
        val hasExtraDocs = runCatching { iterator.asSequence().any { it != null } }.getOrDefault(true)
        ParsedDocResult.Loaded(
            doc = firstDocument,
            hasExtraDocs = hasExtraDocs
        )
    } catch (e: Throwable) {
        Log.w("ConfigValidation", "Structural config sanitization failed", e)
        ParsedDocResult.ParseError
    }

    /**
     * 启发式检测：检查文本是否可能是 HTML 错误页面或纯 URI 列表。
     */
    fun looksLikeHtmlOrUriList(text: String): Boolean {
        val lower = text.lowercase(Locale.ROOT)
        // Indicators may appear anywhere in the text, but protocol prefixes count only at its very
        // start.
        if (HTML_ERROR_INDICATORS.any { lower.contains(it) }) return true
        return PROTOCOL_PREFIXES.any { lower.startsWith(it) }
    }

    /**
     * 从订阅正文中取出有效的 Clash YAML：先按原文判断，不行再尝试按 Base64 解码后判断。
     */
    fun resolveSubscriptionYaml(raw: String): String? {
        // A leading byte-order mark is removed before trimming, so it cannot sit in front of a
        // YAML key or protocol prefix.
        val text = raw.removePrefix("\uFEFF").trim()
        if (text.isEmpty() || looksLikeHtmlOrUriList(text)) return null
        if (isValidClashYamlMapping(text)) return text
        val compact = WHITESPACE_REGEX.replace(text, "")
        // Bodies shorter than 16 characters after whitespace removal, or holding characters
        // outside the combined standard and URL-safe alphabet, are not tried as Base64.
        if (compact.length < 16 || !BASE64_BODY_REGEX.matches(compact)) return null
        // The standard decoder rejects "-" and "_", so a URL-safe body falls through to the URL
        // decoder. A failure in both decoders ends the attempt with null.
        val bytes = try {
            Base64.getDecoder().decode(compact)
        } catch (e: IllegalArgumentException) {
            try {
                Base64.getUrlDecoder().decode(compact)
            } catch (e1: IllegalArgumentException) {
                null
            }
        } ?: return null
        val decoded = String(bytes, Charsets.UTF_8).removePrefix("\uFEFF").trim()
        // The decoded text must pass the same HTML, URI-list and mapping checks as the raw body.
        return decoded.takeIf { it.isNotEmpty() && !looksLikeHtmlOrUriList(it) && isValidClashYamlMapping(it) }
    }

    /**
     * A null name, or a name that is empty after control characters are stripped and it is
     * trimmed, becomes null.
     */
    fun sanitizeExtractedName(name: String?): String? =
        name?.let { ConfigSanitizer.stripControlAndLineBreaks(it) }?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Returns null when the provider passes, otherwise a user-facing message naming the section
     * and the provider.
     */
    fun validateSingleProvider(
        section: String,
        name: String,
        fields: Map<String, Any?>,
        allowPrivate: Boolean
    ): String? {
        val type = fields["type"]?.toString()?.trim()?.lowercase(Locale.ROOT).orEmpty()
        val url = fields["url"]?.toString()?.trim()
        val path = fields["path"]?.toString()?.trim()

        // 远程 provider：必须有有效 URL，path 不可越界
        if (type == "http" || !url.isNullOrBlank()) {
            if (url.isNullOrBlank()) return "$section「$name」缺少有效的 url"
            // Any exception from requireSecureRemoteUrl is reported as an unsafe address and is
            // not passed on.
            runCatching { requireSecureRemoteUrl(url, allowPrivate, false) }.onFailure { return "$section「$name」包含不安全的远程地址" }
            if (!path.isNullOrBlank() && !isSafeProviderRelativePath(path)) return "$section「$name」包含越界的文件路径"
            return null
        }
        // 纯文件 provider（type=file）必须有 path 字段，且不能越界
        if (type == "file") {
            // For file providers the path is required, while for remote ones it is optional.
            return if (path.isNullOrBlank() || !isSafeProviderRelativePath(path)) "$section「$name」包含越界或无效的本地文件路径" else null
        }
        // 其他类型若声明了 path，path 不能越界
        if (!path.isNullOrBlank() && !isSafeProviderRelativePath(path)) return "$section「$name」包含越界的文件路径"
        return null
    }

    /**
     * Separates a failed parse from a successful one whose first document is null, as happens for
     * empty input.
     */
    sealed class ParsedDocResult {
        data class Loaded(
            val doc: Any?,
            val hasExtraDocs: Boolean
        ) : ParsedDocResult()
        data object ParseError : ParsedDocResult()
    }
}
