/*
 * Restart lambda that calls ProxiesGridRow again with the items, column count, texts, group map,
 * selection, haptics and modifier it captured; its three slot contents have no counterpart there.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import com.github.welbebex.android.data.SpeedTestState
import androidx.compose.ui.Modifier

import com.github.kr328.clash.core.model.Proxy
import com.github.welbebex.android.ui.components.IosHapticHelper

class ProxiesGridRowContent(private val items: List<Proxy>, private val columns: Int, private val title: String, private val subtitle: String, private val groups: Map<String, *>, private val selected: Set<String>, private val haptics: IosHapticHelper, private val slot1: @Composable () -> Unit, private val slot2: @Composable () -> Unit, private val slot3: @Composable () -> Unit, private val modifier: Modifier, `$changed`: Int, `$default`: Int) : @Composable () -> Unit {
    /**
     * Narrowed to a Short once and no longer passed on: the Compose compiler gives ProxiesGridRow
     * its own default mask.
     */
    private val defaults: Short = `$default`.toShort()

    @Composable override fun invoke() {
        // The Compose compiler passes the composer and the changed flags of this restart lambda.
        ProxiesGridRow(sortIndexedProxies(items, "DEFAULT", emptyMap(), title), columns, title, subtitle, groups as Map<String, SpeedTestState>, selected, haptics, { _, _ -> }, { _, _ -> }, modifier = modifier)
    }
}
