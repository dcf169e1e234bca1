/*
 * Emits six core settings cells, each with its own localized title, icon and color, separated by
 * indented dividers, as a composable lambda taking (unused, composer, change flags). The click
 * handler for each cell is read from a field of pkg and cast to a no-argument function during
 * composition. The DNS cell shows the mode chosen by fakeIp, and the scripts cell shows count.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoCell
import com.github.welbebex.android.ui.components.CupertinoIndentedDivider
import com.github.welbebex.android.ui.theme.IosGray
import com.github.welbebex.android.ui.theme.IosIndigo
import com.github.welbebex.android.ui.theme.IosOrange
import com.github.welbebex.android.ui.theme.IosPurple
import com.github.welbebex.android.ui.theme.IosTeal
import org.yaml.snakeyaml.Yaml

/**
 * Core section cells; [pkg] carries the six click callbacks in its fields.
 */
class SettingsCoreCells(private val str: String, private val pkg: org.yaml.snakeyaml.Yaml, private val fakeIp: Boolean, private val count: Int) :
    ((Any?, Any?, Any?) -> Any?) {
    /**
     * Each cast succeeds only if the matching pkg field holds a () -> Unit. Otherwise it throws
     * ClassCastException while the cells are being composed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val composer = p2 as GapComposer
        val changed = p3 as Int
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            CupertinoCell(null, AppStrings.get("settings_core_providers", str), null, R.drawable.ic_ms_dns, IosGray,
                null, true, null, false, pkg.resolver as () -> kotlin.Unit, composer, 12582912, 869)
            CupertinoIndentedDivider(0.dp, 0.dp, composer, 0, 3)
            CupertinoCell(null, AppStrings.get("settings_app_routing", str), null, R.drawable.ic_ms_apps, IosOrange,
                null, true, null, false, pkg.name as () -> kotlin.Unit, composer, 12582912, 869)
            CupertinoIndentedDivider(0.dp, 0.dp, composer, 0, 3)
            // A true fakeIp shows Fake-IP and a false one shows Redir-Host; no other mode text can
            // appear.
            CupertinoCell(null, AppStrings.get("settings_dns_section", str), null, R.drawable.ic_ms_public, IosTeal,
                if (fakeIp) "Fake-IP" else "Redir-Host", true, null, false, pkg.constructor as () -> kotlin.Unit,
                composer, 12582912, 805)
            CupertinoIndentedDivider(0.dp, 0.dp, composer, 0, 3)
            CupertinoCell(null, AppStrings.get("settings_profiles_subs_plain", str), null, R.drawable.ic_ms_folder_zip,
                IosPurple, null, true, null, false, pkg.representer as () -> kotlin.Unit, composer, 12582912, 869)
            CupertinoIndentedDivider(0.dp, 0.dp, composer, 0, 3)
            // Every {n} in the localized script_count template is replaced with count as decimal
            // text, so a count of 3 inserts 3 and a count of 0 inserts 0.
            CupertinoCell(null, AppStrings.get("settings_scripts_center", str), null, R.drawable.ic_ms_code, IosIndigo,
                AppStrings.get("script_count", str).replace("{n}", count.toString()), true, null, false,
                pkg.dumperOptions as () -> kotlin.Unit, composer, 12582912, 805)
            CupertinoIndentedDivider(0.dp, 0.dp, composer, 0, 3)
            CupertinoCell(null, AppStrings.get("shortcut_logs", str), null, R.drawable.ic_ms_terminal, IosGray, null,
                true, null, false, pkg.loadingConfig as () -> kotlin.Unit, composer, 12582912, 869)
        } else {
            // Skipping emits none of the six cells or their dividers.
            composer.skipToGroupEnd()
        }
        return kotlin.Unit
    }
}
