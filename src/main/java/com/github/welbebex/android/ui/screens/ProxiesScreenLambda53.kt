/*
 * Wraps ProxyMultiColumnContent as a content lambda that takes a composer. Invoke ignores its
 * second argument and passes the captured proxy, delay, selection, compact flag, speed-test state,
 * testing flag and click handler in that order, with flags derived from a fixed constant.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import com.github.kr328.clash.core.model.Proxy
import com.github.welbebex.android.data.SpeedTestState

internal class ProxiesScreenLambda53(
    private val proxy: Proxy,
    private val delay: Long,
    private val isSelected: Boolean,
    private val isCompact: Boolean,
    private val speedTest: SpeedTestState,
    private val isTesting: Boolean,
    private val onClick: Function0<Unit>,
    i: Int,
) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as GapComposer
        val dirty = Updater.updateChangedFlags(32769)
        ProxiesScreenKt.ProxyMultiColumnContent_OadGlvw(
            proxy, delay, isSelected, isCompact, speedTest, isTesting, onClick, composer, dirty
        )
    }
}
