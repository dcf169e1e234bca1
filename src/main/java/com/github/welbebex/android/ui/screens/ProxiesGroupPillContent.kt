/*
 * Restart lambda that calls ProxiesGroupPill again with the title, subtitle, state flags, badge
 * and click handlers it captured.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

class ProxiesGroupPillContent(private val title: String, private val subtitle: String, private val selected: Boolean, private val enabled: Boolean, private val expanded: Boolean, private val loading: Boolean, private val badge: String?, private val onClick: Function0<Unit>, private val onLongClick: Function0<Unit>, `$changed`: Int) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, integer: Int) {
        // The incoming integer is ignored, and the pill always receives flags computed from the
        // constant 1.
        val value = Updater.updateChangedFlags(1)
        ProxiesGroupPill(title, subtitle, selected, enabled, expanded, loading, badge, onClick, onLongClick, composer, value)
    }
}
