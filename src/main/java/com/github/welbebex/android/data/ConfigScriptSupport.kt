/*
 * Runs a user's config-rewriting script in a sandboxed QuickJS engine and converts value trees
 * between Map/List, YAML-derived and kotlinx JsonElement forms. executeWithQuickJS creates the
 * engine with a timeout and memory limit, routes console output into the caller's list, and adds a
 * CommonJS-style module object. It then rewrites ES export syntax, evaluates the script and runs a
 * generated runner that calls main. Flags the runner leaves in globals decide whether its JSON
 * output is used. The tree converters recurse with a depth and one shared budget object, calling
 * enter before each container, countScalar for each leaf, and removing the container from
 * budget.onPath on exit.
 */
package com.github.welbebex.android.data

import android.util.Log
import com.dokar.quickjs.QuickJs
import com.dokar.quickjs.QuickJsInterruptedException
import com.dokar.quickjs.binding.define
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.io.Serializable
import java.util.Locale
import java.util.ArrayList
import kotlin.text.Regex

object ConfigScriptSupport {
    internal val scriptJson = Json { isLenient = true; ignoreUnknownKeys = true }
    /**
     * Multiline and anchored at line start; group 1 keeps the indentation, so "  export default
     * function main(c)" becomes "  module.exports = function main(c)".
     */
    private val EXPORT_DEFAULT_REGEX = Regex("""(?m)^([ \t]*)export\s+default\s+""")
    /**
     * The lookahead only allows function, async function, const, let or var after export, and only
     * the export keyword is removed. "export async function main(c)" becomes "async function
     * main(c)", a global the runner finds through typeof main; "export class" and "export {…}" are
     * left as written.
     */
    private val EXPORT_NAMED_REGEX = Regex("""(?m)^([ \t]*)export\s+(?=(?:async\s+)?function\b|const\b|let\b|var\b)""")
    internal val DEEP_MERGE_MAP_KEYS = setOf("rule-providers", "proxy-providers", "hosts")
    internal val PROXY_LIST_KEYS = listOf("proxies", "Proxy", "Proxies")
    internal val PROXY_GROUP_LIST_KEYS = listOf("proxy-groups", "Proxy Group")

    /**
     * 在 QuickJS 中执行脚本的 main()，返回改写后的 JSON 字符串；
     * 脚本返回 Promise 或无有效输出时返回 null，超时抛出 IllegalStateException
     */
    internal suspend fun executeWithQuickJS(
        scriptContent: String,
        configJson: String,
        scriptName: String,
        timeoutMs: Long,
        consoleLogs: ArrayList<String>,
        profileName: String,
    ): String? {
        // Nullable so both catch blocks can close whatever engine was created before the failure.
        var js: QuickJs? = null
        try {
            js = QuickJs.create(Dispatchers.Default)
            js.evaluationTimeoutMillis = timeoutMs
            js.memoryLimit = 64L * 1024 * 1024

            // Every console level feeds pushConsoleLog, which caps how many entries the script can
            // add and how long each one is.
            js.define("console") {
                function("log") { args -> pushConsoleLog(consoleLogs, "LOG", args) }
                function("info") { args -> pushConsoleLog(consoleLogs, "INFO", args) }
                function("warn") { args -> pushConsoleLog(consoleLogs, "WARN", args) }
                function("error") { args -> pushConsoleLog(consoleLogs, "ERROR", args) }
            }
            // Runs before the user script so CommonJS assignments and the rewritten export default
            // both have a module.exports to write to.
            js.evaluate<Unit>(
                "var module = { exports: {} }; var exports = module.exports;",
                filename = "main.js",
            )

            val cleanJs = EXPORT_DEFAULT_REGEX.replace(scriptContent, "$1module.exports = ")
            val compatibleJs = EXPORT_NAMED_REGEX.replace(cleanJs, "$1")
            // The result is ignored; this evaluation only defines main or fills module.exports for
            // the runner.
            js.evaluate<Any?>(compatibleJs, filename = "main.js")

            // The config JSON and the profile name go in as quoted JS string literals, so their
            // content cannot end the generated source early.
            val jsRunner = buildJsRunnerCode(
                jsonToJsStringLiteral(configJson),
                jsonToJsStringLiteral(profileName),
            )
            // The runner returns the stringified config, or '' in every case where it sets a flag.
            val rawJsonString = js.evaluate<String>(jsRunner, filename = "main.js")

            // The flags are globals set by the runner and are read back with separate evaluations;
            // a null return tells the caller to keep the config unchanged.
            val promiseDropped = evaluateJsFlag(js, "__promiseDropped === true ? '1' : '0'")
            if (promiseDropped) {
                Log.w(
                    "ConfigScriptEngine",
                    "Script $scriptName returned a Promise; async main() is not supported",
                )
                consoleLogs.add("[WARN] main() 返回了 Promise（异步脚本不支持），本次改写未生效")
                try { js.close() } catch (_: Throwable) {}
                return null
            }
            val emptyOutput = evaluateJsFlag(js, "__emptyOutput === true ? '1' : '0'")
            // A blank string also covers the runner's '' return, even when reading the flag failed
            // and evaluateJsFlag gave false.
            val isBlank = rawJsonString.isBlank()
            if (emptyOutput || isBlank) {
                Log.w(
                    "ConfigScriptEngine",
                    "Script $scriptName returned empty/null output; rewrite skipped",
                )
                consoleLogs.add("[WARN] main() 未返回有效配置对象，本次改写未生效")
                try { js.close() } catch (_: Throwable) {}
                return null
            }

            try { js.close() } catch (_: Throwable) {}
            return rawJsonString
        } catch (e: QuickJsInterruptedException) {
            try { js?.close() } catch (_: Throwable) {}
            throw IllegalStateException("脚本执行超时（超过 ${timeoutMs / 1000}s）")
        } catch (e: Throwable) {
            try { js?.close() } catch (_: Throwable) {}
            throw e
        }
    }

    private fun pushConsoleLog(consoleLogs: ArrayList<String>, level: String, args: Array<Any?>) {
        // After 100 entries, further console calls are dropped; each joined message is cut to 4096
        // characters.
        if (consoleLogs.size >= 100) return
        val message = args.joinToString(" ") { consoleArgToString(it) }
        consoleLogs.add("[$level] ${message.take(4096)}")
    }

    /**
     * Renders one console argument: at most 8 levels deep, 64 entries per container and 4096
     * characters per string. stack holds the containers on the current path.
     */
    private fun consoleArgToString(value: Any?, depth: Int = 0, stack: MutableSet<Any?> = mutableSetOf()): String {
        // 深度上限对字符串以外的所有非 null 值生效
        if (value != null && value !is String && depth >= 8) return "[MaxDepth]"
        return when (value) {
            null -> "null"
            is String -> value.take(4096)
            is Map<*, *> -> {
                // A container already on the current path prints [Circular]. Removing it in
                // finally lets the same container print normally in sibling positions.
                if (!stack.add(value)) return "[Circular]"
                try {
                    value.entries.take(64).joinToString(", ", "{", "}") { (k, v) ->
                        "\"$k\":${consoleArgToString(v, depth + 1, stack)}"
                    }
                } finally {
                    stack.remove(value)
                }
            }
            is List<*> -> {
                if (!stack.add(value)) return "[Circular]"
                try {
                    value.take(64).joinToString(", ", "[", "]") {
                        consoleArgToString(it, depth + 1, stack)
                    }
                } finally {
                    stack.remove(value)
                }
            }
            else -> value.toString().take(4096)
        }
    }

    /**
     * Only the exact string "1" counts as true. Any evaluation error reads as false, so a missing
     * flag cannot abort the run, but cancellation is rethrown so the coroutine still stops.
     */
    private suspend fun evaluateJsFlag(js: QuickJs, script: String): Boolean {
        return try {
            js.evaluate<String>(script, filename = "main.js") == "1"
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Builds a double-quoted JS literal by escaping backslash, quote and control characters. The
     * text a"b followed by a newline becomes "a\"b\n".
     */
    private fun jsonToJsStringLiteral(raw: String): String {
        val sb = StringBuilder(raw.length + 16)
        sb.append('"')
        for (c in raw) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\t' -> sb.append("\\t")
                '\b' -> sb.append("\\b")
                else -> when {
                    c.code < 0x20 -> sb.append(String.format(Locale.ROOT, "\\u%04x", c.code))
                    else -> sb.append(c)
                }
            }
        }
        sb.append('"')
        return sb.toString()
    }

    /**
     * Deep copies of the input proxies (first of proxies, Proxies, Proxy) and proxy-groups are
     * taken before main runs, because main may mutate its input. main is looked up as a global,
     * then module.exports, then module.exports.main. An array result becomes the input's proxies.
     * A thenable result sets __promiseDropped. Copied proxies are restored when the output has
     * neither non-empty proxies nor a non-empty proxy-providers object; groups are restored when
     * the output's proxy-groups is missing, not an array, or empty.
     */
    private fun buildJsRunnerCode(
        configLiteral: String,
        profileNameLiteral: String,
    ): String = """
        var __promiseDropped = false;
        var __emptyOutput = false;
        (function() {
            var __input = JSON.parse($configLiteral);
            var inProxies = __input.proxies ? JSON.parse(JSON.stringify(__input.proxies)) :
                            (__input.Proxies ? JSON.parse(JSON.stringify(__input.Proxies)) :
                            (__input.Proxy ? JSON.parse(JSON.stringify(__input.Proxy)) : null));
            var inGroups = __input['proxy-groups'] ? JSON.parse(JSON.stringify(__input['proxy-groups'])) : null;
            var __fn = (typeof main === 'function') ? main :
                       (typeof module !== 'undefined' && typeof module.exports === 'function') ? module.exports :
                       (typeof module !== 'undefined' && module.exports && typeof module.exports.main === 'function') ? module.exports.main :
                       null;
            if (!__fn) {
                __emptyOutput = true;
                return '';
            }
            var __res = __fn(__input, $profileNameLiteral);
            if (typeof __res === 'undefined' || __res === null) {
                __emptyOutput = true;
                return '';
            }
            if (__res && typeof __res.then === 'function') {
                __promiseDropped = true;
                return '';
            }
            if (Array.isArray(__res)) {
                __input.proxies = __res;
                __res = __input;
            }
            var outProxies = __res.proxies || __res.Proxies || __res.Proxy;
            var hasOutProxies = Array.isArray(outProxies) && outProxies.length > 0;
            var outProviders = __res['proxy-providers'];
            var hasOutProviders = outProviders && typeof outProviders === 'object' && !Array.isArray(outProviders) && Object.keys(outProviders).length > 0;
            if (inProxies && inProxies.length > 0 && !hasOutProxies && !hasOutProviders) {
                __res.proxies = inProxies;
            }
            if (inGroups && inGroups.length > 0 && (!__res['proxy-groups'] || !Array.isArray(__res['proxy-groups']) || __res['proxy-groups'].length === 0)) {
                __res['proxy-groups'] = inGroups;
            }
            return JSON.stringify(__res);
        })();
    """.trimIndent()

    /**
     * 深度合并两个 map，键一律 toString；两侧都是 Map 时递归合并，否则后者覆盖前者
     */
    internal fun deepMergeMaps(base: Map<*, *>, override: Map<*, *>): LinkedHashMap<String, Any?> {
        // Base order is kept and new override keys are appended. Null keys are dropped, and keys
        // are stringified, so 1 and "1" collide. base {a:{x:1},b:2} with override
        // {a:{y:3},b:{z:1}} gives {a:{x:1,y:3},b:{z:1}}.
        val result = LinkedHashMap<String, Any?>()
        for ((k, v) in base) if (k != null) result[k.toString()] = v
        for ((k, v) in override) {
            if (k == null) continue
            val key = k.toString()
            val existing = result[key]
            result[key] = if (existing is Map<*, *> && v is Map<*, *>) {
                deepMergeMaps(existing, v)
            } else v
        }
        return result
    }

    /**
     * 规整 YAML 解析出的树：
     * - 整数值的 Double/Float 转成 Long
     * - expected-status 的数值转成字符串
     */
    internal fun normalizeYamlDataInternal(value: Any?, depth: Int, budget: TraversalBudget): Any? = when (value) {
        is Map<*, *> -> {
            // enter runs before descending; the finally removes the container from budget.onPath
            // even when the recursion throws.
            budget.enter(depth, value)
            try {
                value.entries.associateTo(LinkedHashMap()) { (k, v) ->
                    val key = k?.toString() ?: ""
                    var result = normalizeYamlDataInternal(v, depth + 1, budget)

                    // The value is normalized first, so 200.0 becomes 200L and then "200".
                    if (key == "expected-status" && result is Number) {
                        result = result.toLong().toString()
                    }
                    key to result
                }
            } finally {
                budget.onPath.remove(value)
            }
        }
        is List<*> -> {
            budget.enter(depth, value)
            try {
                value.map { normalizeYamlDataInternal(it, depth + 1, budget) }
            } finally {
                budget.onPath.remove(value)
            }
        }
        else -> {
            budget.countScalar()
            when (value) {
                is Double -> if (
                    value % 1.0 == 0.0 &&
                    value >= Long.MIN_VALUE.toDouble() &&
                    value <= Long.MAX_VALUE.toDouble()
                ) {
                    value.toLong()
                } else {
                    value
                }
                is Float -> if (value % 1f == 0f) value.toLong() else value
                else -> value
            }
        }
    }

    /**
     * 把 JsonElement 树转成普通 Kotlin 结构（Map/List/标量）。
     * 退出容器时从路径集合中移除，避免共享的子树被误判为循环引用。
     */
    internal fun jsonElementToPlainValue(ele: JsonElement, depth: Int, budget: TraversalBudget): Serializable? = when (ele) {
        is JsonNull -> { budget.countScalar(); null }
        is JsonPrimitive -> {
            budget.countScalar()
            // Quoted JSON strings stay strings, so "123" is not turned into a number.
            if (ele.isString) {
                ele.content
            } else {
                // Non-string content tries Long, then Double, then the boolean literals, and
                // finally keeps the raw text. 42 gives 42L, 1.5 gives 1.5, and 1e3 fails the Long
                // parse and gives 1000.0.
                ele.content.toLongOrNull()
                    ?: ele.content.toDoubleOrNull()
                    ?: when (ele.content) {
                        "true" -> true
                        "false" -> false
                        else -> null
                    }
                    ?: ele.content
            }
        }
        is JsonArray -> {
            budget.enter(depth, ele)
            try {
                // Presized to the element count; the traversal is guarded the same way as in
                // normalizeYamlDataInternal.
                ele.mapTo(ArrayList(ele.size)) { jsonElementToPlainValue(it, depth + 1, budget) }
            } finally {
                budget.onPath.remove(ele)
            }
        }
        is JsonObject -> {
            budget.enter(depth, ele)
            try {
                // A LinkedHashMap keeps the JSON key order of the source object.
                LinkedHashMap<String, Any?>().apply {
                    for ((k, v) in ele) {
                        put(k, jsonElementToPlainValue(v, depth + 1, budget))
                    }
                }
            } finally {
                budget.onPath.remove(ele)
            }
        }
    }

    /** 把 Map/List/标量树转成 JsonElement，null 键的条目被跳过。 */
    internal fun anyToJsonElementInternal(any: Any?, depth: Int, budget: TraversalBudget): JsonElement =
        when (any) {
            is Map<*, *> -> {
                budget.enter(depth, any)
                try {
                    JsonObject(
                        buildMap {
                            for ((k, v) in any) {
                                if (k != null) {
                                    // Keys are stringified, so when two keys give the same string,
                                    // the later entry wins.
                                    put(k.toString(), anyToJsonElementInternal(v, depth + 1, budget))
                                }
                            }
                        },
                    )
                } finally {
                    budget.onPath.remove(any)
                }
            }
            is List<*> -> {
                budget.enter(depth, any)
                try {
                    JsonArray(any.map { anyToJsonElementInternal(it, depth + 1, budget) })
                } finally {
                    budget.onPath.remove(any)
                }
            }
            else -> {
                budget.countScalar()
                // Scalars that are not Boolean or Number, such as Char or enum values, become JSON
                // strings through toString.
                when (any) {
                    null -> JsonNull
                    is Boolean -> JsonPrimitive(any)
                    is Number -> JsonPrimitive(any)
                    else -> JsonPrimitive(any.toString())
                }
            }
        }
}
