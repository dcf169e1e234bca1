/*
 * Holds one DNS lookup's result, resolver, latency, and fake-IP and cache flags.
 */
package com.github.welbebex.android.data

data class DnsRecord(
    val id: Long,
    val domain: String,
    val ip: String,
    val isFakeIp: Boolean,
    val latencyMs: Int,
    val timestamp: Long,
    val type: String,
    val server: String?,
    val isCacheHit: Boolean
)
