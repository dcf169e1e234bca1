/*
 * Bundles core and scripts screen click handlers into one no-argument action whose classId picks
 * what runs and how receiver is cast. Ids 0 to 3 launch forceGcBlock on the CoreScreenState's
 * scope, ids 0 and 3 with mode 2 and id 2 with mode 1; any other id updates all remote scripts
 * through a ScriptsListController.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoToast

import kotlinx.coroutines.launch

internal class CoreScreenActions(
    private val receiver: Any,
    private val classId: Byte,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0.toByte() -> {
                val state = receiver as CoreScreenState
                state.scope.launch {
                    forceGcBlock(state, mode = 2)
                }
                return
            }

            1.toByte() -> {
                val state = receiver as CoreScreenState
                // Only this path checks forcingGc first, so a repeated tap starts nothing while
                // the flag is set.
                if (!state.forcingGc) {
                    state.scope.launch {
                        forceGcBlock(state, mode = 0)
                    }
                }
                return
            }

            2.toByte() -> {
                val state = receiver as CoreScreenState
                state.scope.launch {
                    forceGcBlock(state, mode = 1)
                }
                return
            }

            3.toByte() -> {
                val state = receiver as CoreScreenState
                state.scope.launch {
                    forceGcBlock(state, mode = 2)
                }
                return
            }

            else -> {
                val controller = receiver as ScriptsListController
                if (!controller.isUpdatingAll) {
                    val remoteScripts =
                        controller.scripts.filter { script -> script.url.isNotBlank() }
                    // Scripts with a blank url count as local; if none remain, a toast says so and
                    // nothing is flagged.
                    if (remoteScripts.isEmpty()) {
                        CupertinoToast.show(
                            AppStrings.get("scripts_no_remote", controller.lang)
                        )
                        return
                    }
                    // The flag and ids are set before launching, so a second tap hits the
                    // isUpdatingAll check even before the coroutine starts.
                    controller.isUpdatingAll = true
                    controller.updatingScriptIds += remoteScripts.map { it.id }
                    controller.scope.launch {
                        updateAllRemoteBlock(controller, remoteScripts)
                    }
                }
                return
            }
        }
    }
}
