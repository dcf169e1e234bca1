/*
 * The six click handlers of the settings screen's core section, one per cell, in the order the
 * cells are drawn: core and providers, app routing, DNS, profiles, scripts and logs.
 */
package com.github.welbebex.android.ui.screens

data class SettingsCoreCallbacks(
    val onOpenCore: () -> Unit,
    val onOpenAppRouting: () -> Unit,
    val onOpenDnsSettings: () -> Unit,
    val onOpenProfiles: () -> Unit,
    val onOpenScripts: () -> Unit,
    val onOpenLogs: () -> Unit,
)
