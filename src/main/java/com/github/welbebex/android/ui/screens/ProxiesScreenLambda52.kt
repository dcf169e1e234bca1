/*
 * Wraps a node's single-column card as a composable content lambda. Invoke calls the built card,
 * LoonProxyItemCard, with the captured proxy, selection, speed-test state, compact flag and click
 * handler; the Compose compiler passes the composer and the changed flags.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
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
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        LoonProxyItemCard(
            proxy, speedTest, false, isSelected, isCompact, onClick, {}, {}
        )
    }
}
