/*
 * VPN tunnel options: the TUN stack, MTU and mixed port (each edited in its own dialog), IPv6,
 * allow-bypass, private subscription hosts and start on boot. Every change goes straight to its
 * VpnTunnelCallbacks handler; the caller saves it and applies it to a running VPN. The list itself
 * is VpnTunnelListContent, fed with the service's state for the always-on and lockdown banner.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.service.WelbebexVpnService
import com.github.welbebex.android.ui.components.CupertinoActionSheet
import com.github.welbebex.android.ui.components.CupertinoActionSheetItem
import com.github.welbebex.android.ui.components.CupertinoAlertDialog
import com.github.welbebex.android.ui.components.CupertinoNavBar
import com.github.welbebex.android.ui.components.CupertinoTextField
import com.github.welbebex.android.ui.theme.LoonBg

/**
 * Draws the nav bar and tunnel list, then overlays whichever dialog flag is set. The three flags
 * go down to VpnTunnelListContent, whose row actions set them true, and each dialog clears its own
 * flag when it closes.
 */
@Composable
fun VpnTunnelScreen(state: VpnTunnelUiState, callbacks: VpnTunnelCallbacks, onBack: () -> Unit) {
    val lang = LocalAppLanguage.current
    val context = LocalContext.current
    // Collecting the service's VPN state here means the always-on and lockdown banner in the list
    // recomposes whenever that state changes.
    val vpnState = WelbebexVpnService.vpnState.collectAsState()
    // rememberSaveable keeps an open dialog open when the activity is recreated, for example on
    // rotation.
    val stackDialog = rememberSaveable { mutableStateOf(false) }
    val mtuDialog = rememberSaveable { mutableStateOf(false) }
    val portDialog = rememberSaveable { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().background(LoonBg)) {
        CupertinoNavBar(title = AppStrings.get("settings_vpn_tunnel", lang), showBack = true, onBack = onBack)
        VpnTunnelListContent(state, callbacks, lang, context, vpnState, stackDialog, mtuDialog, portDialog)
    }
    // The sheet closes before it reports the choice. It passes lower-case values, which
    // SettingsNetworkSection shows as "gVisor", or capitalised as "System".
    if (stackDialog.value) {
        val close = { stackDialog.value = false }
        CupertinoActionSheet(
            title = AppStrings.get("settings_tun_stack", lang),
            message = null,
            items = listOf(
                CupertinoActionSheetItem("gVisor", false) { close(); callbacks.onTunStackChange("gvisor") },
                CupertinoActionSheetItem("System", false) { close(); callbacks.onTunStackChange("system") },
            ),
            cancelLabel = AppStrings.get("cancel", lang),
            onDismiss = close,
        )
    }
    if (mtuDialog.value) {
        // MTU and port share the 1..65535 range. For example, "1500" is saved, while "70000" just
        // closes the dialog without calling the handler.
        NumberEditDialog(AppStrings.get("settings_tun_mtu", lang), state.tunMtu, 1..65535, lang, mtuDialog, callbacks.onTunMtuChange)
    }
    if (portDialog.value) {
        NumberEditDialog(AppStrings.get("settings_mixed_port", lang), state.mixedPort, 1..65535, lang, portDialog, callbacks.onMixedPortChange)
    }
}

/** Edits one number; Save hands it on only when it is a whole number within [range]. */
@Composable
private fun NumberEditDialog(
    title: String,
    current: Int,
    range: IntRange,
    language: String,
    visible: MutableState<Boolean>,
    onSave: (Int) -> Unit,
) {
    // The text starts from the current value each time the dialog opens, because the dialog leaves
    // the composition when its flag is false. The text is not saved, so after recreation it goes
    // back to the current value.
    var text by remember { mutableStateOf(current.toString()) }
    // Confirm always closes the dialog before parsing. Empty text, a number too large for Int, or
    // a value outside the range is dropped silently, so nothing is saved.
    CupertinoAlertDialog(
        title = title,
        onDismissRequest = { visible.value = false },
        confirmText = AppStrings.get("action_save", language),
        dismissText = AppStrings.get("cancel", language),
        onConfirm = {
            visible.value = false
            text.trim().toIntOrNull()?.takeIf { it in range }?.let(onSave)
        },
        onDismiss = { visible.value = false },
    ) {
        // Keeping only digits stops signs and separators from reaching the text. For example,
        // "1,500" becomes "1500".
        CupertinoTextField(
            value = text,
            onValueChange = { text = it.filter(Char::isDigit) },
            label = title,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
    }
}
