/*
 * DNS settings: fake-IP and IPv6 resolving, blocking third-party DNS, and the nameservers and
 * fallback servers (one per line; empty means the defaults). Fake-IP, the block switch and the
 * saved server lists go to the caller (onFakeIpToggle, onSaveDnsConfig), which stores them and
 * reloads the running core. IPv6 is stored here and applied through DnsIpv6ReloadCheck, which
 * reloads a running core and puts the switch back when that reload fails. The server editors keep
 * drafts; the nav bar's Save hands them on once they differ from what is stored.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.ui.components.CupertinoGroupedSection
import com.github.welbebex.android.ui.components.CupertinoIndentedDivider
import com.github.welbebex.android.ui.components.CupertinoNavBar
import com.github.welbebex.android.ui.components.CupertinoSwitchCell
import com.github.welbebex.android.ui.components.CupertinoTextField
import com.github.welbebex.android.ui.components.iosPressable
import com.github.welbebex.android.ui.theme.LoonBg
import com.github.welbebex.android.ui.theme.LoonInfoText
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.RoundedCornerShape
import com.github.welbebex.android.ui.theme.button
import kotlinx.coroutines.launch

/**
 * Shows a nav bar over a scrolling list and sends each control's change to one of three places:
 * fake-IP and the block switch go straight to the caller, IPv6 goes into SettingsManager and a
 * background reload check, and the two server lists go into local drafts. The drafts are compared,
 * trimmed, with the stored strings to get `changed`, which both colours and enables Save. Save
 * passes the trimmed drafts together with the current block value. The draft state is keyed on the
 * stored strings, so when the caller passes the saved lists back, the drafts restart from them and
 * `changed` turns false.
 */
@Composable
fun DnsSettingsScreen(
    fakeIpEnabled: Boolean,
    onFakeIpToggle: (Boolean) -> Unit,
    dnsNameservers: String,
    dnsFallbackServers: String,
    blockThirdPartyDns: Boolean,
    onSaveDnsConfig: (String, String, Boolean) -> Unit,
    onBack: () -> Unit,
) {
    val lang = LocalAppLanguage.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on the context, so the same SettingsManager is reused across recompositions and a new
    // one is made only for a new context.
    val settingsManager = remember(context) { SettingsManager(context) }
    // Read from settings once, on first composition. It is kept as a MutableState object rather
    // than a delegated var so that DnsIpv6ReloadCheck gets the very state the switch reads and can
    // write it.
    val ipv6Enabled = remember { mutableStateOf(settingsManager.dnsIpv6Enabled) }
    // Drafts restart from the stored lists whenever those change, e.g. after a save or a backup import.
    var nameserversDraft by rememberSaveable(dnsNameservers) { mutableStateOf(dnsNameservers) }
    // The IPv6 switch has its own state, but the server lists are plain strings from the caller.
    var fallbackDraft by rememberSaveable(dnsFallbackServers) { mutableStateOf(dnsFallbackServers) }
    val changed = nameserversDraft.trim() != dnsNameservers.trim() || fallbackDraft.trim() != dnsFallbackServers.trim()

    // imePadding lifts the column above the keyboard so the multi-line server editors stay visible
    // while typing.
    Column(Modifier.fillMaxSize().background(LoonBg).statusBarsPadding().imePadding()) {
        val shape = RoundedCornerShape(10.dp)
        // Save passes the blockThirdPartyDns parameter as it stands, so saving the lists leaves
        // the block setting unchanged. While `changed` is false the press handler is disabled.
        CupertinoNavBar(
            title = AppStrings.get("dns_settings_title", lang),
            showBack = true,
            onBack = onBack,
            actions = {
                Text(
                    AppStrings.get("action_save", lang),
                    color = if (changed) LoonInfoText else LoonTextSecondary,
                    style = button(),
                    modifier = Modifier
                        .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                        .clip(shape)
                        .iosPressable(enabled = changed, shape = shape, onClick = {
                            onSaveDnsConfig(nameserversDraft.trim(), fallbackDraft.trim(), blockThirdPartyDns)
                        })
                        .padding(horizontal = 8.dp, vertical = 14.dp),
                )
            },
        )
        // The navigation bar inset is added to the list's bottom padding so the last editor can
        // scroll clear of the system bar.
        val bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentPadding = PaddingValues(top = 8.dp, bottom = 28.dp + bottomInset),
        ) {
            // The block handler saves the stored lists, not the drafts. Toggling the block switch
            // therefore never commits unsaved edits in the server editors.
            DnsSettingsLazyContent(
                lang,
                fakeIpEnabled,
                onFakeIpToggle,
                ipv6Enabled.value,
                { enabled ->
                    val previous = ipv6Enabled.value
                    // `previous` is read before this write. The switch and the stored setting both
                    // flip at once, and the reload check runs afterwards with the old value in
                    // hand.
                    ipv6Enabled.value = enabled
                    settingsManager.dnsIpv6Enabled = enabled
                    // The check runs in the composition's scope, so it is cancelled if the screen
                    // leaves composition before it finishes.
                    scope.launch { DnsIpv6ReloadCheck(context, settingsManager, previous, lang, ipv6Enabled) }
                },
                blockThirdPartyDns,
                { block -> onSaveDnsConfig(dnsNameservers, dnsFallbackServers, block) },
            )
            item { Spacer(Modifier.height(20.dp)) }
            item {
                // Each editor writes only into its draft; nothing leaves the screen until Save is
                // pressed.
                DnsServersEditor(AppStrings.get("dns_nameservers", lang), nameserversDraft, AppStrings.get("dns_nameservers_footer", lang)) {
                    nameserversDraft = it
                }
            }
            item {
                DnsServersEditor(AppStrings.get("dns_fallback_servers", lang), fallbackDraft, AppStrings.get("dns_fallback_footer", lang)) {
                    fallbackDraft = it
                }
            }
        }
    }
}

/**
 * The fake-IP and IPv6 switches in one section, with the explanation under it (the first item of
 * DnsSettingsLazyContent).
 */
@Composable
fun DnsFakeIpSection(
    lang: String,
    fakeIpEnabled: Boolean,
    onFakeIpToggle: (Boolean) -> Unit,
    ipv6Enabled: Boolean,
    onIpv6Toggle: (Boolean) -> Unit,
) {
    // One footer explains both switches in the group.
    CupertinoGroupedSection(footer = AppStrings.get("dns_fake_ip_desc", lang)) {
        CupertinoSwitchCell(AppStrings.get("dns_fake_ip", lang), fakeIpEnabled, onFakeIpToggle)
        CupertinoIndentedDivider()
        CupertinoSwitchCell(AppStrings.get("dns_ipv6", lang), ipv6Enabled, onIpv6Toggle)
    }
    Spacer(Modifier.height(20.dp))
}

/** A titled multi-line field for a server list, one server per line. */
@Composable
fun DnsServersEditor(title: String, value: String, footer: String, onValueChange: (String) -> Unit) {
    CupertinoGroupedSection(title = title, footer = footer) {
        // With singleLine off, the field accepts newlines, which separate the servers. A minimum
        // height of 96dp keeps a few lines visible even when the list is empty.
        CupertinoTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth().heightIn(min = 96.dp).padding(horizontal = 16.dp, vertical = 10.dp),
            label = AppStrings.get("dns_servers_placeholder", LocalAppLanguage.current),
            singleLine = false,
        )
    }
    Spacer(Modifier.height(20.dp))
}
