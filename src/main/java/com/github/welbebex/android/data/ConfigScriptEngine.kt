/*
 * Runs a profile's user scripts over its YAML config, one after another, so that each script sees
 * the config produced by the one before it. executeScripts selects the enabled scripts in the
 * requested order and checks each script's content against its pinned hash. It then passes the
 * script to executeSingleScriptStep, which uses routeScriptKind to choose between the QuickJS path
 * and the YAML-merge path. Every step returns a SingleScriptOutcome. If any step fails, the whole
 * run gives back the untouched input YAML instead of a partly rewritten one.
 */
package com.github.welbebex.android.data

import android.content.Context
import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import org.yaml.snakeyaml.Yaml

object ConfigScriptEngine {
    /** Detects a JS entry point: a `main` function/assignment or a module export. */
    val JS_ENTRY_REGEX = Regex("""\b(function\s+main\s*\(|\bmain\s*[=(]|module\.exports|export\s+default\b)""")

    /** Maximum run time of one JS script, in milliseconds. */
    val scriptTimeoutMs: Short = 5_000

    /** Kind of a script's content, as decided by [routeScriptKind]. */
    enum class ScriptKind {
        JS,
        YAML
    }

    /** Outcome of one script step: a complete rewritten config, no effect, or a hard failure. */
    sealed class SingleScriptOutcome {
        data class Applied(val newYaml: String, val strippedProtectedKeys: List<String>) : SingleScriptOutcome()
        data object NoOp : SingleScriptOutcome()   // valid script, nothing to change (skip silently)
        data object Failed : SingleScriptOutcome() // the script was rejected or errored
    }

    /**
     * Delegates to the internal normalizer starting at depth 0. Callers that pass nothing get a
     * fresh TraversalBudget as the shared seen argument.
     */
    internal fun normalizeYamlData(data: Any?, seen: TraversalBudget = TraversalBudget()): Any? =
        ConfigScriptSupport.normalizeYamlDataInternal(data, 0, seen)

    /** Returns JS, YAML, or null when the content looks like neither. */
    internal fun routeScriptKind(scriptCode: String, yaml: Yaml): ScriptKind? {
        // Any arrow `=>` also skips the YAML probe and routes to JS. For example, `main = c => c`
        // is JS even though it has no `function` keyword.
        val looksLikeJs = JS_ENTRY_REGEX.containsMatchIn(scriptCode)
        if (!looksLikeJs && !scriptCode.contains("=>")) {
            // Blank text never counts as YAML. Parse errors are swallowed and treated as not a
            // map, so only a top-level mapping such as `dns: {enable: true}` is routed to the YAML
            // path.
            if (scriptCode.isNotBlank() &&
                runCatching { yaml.load<Any?>(scriptCode) is Map<*, *> }.getOrDefault(false)
            ) {
                return ScriptKind.YAML
            }
            // Text such as `hello`, which parses to a plain string and mentions no JS keyword, is
            // rejected. Text that mentions `function` or `module` still falls through to JS.
            if (!scriptCode.contains("function") && !scriptCode.contains("=>") && !scriptCode.contains("module")) {
                return null
            }
        }
        return ScriptKind.JS
    }

    suspend fun applyJsScriptStep(
        item: ScriptItem,
        scriptCode: String,
        rawYaml: String,
        yaml: Yaml,
        logToRepo: Boolean,
        profileName: String
    ): SingleScriptOutcome {
        // An unparsable or empty config yields NoOp before the script ever runs, so a broken base
        // config is left as it is instead of being counted as a failure.
        val configMap = runCatching { yaml.load<Any?>(rawYaml) }.getOrNull() ?: return SingleScriptOutcome.NoOp
        // The config goes through JSON because the script receives it as a JSON string.
        val jsonConfig = ConfigScriptSupport.anyToJsonElementInternal(configMap, 0, TraversalBudget())
        val configJsonStr = ConfigScriptSupport.scriptJson.encodeToString(JsonElement.serializer(), jsonConfig)
        val logs = ArrayList<String>()

        val newConfigJsonStr: String? = try {
            ConfigScriptSupport.executeWithQuickJS(
                scriptCode, configJsonStr, item.name,
                scriptTimeoutMs.toLong(), logs,
                profileName
            )
        } catch (t: Throwable) {
            // Cancellation must keep propagating so the coroutine can stop. Any other error is
            // wrapped and then caught in executeSingleScriptStep, which turns it into Failed.
            if (t is CancellationException) throw t
            throw IllegalStateException("QuickJS: ${t.message ?: t.javaClass.simpleName}", t)
        }

        // Results of null, a blank string, or the literal texts "undefined" and "null" all mean
        // the script returned nothing usable. So does any JSON that is not an object, such as an
        // array.
        val resultMap = if (!newConfigJsonStr.isNullOrBlank() && newConfigJsonStr != "undefined" && newConfigJsonStr != "null") {
            val resultElement = runCatching {
                ConfigScriptSupport.scriptJson.decodeFromString(JsonElement.serializer(), newConfigJsonStr)
            }.getOrNull()
            if (resultElement is JsonObject) {
                val seen = TraversalBudget()
                runCatching {
                    // Each top-level value is converted starting at depth 1 with one shared seen
                    // instance. A conversion error discards the whole result instead of keeping it
                    // partially.
                    resultElement.mapValues { (_, value) ->
                        ConfigScriptSupport.jsonElementToPlainValue(value, 1, seen)
                    }
                }.getOrNull()
            } else null
        } else null

        if (resultMap != null && resultMap.isNotEmpty()) {
            val finalResultMap = LinkedHashMap<String, Any?>(resultMap.size)
            resultMap.forEach { (k, v) -> finalResultMap[k] = v }

            @Suppress("UNCHECKED_CAST")
            val originalConfig = configMap as? Map<String, Any?>
            if (originalConfig != null) {
                // Keep the original proxies/providers when the script dropped all of them.
                val hasProxies = ConfigScriptSupport.PROXY_LIST_KEYS.any { (finalResultMap[it] as? List<*>)?.isNotEmpty() == true }
                val hasProxyProviders = (finalResultMap["proxy-providers"] as? Map<*, *>)?.isNotEmpty() == true
                if (!hasProxies && !hasProxyProviders) {
                    val originalProxies = ConfigScriptSupport.PROXY_LIST_KEYS.firstNotNullOfOrNull { originalConfig[it] as? List<*> }
                        ?.takeIf { it.isNotEmpty() }
                    val originalProviders = (originalConfig["proxy-providers"] as? Map<*, *>)?.takeIf { it.isNotEmpty() }
                    // The original list is written back under "proxies", whichever of the
                    // PROXY_LIST_KEYS it came from.
                    originalProxies?.let { finalResultMap["proxies"] = it }
                    originalProviders?.let { finalResultMap["proxy-providers"] = it }
                }
                // Keep the original proxy groups when the script left none.
                val originalGroups = ConfigScriptSupport.PROXY_GROUP_LIST_KEYS.firstNotNullOfOrNull { originalConfig[it] } as? List<*>
                if (!originalGroups.isNullOrEmpty()) {
                    val resultGroups = ConfigScriptSupport.PROXY_GROUP_LIST_KEYS.firstNotNullOfOrNull { finalResultMap[it] } as? List<*>
                    if (resultGroups.isNullOrEmpty()) {
                        finalResultMap["proxy-groups"] = originalGroups
                    }
                }
            }

            // A protected key is reported when it is new or its value differs from the original.
            // For example, if `mode` stays `rule` it is not listed, but changing it to `global`
            // lists it.
            val protectedStripped = finalResultMap.keys.filter { key ->
                ConfigValidation.isProtectedTopLevelKey(
                    key
                ) && (originalConfig == null || !originalConfig.containsKey(key) || originalConfig[key] != finalResultMap[key])
            }
            // If the YAML dump comes out blank, the step is treated as NoOp and not as Applied.
            val newYaml = yaml.dump(normalizeYamlData(finalResultMap))
            if (newYaml.isNotBlank()) {
                if (logToRepo) LogRepository.addLog("info", "JS 脚本 [${item.name}] 成功复写配置", false)
                Log.i("ConfigScriptEngine", "Successfully applied script: ${item.name}")
                return SingleScriptOutcome.Applied(newYaml, protectedStripped)
            }
            return SingleScriptOutcome.NoOp
        }

        // The script returned no usable object; report the first [WARN] line of its run if there is one.
        if (logToRepo) {
            // Only the first line starting with [WARN] is logged. Without one, a fixed message
            // saying the rewrite did not take effect is logged.
            val detail = logs.firstOrNull { it.startsWith("[WARN]") } ?: "未返回有效配置对象，本次改写未生效"
            LogRepository.addLog("warning", "JS 脚本 [${item.name}] $detail", false)
        }
        return SingleScriptOutcome.NoOp
    }

    fun applyYamlSnippetStep(
        item: ScriptItem,
        scriptCode: String,
        rawYaml: String,
        yaml: Yaml,
        logToRepo: Boolean
    ): SingleScriptOutcome {
        // If parsing fails, scriptYaml is null, and the step falls through to Failed below.
        val scriptYaml = runCatching { yaml.load<Any?>(scriptCode) }.getOrNull()

        // An empty map such as `{}` is routed here as YAML but still ends in Failed.
        if (scriptYaml is Map<*, *> && scriptYaml.isNotEmpty()) {
            val originalYaml = runCatching { yaml.load<Any?>(rawYaml) as? Map<*, *> }.getOrNull()

            if (originalYaml != null) {
                val scriptKeys = scriptYaml.keys.mapNotNull { it?.toString() }
                // Every protected key named in the snippet is reported, once each, whether or not
                // its value actually changes.
                val strippedProtectedKeys = scriptKeys.filter { ConfigValidation.isProtectedTopLevelKey(it) }.toMutableSet().toList()
                val resultMap = LinkedHashMap<String, Any?>()
                // Null keys are dropped and all other keys become strings, so later lookups by
                // string name work.
                originalYaml.forEach { (k, v) -> if (k != null) resultMap[k.toString()] = v }

                var prependRules: List<*>? = null
                var appendRules: List<*>? = null

                // Snippet keys are applied in their own order. The two rule keys are held back so
                // they can be applied to the final rules list after all other keys.
                scriptYaml.forEach { (k, v) ->
                    if (k == null) return@forEach
                    val key = k.toString()
                    when (key) {
                        "prepend-rules" -> if (v is List<*>) prependRules = v
                        "append-rules" -> if (v is List<*>) appendRules = v
                        else -> {
                            val originalVal = resultMap[key]
                            when {
                                // Nested maps are merged only for keys listed in
                                // DEEP_MERGE_MAP_KEYS, matched in lowercase. Any other map value
                                // replaces the original map wholesale.
                                originalVal is Map<*, *> && v is Map<*, *> &&
                                    key.lowercase() in ConfigScriptSupport.DEEP_MERGE_MAP_KEYS ->
                                    resultMap[key] = ConfigScriptSupport.deepMergeMaps(originalVal, v)

                                // Lists are concatenated and duplicates removed in first-seen
                                // order. For example, [a, b] plus [b, c] gives [a, b, c].
                                originalVal is List<*> && v is List<*> ->
                                    resultMap[key] = (originalVal + v).toMutableSet().toList()

                                else -> resultMap[key] = v
                            }
                        }
                    }
                }

                if ((prependRules != null && prependRules!!.isNotEmpty()) || (appendRules != null && appendRules!!.isNotEmpty())) {
                    // If there is no "rules" list, or it is not a list, merging starts from an
                    // empty list.
                    val originalRules = ArrayList<Any?>((resultMap["rules"] as? List<*>) ?: emptyList<Any?>())
                    prependRules?.takeIf { it.isNotEmpty() }?.let { prepend ->
                        val merged = ArrayList<Any?>(prepend.size + originalRules.size)
                        merged.addAll(prepend)
                        merged.addAll(originalRules)
                        originalRules.clear()
                        // The prepended rules come first and duplicates keep their first position.
                        // For example, prepend [X, Y] onto [Y, Z] gives [X, Y, Z].
                        originalRules.addAll(merged.toMutableSet().toList())
                    }
                    appendRules?.takeIf { it.isNotEmpty() }?.let { append ->
                        // Appended rules go before the final MATCH/FINAL rule.
                        val fallbackIndex = originalRules.indexOfFirst {
                            val s = it?.toString()?.trim() ?: ""
                            s.startsWith("MATCH,", true) || s.startsWith("FINAL,", true)
                        }
                        // With rules [A, "MATCH,DIRECT"] and append [B], the result is [A, B,
                        // "MATCH,DIRECT"]. With no MATCH or FINAL rule, the new rules go at the
                        // end. Rules already present are skipped.
                        val insertIndex = if (fallbackIndex >= 0) fallbackIndex else originalRules.size
                        originalRules.addAll(insertIndex, append.filter { it !in originalRules })
                    }
                    resultMap["rules"] = originalRules
                }

                val newYaml = yaml.dump(normalizeYamlData(resultMap))
                if (newYaml.isNotBlank()) {
                    if (logToRepo) LogRepository.addLog("info", "已安全合并脚本 [${item.name}] YAML 片段", false)
                    return SingleScriptOutcome.Applied(newYaml, strippedProtectedKeys)
                }
            }
            // Reached when the base config is not a map or the dump is blank. The snippet itself
            // was valid, so this counts as NoOp.
            return SingleScriptOutcome.NoOp
        }
        Log.w("ConfigScriptEngine", "Script ${item.name} is neither JS nor a valid YAML snippet; ignored")
        if (logToRepo) LogRepository.addLog("warning", "脚本 [${item.name}] 既不是 JS 也不是有效的 YAML 片段，已忽略", false)
        return SingleScriptOutcome.Failed
    }

    suspend fun executeSingleScriptStep(
        item: ScriptItem,
        scriptCode: String,
        rawYaml: String,
        yaml: Yaml,
        logToRepo: Boolean,
        profileName: String
    ): SingleScriptOutcome {
        try {
            // A kind that cannot be recognised is counted as Failed, not NoOp, so it makes the
            // whole run fall back to the original config.
            return when (routeScriptKind(scriptCode, yaml)) {
                null -> {
                    Log.w("ConfigScriptEngine", "Script ${item.name} content is not JS or YAML; ignored")
                    if (logToRepo) LogRepository.addLog("warning", "脚本 [${item.name}] 内容无法识别，已忽略", false)
                    SingleScriptOutcome.Failed
                }
                ScriptKind.JS -> applyJsScriptStep(item, scriptCode, rawYaml, yaml, logToRepo, profileName)
                ScriptKind.YAML -> applyYamlSnippetStep(item, scriptCode, rawYaml, yaml, logToRepo)
            }
        } catch (t: Throwable) {
            // Errors from either path, including wrapped QuickJS errors, become Failed here. Only
            // cancellation escapes.
            if (t is CancellationException) throw t
            Log.e("ConfigScriptEngine", "Error executing script ${item.name}", t)
            if (logToRepo) LogRepository.addLog("warning", "执行脚本 [${item.name}] 失败: ${t.message ?: t.javaClass.simpleName}", false)
            return SingleScriptOutcome.Failed
        }
    }

    suspend fun executeScripts(
        targetScriptIds: List<String>?,
        rawYaml: String,
        context: Context,
        logToRepo: Boolean,
        profileName: String
    ): ScriptExecutionResult = withContext(Dispatchers.Default) {
        // A null or empty id list returns the input unchanged without loading any scripts.
        if (targetScriptIds.isNullOrEmpty()) return@withContext ScriptExecutionResult(rawYaml)

        val scripts = ScriptManager.getScripts(context).filter { it.enabled }
        val scriptMap = scripts.associateBy { it.id }
        // The run order follows targetScriptIds. Repeated ids run once, and ids that are unknown
        // or disabled are dropped.
        val sortedScripts = targetScriptIds.distinct().mapNotNull { scriptMap[it] }

        if (sortedScripts.isEmpty()) return@withContext ScriptExecutionResult(rawYaml)

        var workingYaml = rawYaml
        val failed = mutableListOf<String>()
        val strippedProtectedKeys = LinkedHashSet<String>()
        // One Yaml instance is shared by every step of this run.
        val yaml = YamlSupport.create()
        var appliedCount = 0

        sortedScripts.forEach { item ->
            // Only run a script whose content still matches its pinned SHA-256 fingerprint.
            // [ioLock] is held across read and hash so the file cannot change in between.
            val scriptCode = synchronized(ScriptManager.ioLock) {
                // Use the current stored entry, falling back to the captured one.
                val live = ScriptManager.getScripts(context).firstOrNull { it.id == item.id } ?: item
                // No pinned fingerprint means the script is not executed.
                if (live.contentHash.isBlank()) return@synchronized null
                val code = ScriptManager.readScriptCode(context, live)
                val pinnedHash = live.contentHash
                // Code that is empty, or whose SHA-256 differs from the pinned hash, becomes null.
                // Either case is reported as a fingerprint mismatch and counted as failed.
                if (pinnedHash.isBlank() || code.isEmpty() || ScriptManager.sha256(code) != pinnedHash) null else code
            }
            if (scriptCode == null) {
                Log.e("ConfigScriptEngine", "Script ${item.name} content does not match its pinned fingerprint; skipping")
                if (logToRepo) LogRepository.addLog("warning", "脚本 [${item.name}] 内容与指纹不符，已跳过执行", false)
                failed.add(item.name)
                return@forEach
            }
            // Whitespace-only code passes the hash check but is skipped without being counted as
            // applied or failed.
            if (scriptCode.isBlank()) return@forEach
            when (val out = executeSingleScriptStep(item, scriptCode, workingYaml, yaml, logToRepo, profileName)) {
                is SingleScriptOutcome.Applied -> {
                    // The next script receives this output as its input, so scripts build on each
                    // other's changes.
                    workingYaml = out.newYaml
                    strippedProtectedKeys += out.strippedProtectedKeys
                    appliedCount += 1
                }
                SingleScriptOutcome.NoOp -> {}
                SingleScriptOutcome.Failed -> failed.add(item.name)
            }
        }

        if (failed.isNotEmpty()) {
            if (logToRepo) {
                // Failed script names are joined with the CJK enumeration comma.
                val names = failed.joinToString("、")
                LogRepository.addLog("warning", "配置脚本未全部成功：${failed.size}/${sortedScripts.size} 个脚本失败（$names），本次将使用未改写的原始配置", false)
            }
        } else if (strippedProtectedKeys.isNotEmpty() && logToRepo) {
            // Protected keys changed by a script are overridden at runtime, so say so rather than quietly "succeed".
            LogRepository.addLog("info", "脚本修改的受保护键将被运行时安全配置覆盖: ${strippedProtectedKeys.joinToString(", ")}", false)
        }
        // On any failure the original YAML is returned unchanged.
        ScriptExecutionResult(if (failed.isEmpty()) workingYaml else rawYaml, appliedCount, failed, strippedProtectedKeys.toList())
    }
}
