/*
 * The core's routing mode, as the controller's `mode` setting names it in lower case: RULE routes
 * by the profile's rules, GLOBAL sends everything through the GLOBAL group, DIRECT bypasses every
 * proxy.
 */
package com.github.welbebex.android.core.model

enum class TunnelMode {
    RULE,
    GLOBAL,
    DIRECT,
}
