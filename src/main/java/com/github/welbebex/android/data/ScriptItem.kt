/*
 * Serializable script entry. Defaults fill fields absent when decoding, and updatedAt defaults to
 * the time the item is constructed.
 */
package com.github.welbebex.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ScriptItem(
    val id: String,
    val name: String,
    val url: String = "",
    val pattern: String = "",
    val type: String = "http-response",
    val scriptFile: String = "",
    val enabled: Boolean = true,
    val updatedAt: Long = System.currentTimeMillis(),
    val contentHash: String = "",
)
