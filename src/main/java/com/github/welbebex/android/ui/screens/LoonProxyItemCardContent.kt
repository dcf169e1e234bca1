/*
 * Restart lambda that recomposes LoonProxyItemCard with the proxy, its speed-test state,
 * selection, list position, expansion flag and the click, long-click and test callbacks it holds.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable

import com.github.kr328.clash.core.model.Proxy
import com.github.welbebex.android.data.SpeedTestState

class LoonProxyItemCardContent(private val proxy: Proxy, private val speedTest: SpeedTestState, private val selected: Boolean, private val position: Int, private val expanded: Boolean, private val onClick: Function0<Unit>, private val onLongClick: Function0<Unit>, private val onTest: Function0<Unit>, `$changed`: Int) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // The Compose compiler passes the composer and the changed flags of this restart lambda.
        LoonProxyItemCard(proxy, speedTest, false, selected, false, onClick, onLongClick, onTest)
    }
}
