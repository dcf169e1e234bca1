/*
 * The VPN tunnel list as DnsScreenLambda18 (kind 3) draws it, callable by the tunnel screen: the
 * always-on and lockdown flags are read from the VPN state, and the list's three actions open the
 * stack, MTU and port dialogs by setting their flags.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.github.welbebex.android.service.VpnState

@Composable
fun VpnTunnelListContent(
    tunnelState: VpnTunnelUiState,
    tunnelCallbacks: VpnTunnelCallbacks,
    language: String,
    context: Context,
    vpnState: State<VpnState>,
    firstDialogState: MutableState<Boolean>,
    secondDialogState: MutableState<Boolean>,
    thirdDialogState: MutableState<Boolean>,
) {
    // Reading vpnState.value during composition makes a VpnState change recompose
    // the tunnel list. Both flags come from the same state.
    val isAlwaysOn = vpnState.value.isAlwaysOn
    val isLockdownEnabled = vpnState.value.isLockdownEnabled
    // None of the three actions checks for changes, so each is created once and
    // kept, holding the dialog state it saw at first composition.
    val firstAction = remember { { firstDialogState.value = true } }
    val secondAction = remember { { secondDialogState.value = true } }
    val thirdAction = remember { { thirdDialogState.value = true } }
    VpnTunnelList(tunnelState, tunnelCallbacks, isAlwaysOn, isLockdownEnabled, language, context, firstAction, secondAction, thirdAction)
}
