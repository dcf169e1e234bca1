/*
 * Restart lambda that recomposes LoonProxyItemCard with the proxy, its speed-test state,
 * selection, list position, expansion flag and the click, long-click and test callbacks it holds.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

import com.github.kr328.clash.core.model.Proxy
import com.github.welbebex.android.data.SpeedTestState

class LoonProxyItemCardContent(private val proxy: Proxy, private val speedTest: SpeedTestState, private val selected: Boolean, private val position: Int, private val expanded: Boolean, private val onClick: Function0<Unit>, private val onLongClick: Function0<Unit>, private val onTest: Function0<Unit>, `$changed`: Int) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, integer: Int) {
        // The card gets the same fixed flags on every restart, whatever the incoming integer is.
        val value = Updater.updateChangedFlags(65)
        LoonProxyItemCard(proxy, speedTest, selected, position, expanded, onClick, onLongClick, onTest, composer, value)
    }
}
