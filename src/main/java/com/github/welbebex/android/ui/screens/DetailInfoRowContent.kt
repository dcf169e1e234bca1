/*
 * Restart lambda that calls DetailInfoRow_FNF3uiM again with its label, value, color and default
 * mask.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

class DetailInfoRowContent(private val label: String, private val value: String, private val color: Long, `$changed`: Int, `$default`: Int) : Function2<GapComposer, Int, Unit> {
    /**
     * Stored as a Byte, so only the low eight bits of the default mask are passed on.
     */
    private val defaults: Byte = `$default`.toByte()

    override fun invoke(composer: GapComposer, integer: Int) {
        val changedFlags = Updater.updateChangedFlags(1)
        DetailInfoRow_FNF3uiM(label, value, color, composer, changedFlags, defaults)
    }
}
