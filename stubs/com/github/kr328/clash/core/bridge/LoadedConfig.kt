/*
 * Stand-in for the native proxy core (the real core is a native library that no registry serves):
 * the profile it has loaded. It parses the YAML it is given (nodes, proxy groups, providers, rules
 * and the top-level settings), refuses a profile that a core could not run, and keeps what it was
 * told since: the node chosen in each select group and the delays it measured. A delay is a real
 * TCP connect to the node's server:port; nothing else touches the network except provider
 * downloads. It also names the rule that an address matches, for the connections it lists.
 */
package com.github.kr328.clash.core.bridge

import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor

/** A proxy node from `proxies:` or from a proxy provider; [server] is null for DIRECT/REJECT. */
internal class Node(val name: String, val type: String, val server: String?, val port: Int, val udp: Boolean)

/** A `proxy-groups:` entry; its members are resolved when the profile loads. */
internal class Group(
    val name: String,
    val type: String,
    val members: List<String>,
    val hidden: Boolean,
    val testUrl: String?,
    val timeoutMs: Int,
)

/** A `proxy-providers:` (kind "proxies") or `rule-providers:` (kind "rules") entry. */
internal class Provider(
    val name: String,
    val kind: String,
    val vehicle: String,
    val url: String?,
    val file: File?,
    val behavior: String,
) {
    @Volatile var nodes: List<Node> = emptyList()
    @Volatile var ruleCount = 0
    @Volatile var updatedAtMs = 0L
}

internal class LoadedConfig private constructor(
    /** Top-level scalar settings (mode, log-level, ports, allow-lan, ipv6, ...), as PATCH changes them. */
    val settings: MutableMap<String, Any?>,
    val nodes: Map<String, Node>,
    val groups: Map<String, Group>,
    val rules: List<String>,
    val providers: Map<String, Provider>,
    /** `hosts:` entries, answered first by /dns/query. */
    val hosts: Map<String, String>,
) {
    /** Node chosen in each select group, as nativePatchSelector set it. */
    val selected = ConcurrentHashMap<String, String>()

    /** Last measured delay of each node in ms; [TIMEOUT] when the connect failed. */
    val delays = ConcurrentHashMap<String, Int>()

    /** The last measurements of each node, oldest first, as (time ms, delay). */
    val history = ConcurrentHashMap<String, List<Pair<Long, Int>>>()

    val controller: String? get() = settings["external-controller"]?.toString()?.takeIf { it.isNotBlank() }
    val secret: String get() = settings["secret"]?.toString().orEmpty()
    val mode: String get() = settings["mode"]?.toString()?.lowercase() ?: "rule"
    val logLevel: String get() = settings["log-level"]?.toString()?.lowercase() ?: "info"

    /** Group names in profile order; GLOBAL is listed only in global mode, where it routes. */
    fun groupNames(): List<String> = groups.keys.filter { it != GLOBAL || mode == "global" }

    fun isKnown(name: String): Boolean = name in nodes || name in groups || name in BUILT_INS

    fun typeOf(name: String): String = nodes[name]?.type ?: groups[name]?.type ?: BUILT_INS[name] ?: ""

    /** The member a group currently routes through, following its type's rule. */
    fun now(group: Group): String {
        val tested = group.members.filter { delayOf(it, 0) in 1 until TIMEOUT }
        return when (group.type) {
            "select" -> selected[group.name]?.takeIf { it in group.members } ?: group.members.firstOrNull()
            "url-test" -> tested.minByOrNull { delayOf(it, 0) } ?: group.members.firstOrNull()
            "relay" -> ""
            else -> tested.firstOrNull() ?: group.members.firstOrNull()
        }.orEmpty()
    }

    /** A node's last delay; a group's is that of the member it routes through (0 = untested). */
    fun delayOf(name: String, depth: Int): Int {
        val group = groups[name] ?: return delays[name] ?: 0
        // Groups may contain each other; a loop is cut off instead of recursing forever.
        if (depth > 8) return 0
        return now(group).takeIf { it.isNotEmpty() }?.let { delayOf(it, depth + 1) } ?: 0
    }

    fun toProxyGroup(group: Group): ProxyGroup =
        ProxyGroup(
            type = group.type,
            proxies = group.members.map { Proxy(it, typeOf(it), delayOf(it, 0)) },
            now = now(group),
            hidden = group.hidden,
        )

    /** Makes [proxy] the choice of select group [group]; false for any other group or a non-member. */
    fun select(group: String, proxy: String): Boolean {
        val target = groups[group] ?: return false
        if (target.type != "select" || proxy !in target.members) return false
        selected[group] = proxy
        return true
    }

    /**
     * Measures [name] by a TCP connect to its server (a group: to the node it routes through) and
     * records the result. DIRECT connects to the host of [testUrl]; REJECT never answers.
     */
    fun measure(name: String, testUrl: String?, timeoutMs: Int): Int {
        var target = name
        var depth = 0
        while (target in groups && depth++ < 8) target = now(groups.getValue(target))
        val node = nodes[target]
        val address = when {
            node?.server != null -> node.server to node.port
            target == "DIRECT" && testUrl != null -> runCatching { URI(testUrl) }.getOrNull()?.let { uri ->
                uri.host?.let { it to if (uri.port > 0) uri.port else if (uri.scheme == "https") 443 else 80 }
            }
            else -> null
        }
        val startedAt = System.nanoTime()
        val delay = address?.let { (host, port) ->
            Bridge.trackConnection(host, port, listOf(name, target)) { socket ->
                socket.connect(InetSocketAddress(host, port), timeoutMs)
                ((System.nanoTime() - startedAt) / 1_000_000).toInt().coerceIn(1, TIMEOUT - 1)
            }
        } ?: TIMEOUT
        record(target, delay)
        if (target != name) record(name, delay)
        Bridge.log(if (delay < TIMEOUT) "debug" else "warning", "[delay] $name: ${if (delay < TIMEOUT) "$delay ms" else "timeout"}")
        return delay
    }

    private fun record(name: String, delay: Int) {
        if (name in groups) return
        delays[name] = delay
        history.merge(name, listOf(System.currentTimeMillis() to delay)) { old, new -> (old + new).takeLast(10) }
    }

    /**
     * The first of [rules] that a connection to [host]:[port] matches, or null. Only rules that
     * need nothing but the address are tried; one that needs more (GEO data, rule sets, the
     * owning app, ...) ends the search, as the stand-in cannot tell what a core would match.
     */
    fun matchRule(host: String, port: Int): String? {
        val ip = if (isHostName(host)) null else runCatching { InetAddress.getByName(host) }.getOrNull()
        for (rule in rules) {
            val fields = rule.split(',').map { it.trim() }
            val payload = fields.getOrElse(1) { "" }
            val matched = when (fields[0].uppercase()) {
                "DOMAIN" -> host.equals(payload, ignoreCase = true)
                "DOMAIN-SUFFIX" -> host.equals(payload, ignoreCase = true) || host.endsWith(".$payload", ignoreCase = true)
                "DOMAIN-KEYWORD" -> host.contains(payload, ignoreCase = true)
                "IP-CIDR", "IP-CIDR6" -> ip != null && inCidr(ip, payload)
                "DST-PORT" -> payload == port.toString()
                "MATCH", "FINAL" -> true
                else -> return null
            }
            if (matched) return rule
        }
        return null
    }

    private fun inCidr(ip: InetAddress, cidr: String): Boolean {
        val network = runCatching { InetAddress.getByName(cidr.substringBefore('/')) }.getOrNull() ?: return false
        val a = ip.address
        val b = network.address
        if (a.size != b.size) return false
        val bits = cidr.substringAfter('/', "").toIntOrNull() ?: (b.size * 8)
        return (0 until bits.coerceIn(0, b.size * 8)).all { i ->
            val mask = 0x80 ushr (i % 8)
            (a[i / 8].toInt() and mask) == (b[i / 8].toInt() and mask)
        }
    }

    /**
     * Carries what the core was told into a fresh parse of the same or a new profile: selections
     * that still name a member, and the delays of nodes that still exist.
     */
    fun carryInto(next: LoadedConfig) {
        selected.forEach { (group, proxy) -> next.select(group, proxy) }
        delays.filterKeys { it in next.nodes }.forEach { (name, delay) -> next.delays[name] = delay }
        history.filterKeys { it in next.nodes }.forEach { (name, list) -> next.history[name] = list }
    }

    companion object {
        const val GLOBAL = "GLOBAL"

        /** The delay recorded for a node that did not answer. */
        const val TIMEOUT = 65535

        val BUILT_INS = mapOf("DIRECT" to "direct", "REJECT" to "reject", "REJECT-DROP" to "reject", "PASS" to "pass", "COMPATIBLE" to "compatible")

        private val GROUP_TYPES = setOf("select", "url-test", "fallback", "load-balance", "relay")

        private val RULE_OPTIONS = setOf("no-resolve", "src")

        fun yaml() = Yaml(SafeConstructor(LoaderOptions()))

        /**
         * Parses [text]; [home] resolves provider paths. Throws [ClashException] with the reason
         * when the text is not a profile that a core could run.
         */
        fun parse(text: String, home: File): LoadedConfig {
            val root = try {
                yaml().load<Any?>(text)
            } catch (e: Exception) {
                throw ClashException("yaml: ${e.message?.lineSequence()?.firstOrNull() ?: "invalid document"}", e)
            }
            if (root !is Map<*, *>) throw ClashException("profile is not a YAML mapping")
            val settings = LinkedHashMap<String, Any?>()
            for ((key, value) in root) if (value !is Map<*, *> && value !is List<*>) settings[key.toString()] = value

            val nodes = LinkedHashMap<String, Node>()
            for ((index, raw) in (root["proxies"] as? List<*>).orEmpty().withIndex()) {
                val node = parseNode(raw) ?: throw ClashException("proxy $index: missing name, type or server")
                if (node.name in nodes || node.name in BUILT_INS) throw ClashException("proxy ${node.name}: duplicate name")
                nodes[node.name] = node
            }

            val providers = LinkedHashMap<String, Provider>()
            for (kind in listOf("proxies", "rules")) {
                val section = root[if (kind == "proxies") "proxy-providers" else "rule-providers"] as? Map<*, *> ?: continue
                for ((key, value) in section) {
                    val entry = value as? Map<*, *> ?: throw ClashException("provider $key: not a mapping")
                    val vehicle = entry["type"]?.toString() ?: throw ClashException("provider $key: missing type")
                    val path = entry["path"]?.toString() ?: "./$kind/$key.yaml"
                    val provider = Provider(key.toString(), kind, vehicle, entry["url"]?.toString(), File(home, path).normalize(), entry["behavior"]?.toString().orEmpty())
                    if (vehicle == "inline") readProvider(provider, entry["payload"]) else if (provider.file!!.isFile) readProvider(provider, runCatching { yaml().load<Any?>(provider.file.readText()) }.getOrNull())
                    providers["$kind/$key"] = provider
                }
            }

            val rawGroups = (root["proxy-groups"] as? List<*>).orEmpty().map { it as? Map<*, *> ?: throw ClashException("proxy group: not a mapping") }
            val groupNames = rawGroups.map { it["name"]?.toString() ?: throw ClashException("proxy group: missing name") }
            val groups = LinkedHashMap<String, Group>()
            for (entry in rawGroups) {
                val name = entry["name"].toString()
                val type = entry["type"]?.toString()?.lowercase()
                if (type !in GROUP_TYPES) throw ClashException("proxy group $name: unsupported type ${entry["type"]}")
                val members = ArrayList<String>()
                for (member in (entry["proxies"] as? List<*>).orEmpty().map { it.toString() }) {
                    if (member !in nodes && member !in groupNames && member !in BUILT_INS) throw ClashException("proxy group $name: proxy $member not found")
                    members += member
                }
                val filter = entry["filter"]?.toString()?.let { runCatching { Regex(it) }.getOrElse { e -> throw ClashException("proxy group $name: bad filter: ${e.message}") } }
                val extra = ArrayList<String>()
                for (use in (entry["use"] as? List<*>).orEmpty()) {
                    val provider = providers["proxies/$use"] ?: throw ClashException("proxy group $name: provider $use not found")
                    extra += provider.nodes.map { it.name }
                }
                if (entry["include-all"] == true || entry["include-all-proxies"] == true) extra += nodes.keys
                members += extra.filter { filter == null || filter.containsMatchIn(it) }.filter { it !in members }
                if (members.isEmpty()) throw ClashException("proxy group $name: no proxies")
                val timeout = (entry["timeout"] as? Number)?.toInt() ?: 5000
                groups[name] = Group(name, type!!, members, entry["hidden"] == true, entry["url"]?.toString(), timeout)
            }
            // Like a core, GLOBAL always exists: every group and node, for the global mode.
            if (GLOBAL !in groups) {
                groups[GLOBAL] = Group(GLOBAL, "select", listOf("DIRECT", "REJECT") + groups.keys + nodes.keys, false, null, 5000)
            }
            providers.values.filter { it.kind == "proxies" }.forEach { p -> p.nodes.forEach { nodes.putIfAbsent(it.name, it) } }

            val rules = (root["rules"] as? List<*>).orEmpty().map { it.toString() }
            for ((index, rule) in rules.withIndex()) {
                val target = ruleTarget(rule) ?: throw ClashException("rules[$index] [$rule] error: missing policy")
                if (target !in nodes && target !in groups && target !in BUILT_INS) {
                    throw ClashException("rules[$index] [$rule] error: proxy [$target] not found")
                }
            }
            val hosts = (root["hosts"] as? Map<*, *>).orEmpty().entries.associate { (k, v) -> k.toString() to v.toString() }
            return LoadedConfig(settings, nodes, groups, rules, providers, hosts)
        }

        /** Whether [host] is a name rather than an IPv4 or IPv6 literal. */
        fun isHostName(host: String): Boolean = host.any(Char::isLetter) && !host.contains(':')

        /** The policy a rule line sends matches to: its last field, after options such as no-resolve. */
        fun ruleTarget(rule: String): String? {
            val fields = rule.split(',').map { it.trim() }.toMutableList()
            while (fields.size > 2 && fields.last() in RULE_OPTIONS) fields.removeAt(fields.lastIndex)
            return fields.takeIf { it.size >= 2 }?.last()
        }

        private fun parseNode(raw: Any?): Node? {
            val entry = raw as? Map<*, *> ?: return null
            val name = entry["name"]?.toString() ?: return null
            val type = entry["type"]?.toString() ?: return null
            val server = entry["server"]?.toString() ?: return null
            val port = entry["port"]?.toString()?.toIntOrNull() ?: 0
            return Node(name, type, server, port, entry["udp"] == true)
        }

        /** Reads a provider's content: a proxy list (a `proxies:` document) or a rule list. */
        fun readProvider(provider: Provider, document: Any?) {
            val items = when (document) {
                is Map<*, *> -> (document[if (provider.kind == "proxies") "proxies" else "payload"] as? List<*>).orEmpty()
                is List<*> -> document
                is String -> document.lines().filter { it.isNotBlank() && !it.trimStart().startsWith("#") }
                else -> emptyList()
            }
            if (provider.kind == "proxies") provider.nodes = items.mapNotNull(::parseNode) else provider.ruleCount = items.size
            provider.updatedAtMs = provider.file?.takeIf { it.isFile }?.lastModified() ?: System.currentTimeMillis()
        }
    }
}
