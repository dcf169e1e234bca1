/*
 * Handles the LAN password editor and the fake-IP toggle. The password branch updates MainAppState
 * at once but hands persistence and core reload to reloadCoordinator.enqueueLanPasswordSave. It
 * supplies save, reload and rollback steps, plus error callbacks that undo the in-memory change.
 * The fake-IP branch persists immediately and reloads through reloadCoreWithRollback only when
 * flag is true.
 */
package com.github.welbebex.android.ui

import android.content.Context
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoToast
import kotlinx.coroutines.CoroutineScope

/**
 * The primary constructor leaves classId at 0, the password branch. The secondary one, which takes
 * flag before scope, sets it to 1 for fake IP.
 */
class MainAppSubScreensExternalLambda59(
    private val state: MainAppState,
    private val scope: CoroutineScope,
    private val flag: Boolean,
    private val context: Context,
) : Function1<Any, Any> {
    constructor(
        state: MainAppState,
        flag: Boolean,
        scope: CoroutineScope,
        context: Context,
    ) : this(state, scope, flag, context) {
        this.classId = 1
    }

    override fun invoke(obj: Any): Any {
        when (classId) {
            0.toByte() -> {
                // The old password and allowLan are captured first so that every failure path can
                // restore them.
                val password = state.allowLanPassword
                val previousAllowLan = state.allowLan
                val normalizedPassword = (obj as String).trim()
                state.allowLanPassword = normalizedPassword
                state.lanPasswordLoaded = true
                // A blank password cannot coexist with an allowed LAN, so LAN is switched off
                // immediately. Example: with old password abc and LAN on, an input of two spaces
                // trims to empty and LAN goes off. A failed reload then restores abc and LAN on in
                // state.
                val forceDisableLanOnEmptyPassword = normalizedPassword.isBlank() && previousAllowLan
                if (forceDisableLanOnEmptyPassword) {
                    state.allowLan = false
                    state.settingsManager.setAllowLan(false)
                }
                // Captured now so that later toasts use the language active when the edit was
                // made.
                val appLanguage = state.appLanguage
                // The password itself is persisted only by the save step. Rollback reverts only
                // the stored values. emitRollbackError and emitReloadFailure revert the in-memory
                // ones and show a toast, while emitStartupError only shows a toast.
                state.reloadCoordinator.enqueueLanPasswordSave(
                    scope = scope,
                    save = { state.settingsManager.setAllowLanPassword(normalizedPassword) },
                    reload = {
                        LanPasswordReloadAction(
                            vpnStartedByApp = flag,
                            context = context,
                        )
                    },
                    rollback = {
                        state.settingsManager.setAllowLanPassword(password)
                        if (forceDisableLanOnEmptyPassword) {
                            state.settingsManager.setAllowLan(previousAllowLan)
                        }
                    },
                    emitStartupError = { key ->
                        CupertinoToast.show(
                            message = AppStrings.get(key, appLanguage),
                            isError = true,
                        )
                    },
                    emitRollbackError = { key ->
                        state.allowLanPassword = password
                        if (forceDisableLanOnEmptyPassword) {
                            state.allowLan = previousAllowLan
                        }
                        CupertinoToast.show(
                            message = AppStrings.get(key, appLanguage),
                            isError = true,
                        )
                    },
                    emitReloadFailure = { key ->
                        state.allowLanPassword = password
                        if (forceDisableLanOnEmptyPassword) {
                            state.allowLan = previousAllowLan
                        }
                        CupertinoToast.show(
                            message = AppStrings.get(key, appLanguage),
                            isError = true,
                        )
                    },
                )
            }

            else -> {
                // Previous value kept so the rollback can restore both state and the stored
                // setting if the reload fails.
                val enabled = obj as Boolean
                val previousEnabled = state.fakeIpEnabled
                state.fakeIpEnabled = enabled
                state.settingsManager.setFakeIpEnabled(enabled)
                if (flag) {
                    state.reloadCoreWithRollback(
                        scope = scope,
                        key = "dns_fake_ip",
                        context = context,
                        rollback = {
                            state.fakeIpEnabled = previousEnabled
                            state.settingsManager.setFakeIpEnabled(previousEnabled)
                        },
                    )
                }
            }
        }
        return Unit
    }

    // Selects which of the merged callbacks this instance runs
    private var classId: Byte = 0
}
