/*
 * Unit checks for the functions that turn untrusted text into config. Subscription bodies are
 * sniffed, so that YAML or Base64 YAML is accepted and HTML, share links and multi-document YAML
 * are refused. Providers are validated for path and URL. User DNS and hosts entries are checked so
 * they cannot inject YAML. User overrides are merged into the rule list. The YAML loader is
 * checked for its limits on tags, aliases, expansion and nesting depth.
 */
package com.github.welbebex.android.data

import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Config sanitising and validation, and the YAML loader's safety limits. */
@RunWith(RobolectricTestRunner::class)
class ConfigSafetyTest {
    /**
     * The smallest valid config, used as the expected output of the sniffing checks.
     */
    private val yaml = "proxies: []\nrules:\n  - MATCH,DIRECT"

    @Test
    fun subscriptionBodiesAreSniffed() {
        // A leading BOM and a trailing newline are stripped, giving back the bare YAML.
        assertEquals(yaml, ConfigValidation.resolveSubscriptionYaml("\uFEFF$yaml\n"))
        assertEquals(yaml, ConfigValidation.resolveSubscriptionYaml(Base64.getEncoder().encodeToString(yaml.toByteArray())))
        assertNull(ConfigValidation.resolveSubscriptionYaml("<!DOCTYPE html><html></html>"))
        // Lines of share links are not YAML config, so the result is null.
        assertNull(ConfigValidation.resolveSubscriptionYaml("vmess://abc\nss://def"))
        // Two YAML documents separated by "---" are refused.
        assertNull(ConfigValidation.resolveSubscriptionYaml("just: text\n---\nrules: []"))
    }

    @Test
    fun providersMustStayInsideTheAppAndOnSafeUrls() {
        // validateConfigStructure returns null for a valid config and a non-null error otherwise;
        // this helper only adds the proxy-providers key in front.
        fun providers(body: String) = ConfigManager.validateConfigStructure("proxy-providers:\n$body", false)
        // An https URL with a path under ./ is accepted; the following lines reject an escaping
        // ../ path, a loopback http URL and an absolute file path.
        assertNull(providers("  p: {type: http, url: 'https://example.com/p.yaml', path: ./p/p.yaml}"))
        assertNotNull(providers("  p: {type: http, url: 'https://example.com/p.yaml', path: ../../p.yaml}"))
        assertNotNull(providers("  p: {type: http, url: 'http://127.0.0.1/p.yaml'}"))
        assertNotNull(providers("  p: {type: file, path: /data/p.yaml}"))
        // Malformed YAML is reported as an error too, not thrown.
        assertNotNull(ConfigManager.validateConfigStructure("a: [1\n", false))
    }

    @Test
    fun userEntriesCannotInjectYaml() {
        // Comma-separated input is split, trimmed and joined with newlines.
        assertEquals("https://dns.example/dns-query\n1.1.1.1", ConfigSanitizer.sanitizeDnsServerListSetting("https://dns.example/dns-query, 1.1.1.1"))
        // Each entry tries to smuggle YAML syntax: a newline with a key, a mapping, a list dash,
        // quotes, a comment or a flow bracket. Every one must come back null.
        for (bad in listOf("1.1.1.1\nmode: global", "a: b", "- 8.8.8.8", "\"x\"y", "8.8.8.8 #c", "[oops")) {
            assertNull(bad, ConfigSanitizer.sanitizeDnsServerEntry(bad))
        }
        // A bracketed IPv6 address with a port is kept unchanged.
        assertEquals("[2001:db8::1]:53", ConfigSanitizer.sanitizeDnsServerEntry("[2001:db8::1]:53"))
        // Only one-line "name: address" entries survive; an entry containing a newline and one
        // without a colon are dropped.
        assertEquals(listOf("router.lan: 10.0.0.1"), ConfigSanitizer.sanitizeHostsEntries(listOf("router.lan: 10.0.0.1", "x\ny: 1", "nohost")))
        // Kotlin input a\"b is written as a double-quoted YAML scalar with the backslash doubled
        // and the quote escaped: "a\\\"b".
        assertEquals("- \"a\\\\\\\"b\"", ConfigSanitizer.formatDnsServersYaml(emptyList(), listOf("a\\\"b")))
    }

    @Test
    fun overridesPutGuardAndUserRulesFirst() {
        val map = linkedMapOf<String, Any?>("rules" to listOf("MATCH,DIRECT"), "hosts" to mapOf("a.lan" to "10.0.0.9"))
        // Rules of "DOMAIN,x.com,REJECT" and "bad\nrule", plus a hosts entry for a.lan, are merged
        // into a map whose rules hold only MATCH,DIRECT.
        ConfigValidation.applyOverridesToMap(map, ConfigOverrides(listOf("DOMAIN,x.com,REJECT", "bad\nrule"), listOf("a.lan: 10.0.0.1"), emptyList()), true)
        val rules = map["rules"] as List<*>
        // The first rule is a generated AND rule that ends in REJECT; the valid user rule follows
        // it, then the profile's MATCH, and the rule containing a newline is gone.
        assertTrue(rules[0].toString().startsWith("AND,") && rules[0].toString().endsWith("REJECT"))
        assertEquals(listOf("DOMAIN,x.com,REJECT", "MATCH,DIRECT"), rules.drop(1))
        assertEquals(mapOf("a.lan" to "10.0.0.1"), map["hosts"])
        // The key is matched after trimming and regardless of case.
        assertTrue(ConfigValidation.isProtectedTopLevelKey(" External-Controller "))
    }

    @Test
    fun yamlLoaderRefusesTagsAndAliasBombsAndKeepsYaml12Scalars() {
        val loader = YamlSupport.create()
        // A global tag naming a Java class must not be constructed; loading throws instead.
        assertThrows(Exception::class.java) { loader.load<Any?>("x: !!javax.script.ScriptEngineManager []") }
        // 600 keys each hold two aliases to a ten-item list: 1200 alias uses, expanding to 12,000
        // items. The loader must throw.
        val bomb = buildString {
            append("a: &a [x, x, x, x, x, x, x, x, x, x]\n")
            for (i in 1..600) append("b$i: &b$i [*a, *a]\n")
        }
        assertThrows(Exception::class.java) { loader.load<Any?>(bomb) }
        // Under YAML 1.2 rules yes, 0755 and 12:30 stay strings, while true and 42 become a
        // Boolean and an Int.
        val scalars = loader.load<Map<String, Any?>>("a: yes\nb: 0755\nc: 12:30\nd: true\ne: 42")
        assertEquals(listOf<Any?>("yes", "0755", "12:30", true, 42), listOf("a", "b", "c", "d", "e").map { scalars[it] })
    }

    @Test
    fun expandedTreesAreBounded() {
        var deep: Any? = "leaf"
        // Seventy nested single-element lists around one string.
        repeat(70) { deep = listOf(deep) }
        val constructor = YamlSupport.BoundedSafeConstructor(org.yaml.snakeyaml.LoaderOptions())
        // The walk starts at depth 0 with a fresh one-element IntArray and must throw
        // IllegalStateException for this depth.
        assertThrows(IllegalStateException::class.java) { constructor.verifyExpandedBudget(deep, 0, IntArray(1)) }
        // The same seventy-deep nesting written as YAML flow sequences is reported as a structure
        // error.
        assertNotNull(ConfigManager.validateConfigStructure("a: " + "[".repeat(70) + "]".repeat(70), false))
        // A path containing a .. segment is refused even though a/../b would resolve back inside.
        assertFalse(ConfigValidation.isSafeProviderRelativePath("a/../b"))
    }
}
