/*
 * Fills a lazy list with two DNS settings items, in this order. The first item's body is built from
 * lang, fakeIpEnabled, onFakeIpToggle, ipv6Enabled and onIpv6Toggle (DnsFakeIpSection). The second
 * is a DnsSettingsSectionLambda, which shows the grouped section around a switch tied to
 * blockThirdPartyDns and onBlockThirdPartyDnsChange.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.lazy.LazyListScope

/**
 * DnsSettings 列表内容:依次添加两个 item。
 */
internal fun LazyListScope.DnsSettingsLazyContent(
    lang: String,
    fakeIpEnabled: Boolean,
    onFakeIpToggle: (Boolean) -> Unit,
    ipv6Enabled: Boolean,
    onIpv6Toggle: (Boolean) -> Unit,
    blockThirdPartyDns: Boolean,
    onBlockThirdPartyDnsChange: (Boolean) -> Unit,
) {
    item { DnsFakeIpSection(lang, fakeIpEnabled, onFakeIpToggle, ipv6Enabled, onIpv6Toggle) }
    item { DnsSettingsSectionLambda(lang, blockThirdPartyDns, onBlockThirdPartyDnsChange) }
}
