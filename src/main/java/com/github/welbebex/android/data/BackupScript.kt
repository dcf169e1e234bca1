/*
 * Serializable record for one script entry; every field but id and name has a default, so encoded
 * input missing those fields still decodes.
 */
package com.github.welbebex.android.data

import kotlinx.serialization.Serializable

@Serializable
data class BackupScript(
    val id: String,
    val name: String,
    val url: String = "",
    val pattern: String = "",
    val type: String = "config",
    val scriptFile: String = "",
    val enabled: Boolean = true,
    val updatedAt: Long = 0L,
    val contentHash: String = "",
    val code: String = "",
)
