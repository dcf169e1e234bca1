/*
 * Per-app routing mode of the VPN tunnel, stored by name under "per_app_proxy_mode". OFF routes
 * every app, WHITELIST only the selected packages, BLACKLIST all but the selected packages.
 */
package com.github.welbebex.android.data

enum class PerAppProxyMode {
    OFF,
    WHITELIST,
    BLACKLIST,
}
