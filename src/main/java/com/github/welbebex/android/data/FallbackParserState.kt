package com.github.welbebex.android.data

/**
 * 轻量级 YAML fallback 解析状态。
 */
internal data class FallbackParserState(
    val proxyMap: MutableMap<String, Any?> = mutableMapOf(),
    val groupNames: MutableList<String> = mutableListOf(),
    val groupMap: MutableMap<String, Any?> = mutableMapOf(),
    val groupIcons: MutableMap<String, Any?> = mutableMapOf(),
    val fallbackRules: MutableList<Any?> = mutableListOf(),

    var section: FallbackSection = FallbackSection.NONE,
    var currentProxyName: String? = null,
    var currentProxyType: String? = null,
    var currentGroupName: String? = null,
    var currentGroupType: String = "select",
    var currentGroupHidden: Boolean = false,
    var currentGroupFilter: String? = null,
    var currentGroupExcludeFilter: String? = null,
    var currentGroupExcludeType: String? = null,
    var currentGroupIncludeAll: Boolean = false,
    var currentGroupIncludeAllProviders: Boolean = false,
    var currentGroupProxies: MutableList<String> = mutableListOf(),
    var rulesCount: Int = 0,
)
