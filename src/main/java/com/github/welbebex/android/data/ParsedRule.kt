package com.github.welbebex.android.data

/**
 * 解析后的规则条目，保存 type/payload/target 等结构化字段
 */
data class ParsedRule(
    val type: String,
    val payload: String,
    val target: String,
    val noResolve: Boolean,
)
