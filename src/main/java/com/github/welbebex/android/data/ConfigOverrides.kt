package com.github.welbebex.android.data

/** 注入生效配置时使用的用户覆盖项；无有效用户内容时可为空列表 */
data class ConfigOverrides(
    /** 写入 `prepend-rules` 的每条规则（原样 YAML 片段） */
    val prependRules: List<String>,
    /** 每行一条 `domain: value` */
    val hostsEntries: List<String>,
    /** 覆盖用的 DNS 服务器列表 */
    val dnsServersOverride: List<String>,
)
