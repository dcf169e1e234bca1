/*
 * Runs saved config scripts through ConfigScriptEngine against a fixed config. Scripts are created
 * with ScriptManager.saveScript, and their ids are passed to executeScripts in call order. The
 * tests check that YAML and JavaScript scripts apply in sequence. Any failure leaves the input
 * config text untouched. A script file rewritten outside the app does not run at all.
 */
package com.github.welbebex.android.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConfigScriptEngineTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * One proxy, one select group and one MATCH rule, so a change made by each script is easy to
     * see.
     */
    private val config = """
        proxies:
          - {name: a, type: ss, server: 1.1.1.1, port: 1, cipher: aes-128-gcm, password: x}
        proxy-groups:
          - {name: Proxy, type: select, proxies: [a]}
        rules:
          - MATCH,Proxy
    """.trimIndent()

    /**
     * A null id creates a new script of kind "config", enabled by the final true.
     */
    private fun save(name: String, code: String) =
        ScriptManager.saveScript(context, null, name, "", "", "config", code, true)

    private fun run(vararg scripts: ScriptItem) = runBlocking {
        ConfigScriptEngine.executeScripts(scripts.map { it.id }, config, context, false, "test")
    }

    @Test
    fun yamlAndJsScriptsRewriteTheConfigInOrder() {
        val yaml = save("yaml", "prepend-rules:\n  - DOMAIN,example.com,DIRECT\n")
        val js = save("js", "function main(config) { config['proxy-groups'][0].name = 'Renamed'; return config; }")

        // The YAML script runs first, so its rule sits ahead of MATCH,Proxy, and the JavaScript
        // then renames the group.
        val result = run(yaml, js)

        assertEquals(2, result.applied)
        val out = YamlSupport.create().load<Map<String, Any?>>(result.yaml)
        assertEquals(listOf("DOMAIN,example.com,DIRECT", "MATCH,Proxy"), out["rules"])
        assertEquals("Renamed", ((out["proxy-groups"] as List<*>)[0] as Map<*, *>)["name"])
    }

    @Test
    fun aFailingScriptLeavesTheConfigAsItWas() {
        val yaml = save("yaml", "prepend-rules:\n  - DOMAIN,example.com,DIRECT\n")
        val broken = save("broken", "function main(config) { throw new Error('boom'); }")

        val result = run(yaml, broken)

        // The YAML script succeeded, yet the result equals the original text, so nothing is kept
        // once any script fails; only the broken script's name is listed in failed.
        assertEquals(config, result.yaml)
        assertEquals(listOf("broken"), result.failed)
    }

    @Test
    fun aScriptChangedOutsideTheAppDoesNotRun() {
        val js = save("js", "function main(config) { config.mode = 'global'; return config; }")
        // Overwrites the script file directly, bypassing saveScript.
        File(ScriptManager.scriptsDir(context), js.scriptFile).writeText("function main(c) { c.rules = []; return c; }")

        val result = run(js)

        // Neither the saved code nor the replacement took effect, and the script is reported as
        // failed.
        assertEquals(config, result.yaml)
        assertTrue(result.failed.contains("js"))
    }
}
