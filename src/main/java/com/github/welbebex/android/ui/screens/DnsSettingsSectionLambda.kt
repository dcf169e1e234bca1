/*
 * Draws the block-third-party-DNS setting: a CupertinoGroupedSection with a description from
 * AppStrings, and in it the switch cell.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoGroupedSection
import com.github.welbebex.android.ui.components.CupertinoSwitchCell

/**
 * "阻止第三方 DNS" 分组:0 — 带说明文字的分组;1 — 分组内的开关行。
 */
@Composable
internal fun DnsSettingsSectionLambda(
    lang: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    CupertinoGroupedSection(
        footer = AppStrings.get("dns_block_third_party_desc", lang),
    ) {
        // The label is looked up for lang, and toggling the switch calls
        // onCheckedChange.
        CupertinoSwitchCell(
            AppStrings.get("dns_block_third_party", lang), checked, onCheckedChange,
        )
    }
}
