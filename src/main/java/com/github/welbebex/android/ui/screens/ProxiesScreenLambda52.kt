/*
 * Wraps ProxySingleColumnContent as a content lambda that takes a composer. Invoke ignores its
 * second argument and calls the composable with the captured proxy, delay, selection, speed-test
 * state, compact flag and click handler, using flags derived from a fixed constant.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import com.github.kr328.clash.core.model.Proxy
import com.github.welbebex.android.data.SpeedTestState

internal class ProxiesScreenLambda52(
    private val proxy: Proxy,
    private val delay: Long,
    private val isSelected: Boolean,
    private val speedTest: SpeedTestState,
    private val isCompact: Boolean,
    private val onClick: Function0<Unit>,
    i: Int,
) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as GapComposer
        val dirty = Updater.updateChangedFlags(4097)
        ProxiesScreenKt.ProxySingleColumnContent_8V94_ZQ(
            proxy, delay, isSelected, speedTest, isCompact, onClick, composer, dirty
        )
    }
}
