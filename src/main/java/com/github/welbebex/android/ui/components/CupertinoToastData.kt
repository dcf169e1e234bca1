package com.github.welbebex.android.ui.components

/**
 * Holds the display data for a single toast notification.
 *
 * @param id Unique identifier for this toast instance
 *   so that Compose's composition can distinguish a new show call even when all other
 *   properties are identical.
 * @param message The primary text displayed in the toast.
 * @param iconRes Optional icon drawable resource ID. If null, no icon is shown.
 * @param isDestructive Marks the toast as destructive.
 * @param durationMs Duration in milliseconds before the toast auto-dismisses.
 */
data class CupertinoToastData(
    val id: Long,
    val message: String,
    val iconRes: Int? = null,
    val isDestructive: Boolean = false,
    val durationMs: Long = 2_000L,
)
