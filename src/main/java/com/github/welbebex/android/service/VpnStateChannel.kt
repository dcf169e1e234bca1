/*
 * Shell-side signals about the VPN that its state flow does not carry. restartRequired is raised
 * when a setting changed that the running tunnel only takes at its next start (LAN sharing and
 * its password, which reach the core with its next config load).
 */
package com.github.welbebex.android.service

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object VpnStateChannel {
    /** Written by the network-share screen's handlers; true once a restart would apply a change. */
    val _restartRequired = MutableStateFlow(false)
    val restartRequired: StateFlow<Boolean> = _restartRequired.asStateFlow()
}
