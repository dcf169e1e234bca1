/*
 * Builds a SnakeYAML instance that loads through a safe constructor with global tags rejected and
 * input size and alias counts capped, and that dumps in block style with two-space indent and
 * numbered anchors. Its resolver first picks an implicit tag from a first-character rule table,
 * then turns YAML 1.1-only results into plain strings. After a load, callers can pass the result
 * to verifyExpandedBudget with a starting depth and a one-element counter to bound nesting and
 * total node count once aliases are expanded.
 */
package com.github.welbebex.android.data

import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor
import org.yaml.snakeyaml.inspector.TagInspector
import org.yaml.snakeyaml.nodes.Tag
import org.yaml.snakeyaml.representer.Representer
import org.yaml.snakeyaml.resolver.Resolver
import org.yaml.snakeyaml.serializer.NumberAnchorGenerator

/**
 * 构建 SnakeYAML 实例的集中点。
 *
 * 加载后可用 [BoundedSafeConstructor.verifyExpandedBudget] 检查展开后的对象图：
 * 最多 [BoundedSafeConstructor.maxNodes] 个节点、[BoundedSafeConstructor.maxDepth] 级嵌套。
 */
internal object YamlSupport {
    fun create(): Yaml {
        val loaderOptions =
            LoaderOptions().apply {
                // 拒绝所有全局标签。
                tagInspector = TagInspector { false }
                // 输入文档的最大码点数：25 MiB。
                codePointLimit = 25 * 1024 * 1024
                // 集合中别名数量上限。
                maxAliasesForCollections = 512
            }

        val dumperOptions =
            DumperOptions().apply {
                anchorGenerator = NumberAnchorGenerator(0)
                defaultFlowStyle = DumperOptions.FlowStyle.BLOCK
                isPrettyFlow = true
                indent = 2
                width = 100000 // 实际上不换行。
            }

        // The same dumperOptions go to both the Representer and the Yaml, so dump settings agree.
        // Every load goes through the bounded constructor and the YAML 1.2 resolver.
        return Yaml(BoundedSafeConstructor(loaderOptions), Representer(dumperOptions), dumperOptions, loaderOptions, Yaml12Resolver())
    }

    /**
     * 按 YAML 1.2 语义修正隐式标量的解析结果：只有 `true`/`false` 保持 BOOL；
     * 含 `:` 或前导 0 的整数、含 `:` 的浮点数以及时间戳都降级为 STR。
     */
    class Yaml12Resolver : Resolver() {
        /**
         * The string argument lists the first characters a rule is indexed under, and the number
         * is the longest value that rule will test. Within one first character, rules are tried in
         * the order added, so BOOL is tried before INT and FLOAT.
         */
        override fun addImplicitResolvers() {
            addImplicitResolver(Tag.BOOL, BOOL, "yYnNtTfFoO", 10)
            addImplicitResolver(Tag.INT, INT, "-+0123456789", 1024)
            addImplicitResolver(Tag.FLOAT, FLOAT, "-+0123456789.", 1024)
            addImplicitResolver(Tag.MERGE, MERGE, "<", 10)
            addImplicitResolver(Tag.NULL, NULL, "~nN\u0000", 10)
            // With a null first character, this rule is stored under the null key. It is tried for
            // every implicit scalar, but only after that scalar's first-character rules fail.
            addImplicitResolver(Tag.NULL, EMPTY, null, 10)
            addImplicitResolver(Tag.TIMESTAMP, TIMESTAMP, "0123456789", 50)
            addImplicitResolver(Tag.YAML, YAML, "!&*", 10)
        }

        // 先按隐式解析器表得出标签，再把 YAML 1.1 特有的结果降级为 STR。
        override fun resolve(
            kind: org.yaml.snakeyaml.nodes.NodeId,
            value: String?,
            implicit: Boolean,
        ): Tag {
            // For example, "yes" resolves to BOOL and "12:30" resolves to INT, and both become STR
            // below.
            val resolved = resolveAsYaml12(kind, value, implicit)
            // Explicit tags and null values pass through unchanged.
            if (implicit && value != null) {
                when {
                    resolved == Tag.BOOL -> {
                        // 降级除 `true` 和 `false` 之外的任何 YAML 1.1-ism
                        // （`y/n/yes/no/on/off`）。
                        val lower = value.lowercase()
                        if (lower != "true" && lower != "false") return Tag.STR
                    }
                    resolved == Tag.INT -> {
                        // 降级时间分隔符整数（`60:30`）和前导 0 八进制样式整数（`0755`）。
                        if (value.contains(':') || LEADING_ZERO_INT_REGEX.matches(value)) {
                            return Tag.STR
                        }
                    }
                    resolved == Tag.FLOAT -> {
                        // 含时间分隔符的浮点数（`60:30.5`）降级为 STR。
                        if (value.contains(':')) return Tag.STR
                    }
                    // 时间戳一律按字符串处理。
                    resolved == Tag.TIMESTAMP -> return Tag.STR
                }
            }
            return resolved
        }

        private fun resolveAsYaml12(
            kind: org.yaml.snakeyaml.nodes.NodeId,
            value: String?,
            implicit: Boolean,
        ): Tag =
            // The table walk (first-character rules, then the null-key rules, then the default tag
            // of the node kind) is SnakeYAML's own; its rule tuples are not visible from here.
            super.resolve(kind, value, implicit)
    }

    // 匹配前导 0 的整数（八进制样式，如 `0755`）。
    val LEADING_ZERO_INT_REGEX = Regex("^[+-]?0[0-9_]+$")

    /**
     * `SafeConstructor` 子类，带展开预算：[verifyExpandedBudget] 递归遍历已构造的对象图，
     * 深度超过 [maxDepth] 或节点数超过 [maxNodes] 时抛出 `IllegalStateException`。
     */
    class BoundedSafeConstructor(
        options: LoaderOptions,
    ) : org.yaml.snakeyaml.constructor.SafeConstructor(options) {
        val maxNodes = 1_000_000
        val maxDepth: Byte = 64

        fun verifyExpandedBudget(
            node: Any?,
            depth: Int,
            counter: IntArray,
        ) {
            // Depth is checked before counting, so any value at depth 65 throws, even a scalar.
            if (depth > maxDepth) {
                throw IllegalStateException("YAML nesting depth exceeds limit ($maxDepth)")
            }
            // Keeping the counter in an array shares one running total across all recursive calls.
            // Map keys count as well as values, so {a: 1} counts three nodes.
            counter[0]++
            if (counter[0] > maxNodes) {
                throw IllegalStateException("YAML expanded node count exceeds limit ($maxNodes)")
            }
            // Only Map and List are descended into. Any other value counts as one node.
            when (node) {
                is Map<*, *> -> {
                    // An aliased object reached from several places is counted each time it is
                    // reached, which is how this measures the expanded size rather than the text
                    // size.
                    for ((k, v) in node) {
                        verifyExpandedBudget(k, depth + 1, counter)
                        verifyExpandedBudget(v, depth + 1, counter)
                    }
                }

                is List<*> -> {
                    for (item in node) verifyExpandedBudget(item, depth + 1, counter)
                }
                else -> {}
            }
        }
    }
}
