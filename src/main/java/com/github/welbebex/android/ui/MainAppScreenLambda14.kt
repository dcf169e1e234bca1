/*
 * Renders one page of the main pager. invoke() receives the page index; the Compose compiler adds
 * the composer and a change mask and decides whether the body has to run. It then draws that page
 * from objects captured in the
 * constructor. Page 1 reads appState plus the view model and VPN status held by environment. The
 * settings page combines the scroll state, appState fields and themeMode with ten remembered
 * navigation callbacks built from MainAppScreenLambda2. Every branch opens and closes its own
 * replace group, so the composer's group structure stays balanced whichever page is shown.
 */
package com.github.welbebex.android.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.github.welbebex.android.data.ThemeMode
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.ui.screens.SettingsScreen
import kotlin.Unit

// Pager page content: page 0 is the dashboard, 1 the proxies tab, 2 the settings screen.
class MainAppScreenLambda14(
    val environment: SubScreenEnvironment,
    val scrollStates: MainScrollStates,
    val mutableState: MutableState<*>?,
    val callback: Function0<*>?,
    val appState: MainAppState,
    val themeMode: ThemeMode?
) : @Composable (PagerScope, Int) -> Unit {
    @Composable override fun invoke(
        pagerScope: PagerScope,
        page: Int
    ) {
        // The Compose compiler asks the composer whether page changed and skips the page while it
        // is unchanged, leaving what the last run emitted in place.
            when (page) {
                0 -> {
                    // Each page has its own group key, so moving to another page replaces the
                    // group instead of reusing the slots of a different page.
                    DashboardTabContent(environment, scrollStates, mutableState as State<VpnState>, callback as () -> Unit)
                }
                1 -> {
                    ProxiesTabContent(
                        appState,
                        scrollStates,
                        environment.vm,
                        environment.vpnStatus,
                    )
                }
                2 -> {
                    // These values are read again on every run of this branch, so SettingsScreen
                    // always gets the current scroll state, tun stack and fake-IP flag.
                    val settingsScrollState: ScrollState = scrollStates.settingsScrollState
                    val tunStack = appState.tunStack
                    val fakeIpEnabled = appState.fakeIpEnabled

                    // Each navigation callback is remembered and rebuilt only when appState changes.
                    // Each remember() call moves through the composer's slots in
                    // call order. The ten calls must therefore keep the same order and count on
                    // every recomposition, or a callback would be read from another callback's
                    // slot.
                    // The block runs when the slot has never been written, as on the first composition.
                    // After that, the stored lambda is reused until appState compares unequal to
                    // the last value seen.
                    val rememberedScripts = remember(appState) {
                        // The second argument is the MainAppScreenLambda2 classId; here 1 opens
                        // SCRIPTS with null as the second screen.
                        MainAppScreenLambda2(appState, 1)
                    }
                    val openScripts = rememberedScripts as () -> Unit

                    val rememberedProfiles = remember(appState) {
                        MainAppScreenLambda2(appState, 2)
                    }
                    val openProfiles = rememberedProfiles as () -> Unit

                    val rememberedAppRouting = remember(appState) {
                        MainAppScreenLambda2(appState, 3)
                    }
                    val openAppRouting = rememberedAppRouting as () -> Unit

                    val rememberedLogs = remember(appState) {
                        MainAppScreenLambda2(appState, 4)
                    }
                    val openLogs = rememberedLogs as () -> Unit

                    val rememberedAppearance = remember(appState) {
                        MainAppScreenLambda2(appState, 5)
                    }
                    val openAppearance = rememberedAppearance as () -> Unit

                    val rememberedDnsSettings = remember(appState) {
                        MainAppScreenLambda2(appState, 6)
                    }
                    val openDnsSettings = rememberedDnsSettings as () -> Unit

                    val rememberedCore = remember(appState) {
                        MainAppScreenLambda2(appState, 7)
                    }
                    val openCore = rememberedCore as () -> Unit

                    val rememberedVpnTunnel = remember(appState) {
                        MainAppScreenLambda2(appState, 8)
                    }
                    val openVpnTunnel = rememberedVpnTunnel as () -> Unit

                    val rememberedNetworkShare = remember(appState) {
                        MainAppScreenLambda2(appState, 9)
                    }
                    val openNetworkShare = rememberedNetworkShare as () -> Unit

                    val rememberedAbout = remember(appState) {
                        // Ids 1 through 10 follow the same order as the navigation parameters of
                        // SettingsScreen, from scripts to about.
                        MainAppScreenLambda2(appState, 10)
                    }
                    val openAbout = rememberedAbout as () -> Unit

                    SettingsScreen(
                        settingsScrollState,
                        tunStack,
                        fakeIpEnabled,
                        themeMode!!,
                        openScripts,
                        openProfiles,
                        openAppRouting,
                        openLogs,
                        openAppearance,
                        openDnsSettings,
                        openCore,
                        openVpnTunnel,
                        openNetworkShare,
                        openAbout,
                    )
                }
                else -> {
                    // Any other page index gives an empty group, so that page draws nothing but
                    // still opens and closes a group.
                }
            }
    }
}
