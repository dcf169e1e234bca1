/*
 * Fills a lazy list with two DNS settings items, in this order. The first item's body is built
 * from lang, flag, onChange, flag2 and onChange2 (DnsFakeIpSection). The second is a
 * DnsSettingsSectionLambda, which shows the grouped section around a switch tied to flag3 and onChange3.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.lazy.LazyListScope

/**
 * DnsSettings 列表内容:依次添加两个 item。
 */
internal fun LazyListScope.DnsSettingsLazyContent(
    lang: String,
    flag: Boolean,
    onChange: (Boolean) -> Unit,
    flag2: Boolean,
    onChange2: (Boolean) -> Unit,
    flag3: Boolean,
    onChange3: (Boolean) -> Unit,
) {
    item { DnsFakeIpSection(lang, flag, onChange, flag2, onChange2) }
    item { DnsSettingsSectionLambda(lang, flag3, onChange3) }
}
