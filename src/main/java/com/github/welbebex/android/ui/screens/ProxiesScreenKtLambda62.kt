/*
 * Composable slot content that forwards the latency slot state from p2, together with the captured
 * text and testing flag, to LatencySlotContent.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer

import com.github.welbebex.android.ui.components.LatencySlotState

class ProxiesScreenKtLambda62(
    private val text: String,
    private val isTesting: Boolean,
) : Function4<Any?, Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        val slot = p2 as LatencySlotState
        val composer = p3 as GapComposer
        var changed = p4 as Int
        // p2's change state is folded in as 32 or 16. It is compared by instance identity when bit
        // 0x40 is set.
        if ((changed and 0x30) == 0) {
            val slotChanged = if ((changed and 0x40) == 0) {
                composer.changed(slot)
            } else {
                composer.changedInstance(slot)
            }
            changed = changed or if (slotChanged) 32 else 16
        }
        if (composer.shouldExecute(changed and 1, (changed and 0x91) != 144)) {
            // Shifting right by 3 and masking with 0xe moves p2's flag bits into the
            // first-parameter slot; for example, 0x20 becomes 4.
            LatencySlotContent(slot, this.isTesting, this.text, composer, (changed shr 3) and 0xe)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
