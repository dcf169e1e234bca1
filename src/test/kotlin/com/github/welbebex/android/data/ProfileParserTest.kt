/*
 * Runs ProfileParser.parseYaml on a small profile without Robolectric and checks everything it
 * derives. That covers group order, how a group's members are resolved and typed, filtering for
 * include-all groups, hidden flags, icons, the node count, the active node, and how each rule
 * splits into its fields.
 */
package com.github.welbebex.android.data

import org.junit.Assert.assertEquals
import org.junit.Test

class ProfileParserTest {
    @Test
    fun groupsNodesAndRulesAreReadFromTheProfile() {
        val parsed = ProfileParser.parseYaml(
            """
            proxies:
              - {name: HK-1, type: ss}
              - {name: US-1, type: vmess}
              - {name: HK-2, type: trojan}
            proxy-groups:
              - {name: Proxy, type: select, proxies: [Auto, DIRECT], icon: 'https://x/p.png'}
              - {name: Auto, type: url-test, include-all: true, filter: 'HK', exclude-type: trojan}
              - {name: Hidden, type: select, proxies: [US-1], hidden: true}
            rules:
              - DOMAIN-SUFFIX,example.com,Proxy
              - IP-CIDR,10.0.0.0/8,DIRECT,no-resolve
              - AND,((NETWORK,UDP),(DST-PORT,443)),REJECT
              - MATCH,Proxy
            """.trimIndent(),
        )

        // Groups are listed in file order, the hidden one included.
        assertEquals(listOf("Proxy", "Auto", "Hidden"), parsed.groupNames)
        // A member naming a group takes that group's type, and DIRECT is typed DIRECT.
        assertEquals(listOf("Auto" to "url-test", "DIRECT" to "DIRECT"), parsed.groups.getValue("Proxy").proxies.map { it.name to it.type })
        // Auto takes all proxies and keeps those matching HK, minus type trojan: HK-1 stays, US-1
        // fails the filter and HK-2 is excluded by type.
        assertEquals(listOf("HK-1"), parsed.groups.getValue("Auto").proxies.map { it.name })
        assertEquals(true, parsed.groups.getValue("Hidden").hidden)
        // Auto is the first entry of the first group, Proxy.
        assertEquals("Auto", parsed.activeNode)
        assertEquals(mapOf("Proxy" to "https://x/p.png"), parsed.groupIcons)
        // Counts the three proxies, not the group members.
        assertEquals(3, parsed.totalNodes)
        // Each rule splits into type, payload, target and a no-resolve flag; the AND payload keeps
        // its inner commas, and MATCH has an empty payload.
        assertEquals(
            listOf(
                ParsedRule("DOMAIN-SUFFIX", "example.com", "Proxy", false),
                ParsedRule("IP-CIDR", "10.0.0.0/8", "DIRECT", true),
                ParsedRule("AND", "((NETWORK,UDP),(DST-PORT,443))", "REJECT", false),
                ParsedRule("MATCH", "", "Proxy", false),
            ),
            parsed.rules,
        )
    }
}
