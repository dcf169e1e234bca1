/*
 * The sub-screens the shell can stack above its three tabs. MainAppState keeps them as a stack
 * (the last entry is shown), the shell saves the stack by entry name, and
 * SubScreenDestinationContent routes each entry to its screen composable.
 */
package com.github.welbebex.android.ui

enum class SubScreen {
    PROFILES,
    PROFILE_OVERRIDE,
    SCRIPTS,
    QR_SCAN,
    APP_ROUTING,
    DNS_SETTINGS,
    NETWORK_SHARE,
    VPN_TUNNEL,
    LOGS,
    RULES,
    DNS,
    REQUEST_LOGS,
    APPEARANCE,
    CORE,
    ABOUT,
}
