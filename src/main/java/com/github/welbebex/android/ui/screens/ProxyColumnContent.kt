/*
 * Picks between the single-column and multi-column card for one proxy and passes along its
 * selection, speed-test state and click handler; only the multi-column card is compact.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable

import com.github.kr328.clash.core.model.Proxy
import com.github.welbebex.android.data.SpeedTestState

class ProxyColumnContent(private val singleColumn: Boolean, private val proxy: Proxy, private val width: Long, private val selected: Boolean, private val speedTest: SpeedTestState, private val showSpeed: Boolean, private val onClick: Function0<Unit>, private val compact: Boolean) : @Composable () -> Unit {
    @Composable override fun invoke() {
            // Separate replace groups keep the slots of the two layouts apart when singleColumn
            // flips. Only the multi-column layout receives the compact flag.
            if (singleColumn) {
                LoonProxyItemCard(proxy, speedTest, false, selected, false, onClick, {}, {})
            } else {
                LoonProxyItemCard(proxy, speedTest, false, selected, compact, onClick, {}, {})
            }
    }
}
