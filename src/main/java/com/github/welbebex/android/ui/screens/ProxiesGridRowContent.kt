/*
 * Restart lambda that calls ProxiesGridRow again with the items, column count, texts, group map,
 * selection, haptics, three slot contents and modifier it captured.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

import com.github.kr328.clash.core.model.Proxy
import com.github.welbebex.android.ui.components.IosHapticHelper

class ProxiesGridRowContent(private val items: List<Proxy>, private val columns: Int, private val title: String, private val subtitle: String, private val groups: Map<String, *>, private val selected: Set<String>, private val haptics: IosHapticHelper, private val slot1: Function2<GapComposer, Int, Unit>, private val slot2: Function2<GapComposer, Int, Unit>, private val slot3: Function2<GapComposer, Int, Unit>, private val modifier: Modifier, `$changed`: Int, `$default`: Int) : Function2<GapComposer, Int, Unit> {
    /**
     * Narrowed to a Short once and passed unchanged on every call, so only the low sixteen bits of
     * the default mask reach ProxiesGridRow.
     */
    private val defaults: Short = `$default`.toShort()

    override fun invoke(composer: GapComposer, flags: Int) {
        // The flags come from a fixed constant and not from the incoming flags, so every restart
        // passes the same changed state.
        val isEmpty = Updater.updateChangedFlags(2097153)
        ProxiesGridRow(items, columns, title, subtitle, groups, selected, haptics, slot1, slot2, slot3, modifier, composer, isEmpty, defaults)
    }
}
