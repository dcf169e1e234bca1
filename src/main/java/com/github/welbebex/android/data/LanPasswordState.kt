/*
 * What SettingsManager.readAllowLanPasswordResult found under the stored LAN password.
 */
package com.github.welbebex.android.data

enum class LanPasswordState {
    /** No password is stored. */
    NONE,
    /** A password is stored and was decrypted. */
    AVAILABLE,
    /** A password is stored but can no longer be decrypted (key lost or data damaged). */
    UNREADABLE,
}
