/*
 * Restart lambda that calls ProxiesGroupPill again with the title, subtitle, state flags, badge
 * and click handlers it captured.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable

class ProxiesGroupPillContent(private val title: String, private val subtitle: String, private val selected: Boolean, private val enabled: Boolean, private val expanded: Boolean, private val loading: Boolean, private val badge: String?, private val onClick: Function0<Unit>, private val onLongClick: Function0<Unit>, `$changed`: Int) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // The Compose compiler passes the composer and the changed flags of this restart lambda.
        ProxiesGroupPill(title, null, selected, loading, onClick, onLongClick)
    }
}
