/*
 * Stand-in for the native proxy core's node model (the real core is a native library that no
 * registry serves). A node of a proxy group as the core reports it: its name, its protocol type
 * from the profile, and the last measured delay in ms (0 = not tested, 65535 = timed out).
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Proxy(
    val name: String,
    val type: String = "",
    val delay: Int = 0,
)
