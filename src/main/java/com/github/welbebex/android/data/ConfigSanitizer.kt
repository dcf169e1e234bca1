/*
 * Checks and normalizes user-entered DNS servers, nameserver-policy keys, hosts lines and prepend
 * rules before they are written into a YAML config. The single-entry functions return null for
 * anything unusable, and the list functions built on them drop those entries without reporting
 * them. The formatting functions fall back to caller-supplied defaults when nothing survives, and
 * they emit each entry as a double-quoted YAML list item. The object holds no mutable state, so
 * its functions can be called in any order.
 */
package com.github.welbebex.android.data

import java.util.Locale

/**
 * 清洗用户输入的 DNS、hosts、规则等内容后再注入配置。
 *
 * 拒绝或去除换行、控制字符（含 LS、PS）、反斜杠与引号等，
 * 防止其被用于注入 YAML。
 */
object ConfigSanitizer {

    /**
     * - 引导解析 = 阿里 / 腾讯 UDP
     * - 默认 nameserver = 阿里 DoH + DoH pub
     * - 默认 fallback = Cloudflare / Google 的 DoH
     */
    val DEFAULT_BOOTSTRAP_NAMESERVERS = listOf(
        "223.5.5.5",
        "119.29.29.29",
    )
    val DEFAULT_NAMESERVERS = listOf(
        "https://223.5.5.5/dns-query",
        "https://doh.pub/dns-query",
    )
    val DEFAULT_FALLBACK_SERVERS = listOf(
        "https://1.1.1.1/dns-query",
        "https://8.8.8.8/dns-query",
    )


    /** 视为加密 DNS 的地址前缀（另外 `system` 也视为加密 DNS） */
    val ENCRYPTED_DNS_PREFIXES = listOf(
        "https://",
        "tls://",
        "quic://",
        "h3://",
        "dhcp://",
    )

    /** 合规的 Controller 监听地址：必须为 host:port（例如 127.0.0.1:9090 或 [::1]:9090） */
    val VALID_CONTROLLER_LISTEN_REGEX = Regex(
        """^[A-Za-z0-9.\-:\[\]]+:\d{1,5}$"""
    )


    /**
     * isISOControl already covers \n, \r and \t, but LS and PS are not ISO controls, so they are
     * checked separately.
     */
    fun isLineBreakOrControl(c: Char): Boolean {
        return (c.isISOControl() || c == '\u2028' || c == '\u2029')
    }

    /** 去掉所有换行、回车及控制字符（用于 YAML 内嵌字符串字面量） */
    fun stripControlAndLineBreaks(s: String): String =
        buildString {
            for (c in s) {
                if (!isLineBreakOrControl(c)) append(c)
            }
        }

    /** 用于双引号包裹的标量片段：去除控制字符并转义反斜杠与双引号 */
    fun escapeYamlDoubleQuoted(s: String): String =
        s
            .let(::stripControlAndLineBreaks)
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")


    /**
     * Accepts a bracketed hex-and-colon address with an optional 1 to 5 digit port and an optional
     * #fragment, e.g. "[::1]:53#dns"; the port digits are not range-checked here.
     */
    val BRACKETED_IPV6_DNS_REGEX =
        Regex("^\\[[0-9a-fA-F:]+](:\\d{1,5})?(#.+)?$")

    /**
     * A plain scalar starting with one of these characters would be read as a YAML indicator, such
     * as a list item, comment, flow mapping, anchor, alias or block scalar.
     */
    val YAML_LEADING_SPECIALS = setOf(
        '-', '#', '{', '&', '*', '!', '%', '@', '`', '|', '>', '"', '\''
    )

    /** `system` 或以加密 DNS 前缀开头（忽略大小写与首尾空白） */
    fun isEncryptedDnsServer(s: String): Boolean {
        // Locale.ROOT keeps the prefix match independent of the device locale's case rules.
        val low = s.trim().lowercase(Locale.ROOT)
        return low == "system" || ENCRYPTED_DNS_PREFIXES.any { low.startsWith(it) }
    }

    /**
     * 单条 DNS 服务器：去空白与引号后，拒绝可能注入 YAML 的内容；不合法时返回 null。
     */
    fun sanitizeDnsServerEntry(raw: String): String? {
        // Runs on the raw input before trimming, so a trailing newline rejects the entry instead
        // of being trimmed away.
        if (raw.any { isLineBreakOrControl(it) }) return null
        val t = raw.trim().trim('"', '\'')
        // "---" and "..." are YAML document markers.
        if (t.isEmpty() || t == "---" || t == "...") return null

        val yamlInjection =
            t.contains(": ") || t.endsWith(":") || t.contains(" #") ||
                t.contains('"') || t.contains('\\') || t.contains('\'')

        val withoutComment = t.substringBefore('#', t)
        val injectedSpaces = withoutComment.any { it.isWhitespace() }

        // A leading '[' would open a YAML flow sequence, so it is allowed only for the bracketed
        // IPv6 form, e.g. "[2001:db8::1]:53".
        val badLead = t[0].let { c ->
            c in YAML_LEADING_SPECIALS || (c == '[' && !BRACKETED_IPV6_DNS_REGEX.matches(t))
        }

        if (yamlInjection || badLead || injectedSpaces) return null
        return t
    }

    /**
     * 逗号或换行分隔的列表：逐条 [sanitizeDnsServerEntry]，以换行拼接。
     */
    fun sanitizeDnsServerListSetting(rawCommaSeparated: String): String {
        if (rawCommaSeparated.isBlank()) return ""
        return rawCommaSeparated
            .replace("\r\n", "\n")
            .split(',', '\n')
            .mapNotNull(::sanitizeDnsServerEntry)
            .joinToString("\n")
    }

    fun sanitizeDnsServerEntries(entries: List<String>): ArrayList<String> =
        entries.mapNotNullTo(ArrayList()) { sanitizeDnsServerEntry(it) }


    /**
     * nameserver-policy 的 key：单行、非空、不含空白及 YAML 注入片段；不合法时返回 null。
     */
    fun sanitizeNameserverPolicyKey(raw: String): String? {
        if (raw.any { isLineBreakOrControl(it) }) return null
        val t = raw.trim().trim('"', '\'')
        if (t.isEmpty() || t == "---" || t == "...") return null
        // This rejects any inner space, so "geosite:cn" passes while "a b" does not.
        if (t.any { it.isWhitespace() }) return null
        if (t.contains(" #") || t.contains(": ")) return null
        return t
    }

    /**
     * 去首尾空白后的非空单行文本；含换行或控制字符时返回 null。
     */
    fun sanitizeSingleLineScalar(raw: String?): String? {
        if (raw == null) return null
        val t = raw.trim()
        if (t.isEmpty()) return null
        if (t.any { isLineBreakOrControl(it) }) return null
        return t
    }

    /**
     * 注入到 `hosts:` 的多行文本：逐行 [sanitizeSingleLineScalar]，
     * 只保留冒号两侧都非空的行。
     */
    fun sanitizeHostsEntries(entries: List<String>): ArrayList<String> {
        // Only line breaks and control characters are rejected here; YAML-special characters are
        // not.
        val kept = entries.mapNotNullTo(ArrayList()) { sanitizeSingleLineScalar(it) }
        return kept.filterTo(ArrayList()) { entry ->
            val k = entry.substringBefore(':', entry).trim()
            val v = entry.substringAfter(':', "").trim()
            k.isNotEmpty() && v.isNotEmpty()
        }
    }

    /**
     * Rules are only trimmed, made non-empty and kept to a single line.
     */
    fun sanitizePrependRules(rules: List<String>): ArrayList<String> =
        rules.mapNotNullTo(ArrayList()) { sanitizeSingleLineScalar(it) }


    /**
     * 先经 [sanitizeDnsServerEntries] 过滤；结果为空时改用 [defaultFallback]。
     * 每条输出为一行 YAML 列表项。
     */
    fun formatDnsServersYaml(servers: List<String>, defaultFallback: List<String>): String {
        val cleaned = sanitizeDnsServerEntries(servers)
        // The defaults do not go through sanitizeDnsServerEntry, but they are still escaped in the
        // next step.
        val useLines = cleaned.ifEmpty { defaultFallback }
        return useLines.joinToString("\n") { "- \"${escapeYamlDoubleQuoted(it)}\"" }
    }

    /**
     * 按逗号或换行拆分后交给 [formatDnsServersYaml]。
     */
    fun formatDnsSettingYaml(raw: String, defaultFallback: List<String>): String {
        // There is no blank shortcut: "" splits into [""], which sanitizes to nothing, so the
        // defaults are used.
        val parts = raw
            .replace("\r\n", "\n")
            .split(',', '\n')
        return formatDnsServersYaml(parts, defaultFallback)
    }

    /**
     * 从多行 YAML 列表/标量块中提取服务器行；
     * 含控制字符或提取结果为空时返回 [fallback]。
     */
    fun extractDnsServersFromYamlBlock(block: String, fallback: List<String>): List<String> {
        val raw = block.replace("\r\n", "\n")
        // Newlines and tabs are allowed as block layout, but any other control character,
        // including a lone '\r', makes the function return the whole fallback.
        if (raw.any { it != '\n' && it != '\t' && isLineBreakOrControl(it) }) {
            return fallback
        }
        val lines = raw
            .lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .mapNotNull { sanitizeDnsServerEntry(it.removePrefix("-")) }
        return lines.toList().takeIf { it.isNotEmpty() } ?: fallback
    }

    /**
     * 列表中含加密 DNS（或 system）时，把可识别为纯 IP（可带端口，可带 udp:// / tcp://）
     * 的条目拆出；返回 (其余条目, 去重后的纯 IP 条目)。其余条目为空时第一项为原列表。
     */
    fun partitionMixedDnsServers(entries: List<String>): Pair<List<String>, List<String>> {
        // If no entry is encrypted or "system", the list is returned untouched with no split.
        val anyEnc = entries.isNotEmpty() && entries.any(::isEncryptedDnsServer)
        if (!anyEnc) {
            return entries to emptyList()
        }
        val enc = ArrayList<String>()
        val plainMisplaced = ArrayList<String>()
        for (e in entries) {
            if (isEncryptedDnsServer(e)) {
                enc.add(e)
            } else {
                val stripped = e.trim()
                val noFrag = stripped.substringBefore('#', stripped).trim()
                val asPlain = when {
                    noFrag.isEmpty() -> null
                    else -> {
                        val low = noFrag.lowercase()
                        val rest = when {
                            low.startsWith("udp://") -> noFrag.substring(6)
                            low.startsWith("tcp://") -> noFrag.substring(6)
                            // Any other scheme keeps the entry with the encrypted group.
                            noFrag.contains("://") -> null
                            else -> noFrag
                        }
                        rest?.let { r ->
                            when {
                                r.startsWith('[') -> {
                                    val j = r.indexOf(']')
                                    // A value of -1 means there is no closing bracket, and 1 means
                                    // the brackets are empty, as in "[]".
                                    if (j <= 1) null
                                    else {
                                        val ip = r.substring(1, j)
                                        val tail = r.substring(j + 1)
                                        // Nothing after ']' is accepted; otherwise the tail must
                                        // be ':' followed by a port from 1 to 65535.
                                        val portOk = if (tail.isEmpty()) true else tail.firstOrNull() ==
                                            ':' &&
                                            tail.substring(1).toIntOrNull()?.let { it in 1..65535 } == true
                                        if (portOk && parseIpv6LiteralBytes(ip) != null) r
                                        else null
                                    }
                                }
                                else -> {
                                    val colon = r.indexOf(':')
                                    if (colon < 0) {
                                        r.takeIf { parseIpv4LiteralBytes(it) != null }
                                    } else if (colon == r.lastIndexOf(':')) {
                                        val host = r.substring(0, colon)
                                        val port = r.substring(colon + 1)
                                        // A non-numeric port gives null, which is not in the
                                        // range, so the entry is rejected.
                                        if (parseIpv4LiteralBytes(host) != null && port.toIntOrNull() in 1..65535) r
                                        else null
                                    } else {
                                        r.takeIf { parseIpv6LiteralBytes(it) != null }
                                    }
                                }
                            }
                        }
                    }
                }
                if (asPlain != null) {
                    plainMisplaced.add(asPlain)
                } else {
                    enc.add(e)
                }
            }
        }
        val safeEnc = enc.takeIf { it.isNotEmpty() } ?: entries
        val safePlain = plainMisplaced.toSet().toList()
        return safeEnc to safePlain
    }
}
