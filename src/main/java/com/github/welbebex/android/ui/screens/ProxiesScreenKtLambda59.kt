/*
 * Re-runs GroupHeaderRightSlot with the arguments captured at construction, each time the composer
 * restarts that scope. The changed value given to the constructor is ignored, and every restart
 * passes updateChangedFlags(1) instead.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

/** Restarts [GroupHeaderRightSlot] with the captured arguments. */
class ProxiesScreenKtLambda59(
    private val activeNode: Boolean,
    private val activeNodeEmpty: Boolean,
    private val activeNodeHeader: String,
    private val progress: Float,
    private val selectActive: Boolean,
    private val latencyText: String,
    private val onClick: Function0<*>,
    @Suppress("UNUSED_PARAMETER") changed: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * p1 is the composer; p2 is not used.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        val updateChangedFlags = Updater.updateChangedFlags(1)
        // The arguments are passed in the order GroupHeaderRightSlot declares them, so a reorder
        // in either place must be mirrored in the other.
        GroupHeaderRightSlot(
            this.activeNode,
            this.activeNodeEmpty,
            this.activeNodeHeader,
            this.progress,
            this.selectActive,
            this.latencyText,
            this.onClick,
            composer,
            updateChangedFlags
        )
        return Unit
    }
}
