/*
 * Performs one fixed action on a MainAppState when called with no arguments. This lets a single
 * class serve as many zero-argument callbacks that differ only in classId. Id 0 returns
 * state.appLanguage, and every other id changes state and returns Unit. Most ids call
 * openSubScreen with a target and null; 18, 19 and the fallback pass a second SubScreen, and 20
 * clears the QR prefill value instead.
 */
package com.github.welbebex.android.ui

import kotlin.Unit

// Navigation callbacks on MainAppState; classId selects the action.
class MainAppScreenLambda2(
    val state: MainAppState,
    val classId: Byte
) : Function0<Any?> {
    override fun invoke(): Any? {
        // Sub-screens used by more than one branch are read once into locals here, and the rest
        // are read inside their branch.
        val networkShare = SubScreen.NETWORK_SHARE
        val core = SubScreen.CORE
        val appRouting = SubScreen.APP_ROUTING
        val scripts = SubScreen.SCRIPTS
        val dns = SubScreen.DNS
        val dnsSettings = SubScreen.DNS_SETTINGS
        val profiles = SubScreen.PROFILES
        val unit = Unit
        return when (classId.toInt()) {
            // This is the only branch whose result is not Unit, so a caller using id 0 can read
            // the language value from invoke().
            0 -> state.appLanguage
            1 -> {
                state.openSubScreen(scripts, null)
                unit
            }
            2 -> {
                state.openSubScreen(profiles, null)
                unit
            }
            3 -> {
                state.openSubScreen(appRouting, null)
                unit
            }
            4 -> {
                state.openSubScreen(SubScreen.LOGS, null)
                unit
            }
            5 -> {
                state.openSubScreen(SubScreen.APPEARANCE, null)
                unit
            }
            6 -> {
                state.openSubScreen(dnsSettings, null)
                unit
            }
            7 -> {
                state.openSubScreen(core, null)
                unit
            }
            8 -> {
                state.openSubScreen(SubScreen.VPN_TUNNEL, null)
                unit
            }
            9 -> {
                state.openSubScreen(networkShare, null)
                unit
            }
            10 -> {
                state.openSubScreen(SubScreen.ABOUT, null)
                unit
            }
            11 -> {
                state.openSubScreen(SubScreen.RULES, null)
                unit
            }
            12 -> {
                state.openSubScreen(dns, null)
                unit
            }
            13 -> {
                state.openSubScreen(SubScreen.REQUEST_LOGS, null)
                unit
            }
            // Ids 14 through 17 open the same targets as ids 9, 7, 2 and 3.
            14 -> {
                state.openSubScreen(networkShare, null)
                unit
            }
            15 -> {
                state.openSubScreen(core, null)
                unit
            }
            16 -> {
                state.openSubScreen(profiles, null)
                unit
            }
            17 -> {
                state.openSubScreen(appRouting, null)
                unit
            }
            18 -> {
                state.openSubScreen(scripts, SubScreen.PROFILE_OVERRIDE)
                unit
            }
            19 -> {
                state.openSubScreen(SubScreen.QR_SCAN, profiles)
                unit
            }
            20 -> {
                // Consume the pending QR prefill URL and persist the cleared value.
                state._qrPrefillUrl = null
                state.onPersistQrPrefillUrl.invoke(null)
                unit
            }
            else -> {
                // Any id above 20, or a negative Byte, reaches this branch, which opens
                // DNS_SETTINGS with DNS as the second argument.
                state.openSubScreen(dnsSettings, dns)
                unit
            }
        }
    }
}
