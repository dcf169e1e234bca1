/*
 * The body of the VPN tunnel screen: the always-on/lockdown banner, the core section (stack, MTU,
 * mixed port, IPv6; SettingsSectionContent's tunnel variant) and the switches for bypass, private
 * subscription hosts and boot. This is the list DnsScreenLambda18 (kind 3) draws.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoGroupedSection
import com.github.welbebex.android.ui.components.CupertinoIndentedDivider
import com.github.welbebex.android.ui.components.CupertinoSwitchCell
import com.github.welbebex.android.ui.components.iosPressable
import com.github.welbebex.android.ui.theme.LoonWarningText
import com.github.welbebex.android.ui.theme.callout

/**
 * The tunnel list. While Android's always-on VPN or lockdown is active a banner says so; tapping it
 * opens the system VPN settings, where those are turned off.
 */
@Composable
fun VpnTunnelList(
    state: VpnTunnelUiState,
    callbacks: VpnTunnelCallbacks,
    isAlwaysOn: Boolean,
    isLockdownEnabled: Boolean,
    language: String,
    context: Context,
    onOpenStack: () -> Unit,
    onOpenMtu: () -> Unit,
    onOpenPort: () -> Unit,
) {
    LazyColumn(Modifier.fillMaxSize()) {
        if (isAlwaysOn || isLockdownEnabled) {
            item {
                val key = if (isLockdownEnabled) "vpn_lockdown_active_banner" else "vpn_always_on_active_badge"
                Text(
                    AppStrings.get(key, language),
                    style = callout(),
                    color = LoonWarningText,
                    modifier = Modifier.fillMaxWidth()
                        .iosPressable(onClick = {
                            context.startActivity(Intent(Settings.ACTION_VPN_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        })
                        .padding(horizontal = 20.dp, vertical = 10.dp),
                )
            }
        }
        item { SettingsSectionContent(state, callbacks, language, onOpenStack, onOpenMtu, onOpenPort).Content() }
        item { Spacer(Modifier.height(20.dp)) }
        item {
            CupertinoGroupedSection {
                CupertinoSwitchCell(AppStrings.get("settings_allow_bypass", language), state.allowBypassEnabled,
                    callbacks.onAllowBypassEnabledChange)
                CupertinoIndentedDivider(16.dp)
                CupertinoSwitchCell(AppStrings.get("settings_allow_private_subs", language), state.allowPrivateSubscriptions,
                    callbacks.onAllowPrivateSubscriptionsChange)
                CupertinoIndentedDivider(16.dp)
                CupertinoSwitchCell(AppStrings.get("settings_boot_on_startup", language), state.autoBootOnStartup,
                    callbacks.onAutoBootOnStartupChange)
            }
        }
    }
}

/** The grouped stack, MTU, mixed port and IPv6 cells. */
@Composable
fun VpnCoreSection(
    state: VpnTunnelUiState,
    callbacks: VpnTunnelCallbacks,
    language: String,
    onOpenStack: () -> Unit,
    onOpenMtu: () -> Unit,
    onOpenPort: () -> Unit,
) {
    CupertinoGroupedSection {
        SettingsSectionContent(language, state, onOpenStack, onOpenMtu, onOpenPort, callbacks).Content()
    }
}
