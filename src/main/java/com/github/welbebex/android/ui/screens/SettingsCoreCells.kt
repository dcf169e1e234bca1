/*
 * Emits six core settings cells, each with its own localized title, icon and color, separated by
 * indented dividers. The click handler for each cell is read from a field of callbacks. The DNS cell
 * shows the mode chosen by fakeIp, and the scripts cell shows count.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import com.github.welbebex.android.R
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoCell
import com.github.welbebex.android.ui.components.CupertinoIndentedDivider
import com.github.welbebex.android.ui.theme.IosGray
import com.github.welbebex.android.ui.theme.IosIndigo
import com.github.welbebex.android.ui.theme.IosOrange
import com.github.welbebex.android.ui.theme.IosPurple
import com.github.welbebex.android.ui.theme.IosTeal

/**
 * Core section cells; [callbacks] carries the six click callbacks in its fields.
 */
@Composable
fun SettingsCoreCells(lang: String, callbacks: SettingsCoreCallbacks, fakeIp: Boolean, count: Int) {
    CupertinoCell(title = AppStrings.get("settings_core_providers", lang), icon = R.drawable.ic_ms_dns, iconTint = IosGray,
        onClick = callbacks.onOpenCore)
    CupertinoIndentedDivider()
    CupertinoCell(title = AppStrings.get("settings_app_routing", lang), icon = R.drawable.ic_ms_apps, iconTint = IosOrange,
        onClick = callbacks.onOpenAppRouting)
    CupertinoIndentedDivider()
    // A true fakeIp shows Fake-IP and a false one shows Redir-Host; no other mode text can
    // appear.
    CupertinoCell(title = AppStrings.get("settings_dns_section", lang), icon = R.drawable.ic_ms_public, iconTint = IosTeal,
        value = if (fakeIp) "Fake-IP" else "Redir-Host", onClick = callbacks.onOpenDnsSettings,
    )
    CupertinoIndentedDivider()
    CupertinoCell(title = AppStrings.get("settings_profiles_subs_plain", lang), icon = R.drawable.ic_ms_folder_zip,
        iconTint = IosPurple, onClick = callbacks.onOpenProfiles)
    CupertinoIndentedDivider()
    // Every {n} in the localized script_count template is replaced with count as decimal
    // text, so a count of 3 inserts 3 and a count of 0 inserts 0.
    CupertinoCell(title = AppStrings.get("settings_scripts_center", lang), icon = R.drawable.ic_ms_code, iconTint = IosIndigo,
        value = AppStrings.get("script_count", lang).replace("{n}", count.toString()),
        onClick = callbacks.onOpenScripts)
    CupertinoIndentedDivider()
    CupertinoCell(title = AppStrings.get("shortcut_logs", lang), icon = R.drawable.ic_ms_terminal, iconTint = IosGray,
        onClick = callbacks.onOpenLogs)
}
