/*
 * Picks between the single-column and multi-column content for one proxy and passes along its
 * width, selection, speed-test state, speed visibility and click handler.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer

import com.github.kr328.clash.core.model.Proxy
import com.github.welbebex.android.data.SpeedTestState

class ProxyColumnContent(private val singleColumn: Boolean, private val proxy: Proxy, private val width: Long, private val selected: Boolean, private val speedTest: SpeedTestState, private val showSpeed: Boolean, private val onClick: Function0<Unit>, private val compact: Boolean) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, flags: Int) {
        // When the composer says nothing needs redoing, the content is skipped to its group end.
        if (composer.shouldExecute(flags and 1, flags and 3 != 2)) {
            // Separate replace groups keep the slots of the two layouts apart when singleColumn
            // flips. Only the multi-column layout receives the compact flag.
            if (singleColumn) {
                composer.startReplaceGroup(-950949198)
                ProxySingleColumnContent_8V94_ZQ(proxy, width, selected, speedTest, showSpeed, onClick, composer, 4096)
                composer.end(false)
            } else {
                composer.startReplaceGroup(-950636284)
                ProxyMultiColumnContent_OadGlvw(proxy, width, selected, compact, speedTest, showSpeed, onClick, composer, 32768)
                composer.end(false)
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
