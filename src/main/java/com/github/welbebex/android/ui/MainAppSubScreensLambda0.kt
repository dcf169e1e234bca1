/*
 * A no-argument callback that copies one toggle value into both the UI state and the stored
 * settings, choosing which setting by kind: 0 is IPv6, 1 is LAN access, and any other value is
 * fake-IP; every branch returns Unit.
 */
package com.github.welbebex.android.ui

import androidx.core.content.edit

class MainAppSubScreensLambda0(
    private val state: MainAppState,
    private val enabled: Boolean,
    private val kind: Byte,
) : () -> Any {
    override fun invoke(): Any = when (kind.toInt()) {
        0 -> {
            state.ipv6Enabled = enabled
            // The IPv6 flag is not set through a settings manager property like the other two;
            // instead the preferences, the "ipv6_enabled" key and the value go to a helper.
            state.settingsManager.prefs.edit { putBoolean("ipv6_enabled", enabled) }
            Unit
        }

        1 -> {
            state.allowLan = enabled
            state.settingsManager.allowLan = enabled
            Unit
        }

        else -> {
            state.fakeIpEnabled = enabled
            state.settingsManager.fakeIpEnabled = enabled
            Unit
        }
    }
}
