package com.github.welbebex.android.data

/**
 * One row of the request log.
 */
data class RequestRecord(
    val id: Long,
    /** welbebex connection id. */
    val connectionId: String,
    /** Hostname (or IP literal if SNI was absent). */
    val host: String,
    val destinationIp: String,
    val destinationPort: Int,
    val network: String,
    val sourceApp: String,
    val packageName: String?,
    val rule: String,
    val rulePayload: String,
    val outbound: String,
    val chain: List<String>,
    val uploadBytes: Long,
    val downloadBytes: Long,
    val isActive: Boolean,
    val timestamp: Long,
    val durationMs: Long,
    val lastSeenMs: Long,
)
