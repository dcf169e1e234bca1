/*
 * Re-enters NodeDetailSheet with the node, group, speed-test state, selection flag and callbacks
 * it captured, so the sheet can be recomposed by itself from a fresh composer; only the composer
 * comes from the invoke arguments.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

import com.github.kr328.clash.core.model.ProxyGroup
import com.github.welbebex.android.data.SpeedTestState

/**
 * Restart lambda that re-runs [ProxiesScreenKt.NodeDetailSheet] with its captured arguments.
 */
class ProxiesScreenKtExternalSyntheticLambda8(
    val nodeName: String?,
    val groupName: String?,
    val group: ProxyGroup?,
    val speedTestState: SpeedTestState?,
    val selected: Boolean,
    val onDismiss: Function0<*>?,
    val onSelect: Function1<*, *>?,
    val onTest: Function0<*>?,
    val changed: Int
) : Function2<GapComposer, Int, Unit> {

    override fun invoke(composer: GapComposer, changedArg: Int) {
        // The low bit is forced on in the captured changed value before updateChangedFlags adjusts
        // it for the call.
        val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
        ProxiesScreenKt.NodeDetailSheet(
            nodeName, groupName, group, speedTestState, selected, onDismiss, onSelect, onTest,
            composer, updateChangedFlags
        )
    }
}
