/*
 * Groups the shared app state, view model, VPN status, context and coroutine scope into one
 * immutable value compared field by field.
 */
package com.github.welbebex.android.ui

import android.content.Context
import com.github.welbebex.android.service.VpnState
import kotlinx.coroutines.CoroutineScope

data class SubScreenEnvironment(
    val state: MainAppState,
    val vm: ProxiesViewModel,
    val vpnStatus: VpnState.Status,
    val coreActive: Boolean,
    val activity: Context,
    val coroutineScope: CoroutineScope
)
