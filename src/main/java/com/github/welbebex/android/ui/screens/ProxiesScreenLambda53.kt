/*
 * Wraps a node's multi-column card as a composable content lambda. Invoke passes the captured
 * proxy, speed-test state, testing flag, selection, compact flag and click handler to the built
 * card, LoonProxyItemCard; the Compose compiler passes the composer and the changed flags.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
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
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        LoonProxyItemCard(
            proxy, speedTest, isTesting, isSelected, isCompact, onClick, {}, {}
        )
    }
}
