/*
 * LAN sharing: the allow-LAN switch, the user name and the access password (typed or generated,
 * then saved; the caller stores it through SettingsManager, which keeps it encrypted), and this
 * device's LAN address with the proxy's ip:port, each copied with a tap. The screen keeps only
 * the draft and whether the password is shown; the saved values and the restart while the VPN
 * runs are the caller's.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.queryLanIpv4
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.ui.components.CupertinoCell
import com.github.welbebex.android.ui.components.CupertinoGroupedSection
import com.github.welbebex.android.ui.components.CupertinoIndentedDivider
import com.github.welbebex.android.ui.components.CupertinoNavBar
import com.github.welbebex.android.ui.components.CupertinoSwitchCell
import com.github.welbebex.android.ui.components.IosHapticHelper
import com.github.welbebex.android.ui.components.rememberClipboardCopy
import com.github.welbebex.android.ui.components.rememberIosHaptic
import com.github.welbebex.android.ui.theme.LoonBg
import java.security.SecureRandom

@Composable
fun NetworkShareScreen(
    allowLan: Boolean,
    allowLanPassword: String,
    onAllowLanChange: (Boolean) -> Unit,
    onAllowLanPasswordChange: (String) -> Unit,
    vpnStatus: VpnState.Status,
    mixedPort: Int,
    onBack: () -> Unit,
) {
    val lang = LocalAppLanguage.current
    val context = LocalContext.current
    val haptic = rememberIosHaptic()
    val copy = rememberClipboardCopy()
    // The draft starts from the saved password and starts over whenever that changes.
    var passwordDraft by rememberSaveable(allowLanPassword) { mutableStateOf(allowLanPassword) }
    var revealPassword by rememberSaveable { mutableStateOf(false) }
    // Looked up again when the VPN starts or stops, since its interface changes the routes.
    val localIp by produceState<String?>(null, vpnStatus) { value = queryLanIpv4(context) }
    val data = NetworkShareInfoData(
        lang = lang,
        allowLan = allowLan,
        allowLanPassword = allowLanPassword,
        passwordDraft = passwordDraft,
        revealPassword = revealPassword,
        vpnStatus = vpnStatus,
        proxyPort = mixedPort,
        localIp = localIp,
        fullProxyAddress = "${localIp ?: "127.0.0.1"}:$mixedPort",
    )
    val callbacks = NetworkShareCallbacks(
        onAllowLanChanged = onAllowLanChange,
        onPasswordDraftChange = { passwordDraft = it },
        // A generated password is shown, so it can be read before it is saved.
        onGeneratePassword = {
            passwordDraft = generateLanPassword()
            revealPassword = true
        },
        onSavePassword = { onAllowLanPasswordChange(passwordDraft.trim()) },
        copyToClipboard = copy,
    )
    Column(Modifier.fillMaxSize().background(LoonBg)) {
        CupertinoNavBar(title = AppStrings.get("settings_network_share", lang), showBack = true, onBack = onBack)
        NetworkShareListContent(data, haptic, callbacks)
    }
}

/** The three groups: the switch, the password editor, and the addresses to copy. */
@Composable
fun NetworkShareListContent(data: NetworkShareInfoData, haptic: IosHapticHelper, callbacks: NetworkShareCallbacks) {
    val lang = data.lang
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        CupertinoGroupedSection(footer = AppStrings.get("share_allow_lan_desc", lang)) {
            CupertinoSwitchCell(AppStrings.get("share_allow_lan", lang), data.allowLan, callbacks.onAllowLanChanged)
        }
        ShareAuthCard(lang, data.passwordDraft, data.allowLanPassword, data.revealPassword,
            callbacks.onPasswordDraftChange, callbacks.onGeneratePassword, callbacks.onSavePassword)
        val ip = data.localIp
        CupertinoGroupedSection(
            footer = if (data.vpnStatus != VpnState.Status.RUNNING) AppStrings.get("share_vpn_not_running", lang) else null,
        ) {
            CupertinoCell(
                title = AppStrings.get("share_local_ip", lang),
                value = ip ?: AppStrings.get("share_ip_unavailable", lang),
                showChevron = false,
                onClick = if (ip != null) CopyValueAction(haptic, callbacks.copyToClipboard, ip, lang, 1) else null,
            )
            CupertinoIndentedDivider(16.dp)
            CupertinoCell(
                title = AppStrings.get("share_proxy_address", lang),
                value = data.fullProxyAddress,
                showChevron = false,
                onClick = CopyValueAction(haptic, callbacks.copyToClipboard, data.fullProxyAddress, lang, 2),
            )
        }
    }
}

/**
 * The LAN user name (SettingsManager.LAN_USER) and the password editor in their grouped section:
 * the field (masked unless [showPassword]), Generate, and Save, enabled only while the trimmed
 * draft differs from [savedPassword]. The editor is CoreScreenSectionLambda's password branch
 * (classId 1), LanPasswordEditor.
 */
@Composable
fun ShareAuthCard(
    language: String,
    password: String,
    savedPassword: String,
    showPassword: Boolean,
    onPasswordChange: (String) -> Unit,
    onGenerate: () -> Unit,
    onSave: () -> Unit,
) {
    CupertinoGroupedSection(title = AppStrings.get("share_password_hint", language)) {
        CupertinoCell(
            title = AppStrings.get("share_user_name", language), value = SettingsManager.LAN_USER, showChevron = false,
        )
        CupertinoIndentedDivider(16.dp)
        LanPasswordEditor(password, onPasswordChange, language, showPassword, onGenerate, onSave, savedPassword)
    }
}

private val passwordAlphabet = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789"

/** 16 characters from an alphabet without look-alikes (0/O, 1/l/I). */
private fun generateLanPassword(): String {
    val random = SecureRandom()
    return String(CharArray(16) { passwordAlphabet[random.nextInt(passwordAlphabet.length)] })
}
