/*
 * Handles three settings callbacks for the tunnel and network-sharing screens: mixed port, IPv6
 * and allow LAN. Each receives the new value as Any and returns Unit. Every branch first captures
 * the old value, then updates MainAppState and persists the new value. Only then, when flag is
 * true, does it ask reloadCoreWithRollback to reload the core, passing a rollback that restores
 * both the in-memory and the stored old value.
 */
package com.github.welbebex.android.ui

import android.content.Context
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.ui.components.CupertinoToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The primary constructor leaves classId at its default of 1, so instances built through it always
 * run the IPv6 branch.
 */
class MainAppSubScreensExternalLambda52(
    private val state: MainAppState,
    private val status: VpnState.Status,
    private val scope: CoroutineScope,
    private val flag: Boolean,
    private val context: Context,
) : Function1<Any, Any> {
    /**
     * Lets the caller pick the branch: 0 for mixed port, 1 for IPv6, and any other byte for allow
     * LAN.
     */
    constructor(
        state: MainAppState,
        flag: Boolean,
        scope: CoroutineScope,
        context: Context,
        status: VpnState.Status,
        classId: Byte,
    ) : this(state, status, scope, flag, context) {
        this.classId = classId
    }

    override fun invoke(obj: Any): Any {
        when (classId) {
            0.toByte() -> {
                val port = obj as Int
                // Read before the assignment so the rollback can restore it. For example, changing
                // 1000 to 2000 and then failing the reload puts 1000 back in both state and
                // settings.
                val previousPort = state.mixedPort
                state.mixedPort = port
                state.settingsManager.setMixedPort(port)
                if (flag) {
                    state.reloadCoreWithRollback(
                        scope = scope,
                        key = "mixed_port",
                        context = context,
                        runningAction = {
                            VpnTunnelMixedPortAction(
                                status = status,
                                port = port,
                                context = context,
                            )
                        },
                        rollback = {
                            state.mixedPort = previousPort
                            state.settingsManager.setMixedPort(previousPort)
                        },
                    )
                }
            }

            1.toByte() -> {
                val enabled = obj as Boolean
                val previousIpv6 = state.ipv6Enabled
                state.ipv6Enabled = enabled
                // Written straight to prefs under ipv6_enabled instead of through a
                // settingsManager setter, and the rollback writes the same key.
                state.settingsManager.prefs
                    .edit()
                    .putBoolean("ipv6_enabled", enabled)
                    .apply()
                // While the tunnel is running, the change goes through VpnTunnelIpv6Action with no
                // rollback, and flag is not consulted. The core reload with rollback runs only
                // when the tunnel is not running and flag is true.
                if (status == VpnState.Status.RUNNING) {
                    // A running tunnel picks up the change off the main thread
                    scope.launch(Dispatchers.IO) {
                        VpnTunnelIpv6Action(
                            enabled = enabled,
                            context = context,
                        )
                    }
                } else if (flag) {
                    state.reloadCoreWithRollback(
                        scope = scope,
                        key = "ipv6_enabled",
                        context = context,
                        rollback = {
                            state.ipv6Enabled = previousIpv6
                            state.settingsManager.prefs
                                .edit()
                                .putBoolean("ipv6_enabled", previousIpv6)
                                .apply()
                        },
                    )
                }
            }

            else -> {
                val allowLan = obj as Boolean
                val previousAllowLan = state.allowLan
                // Enabling LAN requires a non-blank password. Without one, an error toast is shown
                // and the method returns before touching state, so allowLan and its stored value
                // stay unchanged. Disabling is never blocked.
                if (allowLan &&
                    state.allowLanPassword
                        .trim()
                        .isBlank()
                ) {
                    CupertinoToast.show(
                        message =
                            AppStrings.get(
                                "lan_password_required_error",
                                state.appLanguage,
                            ),
                        isError = true,
                    )
                    return Unit
                }
                state.allowLan = allowLan
                state.settingsManager.setAllowLan(allowLan)
                if (flag) {
                    state.reloadCoreWithRollback(
                        scope = scope,
                        key = "allow_lan",
                        context = context,
                        runningAction = {
                            NetworkShareAllowLanAction(
                                allowLan = allowLan,
                                status = status,
                                context = context,
                            )
                        },
                        rollback = {
                            state.allowLan = previousAllowLan
                            state.settingsManager.setAllowLan(previousAllowLan)
                        },
                    )
                }
            }
        }
        return Unit
    }

    // Selects which of the merged callbacks this instance runs
    private var classId: Byte = 1
}
