/*
 * Renders one page of the main pager. invoke() receives the page index, the composer and a change
 * mask, decides whether the body has to run, and then draws that page from objects captured in the
 * constructor. Page 1 reads appState plus the view model and VPN status held by environment. The
 * settings page combines the scroll state, appState fields and themeMode with ten remembered
 * navigation callbacks built from MainAppScreenLambda2. Every branch opens and closes its own
 * replace group, so the composer's group structure stays balanced whichever page is shown.
 */
package com.github.welbebex.android.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import com.github.welbebex.android.data.ThemeMode
import com.github.welbebex.android.ui.screens.CoreScreenKt
import kotlin.Unit

// Pager page content: page 0 is the dashboard, 1 the proxies tab, 2 the settings screen.
class MainAppScreenLambda14(
    val environment: SubScreenEnvironment,
    val scrollStates: MainScrollStates,
    val mutableState: MutableState<*>?,
    val callback: Function0<*>?,
    val appState: MainAppState,
    val themeMode: ThemeMode?
) : Function4<Any?, Any?, Any?, Any?, Any?> {
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
        p4: Any?
    ): Any? {
        // p1 is never read; the page index arrives as p2.
        val page = p2 as Int
        val composer = p3 as GapComposer
        var flags = p4 as Int
        // When both bits of 0x30 are clear, the caller has not said whether page changed, so the
        // composer is asked: 32 means changed and 16 means unchanged. For example, incoming flags
        // of 0 with the same page as last time become 16.
        if ((flags and 0x30) == 0) {
            flags = flags or (if (composer.changed(page)) 32 else 16)
        }
        // (flags and 0x91) equals 144 only when bits 0x80 and 0x10 are set and bit 0 is clear.
        // With flags of 16 the test gives 16, so the second argument is true.
        if (composer.shouldExecute(flags and 1, (flags and 0x91) != 144)) {
            when (page) {
                0 -> {
                    // Each page has its own group key, so moving to another page replaces the
                    // group instead of reusing the slots of a different page.
                    composer.startReplaceGroup(3461832)
                    MainAppStateKt.DashboardTabContent(environment, scrollStates, mutableState, callback, composer, 8)
                    composer.end(false)
                }
                1 -> {
                    composer.startReplaceGroup(3468446)
                    MainAppStateKt.ProxiesTabContent(
                        appState,
                        scrollStates,
                        environment.vm,
                        environment.vpnStatus,
                        composer,
                        512
                    )
                    composer.end(false)
                }
                2 -> {
                    composer.startReplaceGroup(3475649)
                    // These values are read again on every run of this branch, so SettingsScreen
                    // always gets the current scroll state, tun stack and fake-IP flag.
                    val settingsScrollState: ScrollState = scrollStates.settingsScrollState
                    val tunStack = appState.tunStack
                    val fakeIpEnabled = appState.fakeIpEnabled
                    val empty = Composer.Empty

                    // Each navigation callback is remembered and rebuilt only when appState changes.
                    val scriptsChanged = composer.changed(appState)
                    // changed() and rememberedValue() each move through the composer's slots in
                    // call order. The ten pairs must therefore keep the same order and count on
                    // every recomposition, or a callback would be read from another callback's
                    // slot.
                    var rememberedScripts = composer.rememberedValue()
                    // Empty marks a slot that has never been written, as on the first composition.
                    // After that, the stored lambda is reused until appState compares unequal to
                    // the last value seen.
                    if (scriptsChanged || rememberedScripts === empty) {
                        // The second argument is the MainAppScreenLambda2 classId; here 1 opens
                        // SCRIPTS with null as the second screen.
                        rememberedScripts = MainAppScreenLambda2(appState, 1)
                        composer.updateRememberedValue(rememberedScripts)
                    }
                    val openScripts = rememberedScripts as Function0<*>

                    val profilesChanged = composer.changed(appState)
                    var rememberedProfiles = composer.rememberedValue()
                    if (profilesChanged || rememberedProfiles === empty) {
                        rememberedProfiles = MainAppScreenLambda2(appState, 2)
                        composer.updateRememberedValue(rememberedProfiles)
                    }
                    val openProfiles = rememberedProfiles as Function0<*>

                    val appRoutingChanged = composer.changed(appState)
                    var rememberedAppRouting = composer.rememberedValue()
                    if (appRoutingChanged || rememberedAppRouting === empty) {
                        rememberedAppRouting = MainAppScreenLambda2(appState, 3)
                        composer.updateRememberedValue(rememberedAppRouting)
                    }
                    val openAppRouting = rememberedAppRouting as Function0<*>

                    val logsChanged = composer.changed(appState)
                    var rememberedLogs = composer.rememberedValue()
                    if (logsChanged || rememberedLogs === empty) {
                        rememberedLogs = MainAppScreenLambda2(appState, 4)
                        composer.updateRememberedValue(rememberedLogs)
                    }
                    val openLogs = rememberedLogs as Function0<*>

                    val appearanceChanged = composer.changed(appState)
                    var rememberedAppearance = composer.rememberedValue()
                    if (appearanceChanged || rememberedAppearance === empty) {
                        rememberedAppearance = MainAppScreenLambda2(appState, 5)
                        composer.updateRememberedValue(rememberedAppearance)
                    }
                    val openAppearance = rememberedAppearance as Function0<*>

                    val dnsSettingsChanged = composer.changed(appState)
                    var rememberedDnsSettings = composer.rememberedValue()
                    if (dnsSettingsChanged || rememberedDnsSettings === empty) {
                        rememberedDnsSettings = MainAppScreenLambda2(appState, 6)
                        composer.updateRememberedValue(rememberedDnsSettings)
                    }
                    val openDnsSettings = rememberedDnsSettings as Function0<*>

                    val coreChanged = composer.changed(appState)
                    var rememberedCore = composer.rememberedValue()
                    if (coreChanged || rememberedCore === empty) {
                        rememberedCore = MainAppScreenLambda2(appState, 7)
                        composer.updateRememberedValue(rememberedCore)
                    }
                    val openCore = rememberedCore as Function0<*>

                    val vpnTunnelChanged = composer.changed(appState)
                    var rememberedVpnTunnel = composer.rememberedValue()
                    if (vpnTunnelChanged || rememberedVpnTunnel === empty) {
                        rememberedVpnTunnel = MainAppScreenLambda2(appState, 8)
                        composer.updateRememberedValue(rememberedVpnTunnel)
                    }
                    val openVpnTunnel = rememberedVpnTunnel as Function0<*>

                    val networkShareChanged = composer.changed(appState)
                    var rememberedNetworkShare = composer.rememberedValue()
                    if (networkShareChanged || rememberedNetworkShare === empty) {
                        rememberedNetworkShare = MainAppScreenLambda2(appState, 9)
                        composer.updateRememberedValue(rememberedNetworkShare)
                    }
                    val openNetworkShare = rememberedNetworkShare as Function0<*>

                    val aboutChanged = composer.changed(appState)
                    var rememberedAbout = composer.rememberedValue()
                    if (aboutChanged || rememberedAbout === empty) {
                        // Ids 1 through 10 follow the same order as the navigation parameters of
                        // SettingsScreen, from scripts to about.
                        rememberedAbout = MainAppScreenLambda2(appState, 10)
                        composer.updateRememberedValue(rememberedAbout)
                    }
                    val openAbout = rememberedAbout as Function0<*>

                    CoreScreenKt.SettingsScreen(
                        settingsScrollState,
                        tunStack,
                        fakeIpEnabled,
                        themeMode,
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
                        composer,
                        0,
                        0
                    )
                    composer.end(false)
                }
                else -> {
                    // Any other page index gives an empty group, so that page draws nothing but
                    // still opens and closes a group.
                    composer.startReplaceGroup(108790999)
                    composer.end(false)
                }
            }
        } else {
            // Skipping jumps past this group's content and leaves what the last run emitted in
            // place.
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
