/*
 * Stand-in for the native proxy core's group model (the real core is a native library that no
 * registry serves). A proxy group as the core reports it: its type from the profile ("select",
 * "url-test", ...), its nodes, the node it currently routes through (`now`) and whether the
 * profile hides it from the UI.
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ProxyGroup(
    val type: String = "",
    val proxies: List<Proxy> = emptyList(),
    val now: String = "",
    val hidden: Boolean = false,
)
