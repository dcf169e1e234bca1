/*
 * Draws one of three settings groups through its composable Content(). A private constructor
 * stores every field, while three public constructors fix the
 * variant: 0 for general cells, 1 for the VPN core section and 2 for tunnel cells. Each
 * constructor leaves the fields its variant never reads as null. Content() emits the cells for its
 * variant.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import com.github.welbebex.android.R
import com.github.welbebex.android.data.ThemeMode
import com.github.welbebex.android.data.UpdateChecker.UpdateInfo
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoCell
import com.github.welbebex.android.ui.components.CupertinoDivider
import com.github.welbebex.android.ui.components.CupertinoIndentedDivider
import com.github.welbebex.android.ui.components.CupertinoSwitchCell
import com.github.welbebex.android.ui.theme.IosGreen
import com.github.welbebex.android.ui.theme.IosPink

/**
 * Content for three settings blocks; [variant] selects which one is drawn.
 */
class SettingsSectionContent private constructor(
    private val variant: Int,
    private val lang: String,
    private val mode: ThemeMode?,
    private val function: () -> kotlin.Unit,
    private val info: UpdateInfo?,
    private val versionLabel: String?,
    private val function2: () -> kotlin.Unit,
    private val state: VpnTunnelUiState?,
    private val callbacks: VpnTunnelCallbacks?,
    private val function3: (() -> kotlin.Unit)?,
) {

    /** General section: appearance and about cells. */
    constructor(lang: String, mode: ThemeMode, function: () -> kotlin.Unit, info: UpdateInfo?, versionLabel: String, function2: () -> kotlin.Unit) :
        this(0, lang, mode, function, info, versionLabel, function2, null, null, null)

    /** List item holding the VPN core section. */
    constructor(state: VpnTunnelUiState, callbacks: VpnTunnelCallbacks, lang: String, function: () -> kotlin.Unit, function2: () -> kotlin.Unit, function3: () -> kotlin.Unit) :
        this(1, lang, null, function, null, null, function2, state, callbacks, function3)

    /** Tunnel cells: stack, MTU, mixed port and IPv6. */
    constructor(lang: String, state: VpnTunnelUiState, function: () -> kotlin.Unit, function2: () -> kotlin.Unit, function3: () -> kotlin.Unit, callbacks: VpnTunnelCallbacks) :
        this(2, lang, null, function, null, null, function2, state, callbacks, function3)

    /**
     * Any variant other than 0 or 1 falls into the tunnel branch.
     */
    @Composable
    fun Content() {
        when (variant) {
            0 -> {
                val appearanceTitle = AppStrings.get("settings_appearance", lang)
                // The not-null assertion holds because the variant-0 constructor requires a
                // ThemeMode. An ordinal of 2 picks the short dark label, and any ordinal
                // beyond 2 throws.
                val themeLabel = when (mode!!.ordinal) {
                    0 -> AppStrings.get("theme_system", lang)
                    1 -> AppStrings.get("theme_light_short", lang)
                    2 -> AppStrings.get("theme_dark_short", lang)
                    else -> throw NoWhenBranchMatchedException()
                }
                CupertinoCell(title = appearanceTitle, icon = R.drawable.ic_ms_palette, iconTint = IosPink,
                    value = themeLabel, onClick = function)
                CupertinoIndentedDivider()
                val aboutTitle = AppStrings.get("settings_about_page", lang)
                // With an update, the tag name replaces every {v} in the localized template.
                // Without one, the value is the version prefixed by v, so a versionLabel of 1.4.0
                // shows v1.4.0. The update indicator is attached only when info is present.
                val aboutValue = if (info != null)
                    AppStrings.get("settings_update_available_short", lang).replace("{v}", info.tagName)
                else "v$versionLabel"
                CupertinoCell(title = aboutTitle, icon = R.drawable.ic_ms_security, iconTint = IosGreen, value = aboutValue,
                    trailing = if (info != null) updateAvailableIndicator else null, onClick = function2)
            }
            1 -> {
                // Only the constructors for variants 1 and 2 supply state, callbacks and
                // function3, so the assertions hold here. All three click functions are
                // forwarded in order.
                VpnCoreSection(state!!, callbacks!!, lang, function, function2, function3!!)
            }
            else -> {
                // The stack label compares case-insensitively, so gvisor, GVISOR and gVisor
                // all display gVisor, while every other stack value displays its own name.
                CupertinoCell(title = AppStrings.get("settings_tun_stack", lang),
                    value = if (state!!.tunStack.equals("gvisor", ignoreCase = true)) "gVisor" else state.tunStack.replaceFirstChar { it.uppercase() },
                    onClick = function)
                CupertinoDivider()
                // MTU and mixed port are shown as plain decimal text, so an MTU of 9000
                // displays 9000. Each cell opens its own click function.
                CupertinoCell(title = AppStrings.get("settings_tun_mtu", lang), value = state.tunMtu.toString(),
                    onClick = function2)
                CupertinoDivider()
                CupertinoCell(title = AppStrings.get("settings_mixed_port", lang), value = state.mixedPort.toString(),
                    onClick = function3!!)
                CupertinoDivider()
                // The IPv6 switch reads the current state and sends toggles straight to the
                // onIpv6EnabledChange handler of callbacks, not to any of the three click
                // functions.
                CupertinoSwitchCell("IPv6", state.ipv6Enabled, callbacks!!.onIpv6EnabledChange)
            }
        }
    }
}
