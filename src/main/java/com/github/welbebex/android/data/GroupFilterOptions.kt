package com.github.welbebex.android.data

/**
 * 代理组构建时一次性解析的 filter/include-all 选项。
 */
internal data class GroupFilterOptions(
    val explicitProxies: List<String>,
    val filterPattern: String?,
    val excludePattern: String?,
    val excludeTypePattern: String?,
    val includeAllProxies: Boolean,
    val includeAllProviders: Boolean,
    val useProviders: List<String>,
)
