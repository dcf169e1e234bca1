/*
 * Emits six core settings cells, each with its own localized title, icon and color, separated by
 * indented dividers. The click handler for each cell is read from a field of pkg. The DNS cell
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
 * Core section cells; [pkg] carries the six click callbacks in its fields.
 */
@Composable
fun SettingsCoreCells(str: String, pkg: SettingsCoreCallbacks, fakeIp: Boolean, count: Int) {
    CupertinoCell(title = AppStrings.get("settings_core_providers", str), icon = R.drawable.ic_ms_dns, iconTint = IosGray,
        onClick = pkg.onOpenCore)
    CupertinoIndentedDivider()
    CupertinoCell(title = AppStrings.get("settings_app_routing", str), icon = R.drawable.ic_ms_apps, iconTint = IosOrange,
        onClick = pkg.onOpenAppRouting)
    CupertinoIndentedDivider()
    // A true fakeIp shows Fake-IP and a false one shows Redir-Host; no other mode text can
    // appear.
    CupertinoCell(title = AppStrings.get("settings_dns_section", str), icon = R.drawable.ic_ms_public, iconTint = IosTeal,
        value = if (fakeIp) "Fake-IP" else "Redir-Host", onClick = pkg.onOpenDnsSettings,
    )
    CupertinoIndentedDivider()
    CupertinoCell(title = AppStrings.get("settings_profiles_subs_plain", str), icon = R.drawable.ic_ms_folder_zip,
        iconTint = IosPurple, onClick = pkg.onOpenProfiles)
    CupertinoIndentedDivider()
    // Every {n} in the localized script_count template is replaced with count as decimal
    // text, so a count of 3 inserts 3 and a count of 0 inserts 0.
    CupertinoCell(title = AppStrings.get("settings_scripts_center", str), icon = R.drawable.ic_ms_code, iconTint = IosIndigo,
        value = AppStrings.get("script_count", str).replace("{n}", count.toString()),
        onClick = pkg.onOpenScripts)
    CupertinoIndentedDivider()
    CupertinoCell(title = AppStrings.get("shortcut_logs", str), icon = R.drawable.ic_ms_terminal, iconTint = IosGray,
        onClick = pkg.onOpenLogs)
}
