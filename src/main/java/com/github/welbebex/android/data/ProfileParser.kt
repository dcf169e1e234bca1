/*
 * Reads a profile's YAML into what the proxies screen shows: groups with their nodes (explicit
 * members, plus the profile's proxies for `include-all` groups, narrowed by `filter`,
 * `exclude-filter` and `exclude-type`), the rules, and counts. Provider nodes are left to the
 * running core, which reports the live groups. Results are cached per profile id and file time
 * until ProfileStore clears the cache.
 */
package com.github.welbebex.android.data

import android.util.Log
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import java.util.concurrent.ConcurrentHashMap

object ProfileParser {
    /** Parsed profiles by profile id; ProfileStore clears it whenever profiles change. */
    internal val parsedCache = ConcurrentHashMap<String, Pair<Long, ParsedProfile>>()

    /** Built-in policies a group may name without defining them. */
    private val BUILT_IN = listOf("DIRECT", "REJECT", "REJECT-DROP", "PASS", "COMPATIBLE")

    /** The parsed [profile]; an empty ParsedProfile for null or an unreadable file. */
    fun parseProfile(profile: ProfileItem?): ParsedProfile {
        if (profile == null || !profile.file.isFile) return ParsedProfile()
        val stamp = profile.file.lastModified()
        parsedCache[profile.id]?.takeIf { it.first == stamp }?.let { return it.second }
        val parsed = runCatching { parseYaml(profile.file.readText(Charsets.UTF_8)) }
            .onFailure { Log.w("ProfileParser", "Cannot parse profile ${profile.id}", it) }
            .getOrDefault(ParsedProfile())
        parsedCache[profile.id] = stamp to parsed
        return parsed
    }

    internal fun parseYaml(text: String): ParsedProfile {
        val root = YamlSupport.create().load<Any?>(text) as? Map<*, *> ?: return ParsedProfile()
        val proxies = (root["proxies"] as? List<*>).orEmpty().mapNotNull { entry ->
            val map = entry as? Map<*, *> ?: return@mapNotNull null
            val name = map["name"]?.toString() ?: return@mapNotNull null
            Proxy(name, map["type"]?.toString().orEmpty())
        }
        val groupMaps = (root["proxy-groups"] as? List<*>).orEmpty().mapNotNull { it as? Map<*, *> }
            .filter { it["name"] != null }
        val groupTypes = groupMaps.associate { it["name"].toString() to it["type"]?.toString().orEmpty() }
        val proxyTypes = proxies.associate { it.name to it.type }
        val groups = LinkedHashMap<String, ProxyGroup>()
        val icons = LinkedHashMap<String, String>()
        for (map in groupMaps) {
            val name = map["name"].toString()
            val options = GroupFilterOptions(
                explicitProxies = (map["proxies"] as? List<*>).orEmpty().map { it.toString() },
                filterPattern = map["filter"]?.toString(),
                excludePattern = map["exclude-filter"]?.toString(),
                excludeTypePattern = map["exclude-type"]?.toString(),
                includeAllProxies = map["include-all"] == true || map["include-all-proxies"] == true,
                includeAllProviders = map["include-all"] == true || map["include-all-providers"] == true,
                useProviders = (map["use"] as? List<*>).orEmpty().map { it.toString() },
            )
            val members = buildMembers(options, proxies) { member ->
                Proxy(member, groupTypes[member] ?: proxyTypes[member] ?: member.takeIf { it in BUILT_IN }.orEmpty())
            }
            groups[name] = ProxyGroup(
                type = groupTypes[name].orEmpty(),
                proxies = members,
                now = members.firstOrNull()?.name.orEmpty(),
                hidden = map["hidden"] == true,
            )
            map["icon"]?.toString()?.takeIf { it.isNotBlank() }?.let { icons[name] = it }
        }
        val rules = (root["rules"] as? List<*>).orEmpty().mapNotNull { parseRule(it?.toString() ?: return@mapNotNull null) }
        return ParsedProfile(
            groups = groups,
            groupNames = groups.keys.toList(),
            activeNode = groups.values.firstOrNull()?.now.orEmpty(),
            groupIcons = icons,
            rules = rules,
            totalNodes = proxies.size,
            totalRules = rules.size,
        )
    }

    /**
     * Explicit members first, then (for include-all groups) every profile proxy not yet listed;
     * filter, exclude-filter and exclude-type apply to the added proxies only, as in the core.
     */
    private fun buildMembers(options: GroupFilterOptions, proxies: List<Proxy>, lookup: (String) -> Proxy): List<Proxy> {
        val members = options.explicitProxies.distinct().map(lookup).toMutableList()
        if (options.includeAllProxies) {
            val filter = options.filterPattern?.let { runCatching { Regex(it) }.getOrNull() }
            val exclude = options.excludePattern?.let { runCatching { Regex(it) }.getOrNull() }
            val excludeTypes = options.excludeTypePattern?.split('|')?.map { it.trim().lowercase() }.orEmpty()
            val listed = members.mapTo(HashSet()) { it.name }
            proxies.filterTo(members) { proxy ->
                proxy.name !in listed &&
                    (filter == null || filter.containsMatchIn(proxy.name)) &&
                    (exclude == null || !exclude.containsMatchIn(proxy.name)) &&
                    proxy.type.lowercase() !in excludeTypes
            }
        }
        return members
    }

    /**
     * "TYPE,payload,target[,no-resolve]", or "MATCH,target" with an empty payload. The payload is
     * everything between type and target, so logic rules ("AND,((...),(...)),REJECT") keep theirs.
     */
    internal fun parseRule(line: String): ParsedRule? {
        val parts = line.split(',').map { it.trim() }
        if (parts.size < 2 || parts[0].isEmpty()) return null
        val noResolve = parts.size > 3 && parts.last().equals("no-resolve", ignoreCase = true)
        val targetIndex = if (noResolve) parts.lastIndex - 1 else parts.lastIndex
        return ParsedRule(parts[0], parts.subList(1, targetIndex).joinToString(","), parts[targetIndex], noResolve)
    }
}

/** Every provider node's type by node name; a later provider wins on a repeated name. */
internal fun computeAllProviderNodeTypes(catalog: ProviderCatalog): Map<String, String> {
    val destination = LinkedHashMap<String, String>()
    for (element in catalog.providerProxies.values) destination.putAll(element)
    return destination
}
