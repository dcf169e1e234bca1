/*
 * Pairs a LAN password state with its password string.
 */
package com.github.welbebex.android.data

data class LanPasswordReadResult(
    val state: LanPasswordState,
    val password: String
)
