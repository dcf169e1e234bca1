/*
 * Holds a serializable backup snapshot whose profiles, scripts and settings stay as raw JSON
 * elements.
 */
package com.github.welbebex.android.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Defaults let JSON missing any key still decode, giving version 1 and empty collections.
 */
@Serializable
data class BackupData(
    val version: Int = 1,
    val profiles: List<JsonElement> = emptyList(),
    val scripts: List<JsonElement> = emptyList(),
    val settings: Map<String, JsonElement> = emptyMap(),
)
