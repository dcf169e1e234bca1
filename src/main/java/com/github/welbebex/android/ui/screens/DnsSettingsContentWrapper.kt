/*
 * Recomposition callback that calls the DNS switch sections (DnsFakeIpSection, then
 * DnsSettingsSectionLambda) again with the string, three flags and three callbacks it captured.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable

/**
 * DnsSettingsContent 的重组回调。
 */
internal class DnsSettingsContentWrapper(
    private val lang: String,
    private val fakeIpEnabled: Boolean,
    private val ipv6Enabled: Boolean,
    private val blockThirdPartyDns: Boolean,
    private val onFakeIpToggle: Function1<Any?, Unit>,
    private val onIpv6Toggle: Function1<Any?, Unit>,
    private val onBlockThirdPartyDnsChange: Function1<Any?, Unit>,
    changed: Int,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // The Compose compiler passes the composer and the changed flags of this restart lambda;
        // the constructor's changed is not read.
        DnsFakeIpSection(lang, fakeIpEnabled, onFakeIpToggle, ipv6Enabled, onIpv6Toggle)
        DnsSettingsSectionLambda(lang, blockThirdPartyDns, onBlockThirdPartyDnsChange)
        return Unit
    }
}
