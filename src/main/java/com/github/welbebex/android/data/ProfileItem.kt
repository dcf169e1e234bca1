/*
 * One profile: a YAML file under filesDir/profiles plus the metadata ProfileStore keeps for it
 * (name, subscription URL, linked scripts, auto-update, traffic and expiry from the
 * subscription-userinfo header, and the user's overrides).
 */
package com.github.welbebex.android.data

import java.io.File

data class ProfileItem(
    /** The file name without ".yaml"; Java callers read it as a field. */
    @JvmField val id: String,
    val name: String,
    /** Subscription URL; null for an imported file. */
    val url: String? = null,
    val file: File,
    val lastUpdated: Long = 0L,
    /** Whether the linked scripts in [scriptIds] run when this profile is loaded. */
    val scriptEnabled: Boolean = false,
    val scriptIds: List<String> = emptyList(),
    val autoUpdate: Boolean = false,
    /** Minutes between automatic updates. */
    val autoUpdateInterval: Int = 1440,
    val uploadBytes: Long = 0L,
    val downloadBytes: Long = 0L,
    val totalBytes: Long = 0L,
    /** Unix seconds; 0 when the subscription gives none. */
    val expireTimestamp: Long = 0L,
    val prependRules: List<String> = emptyList(),
    val hostsEntries: List<String> = emptyList(),
    val dnsServersOverride: List<String> = emptyList(),
)
