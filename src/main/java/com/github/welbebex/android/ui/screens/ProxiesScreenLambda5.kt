/*
 * Renders one group page of the proxies tab for the group name passed as the second argument,
 * ignoring the first. The Compose compiler records whether that name changed and skips when it
 * can. Otherwise it forwards the name and the captured state to ProxiesTabGroupPage.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import com.github.welbebex.android.ui.components.IosHapticHelper
import okhttp3.Request

internal class ProxiesScreenLambda5(
    private val items: List<*>,
    private val state: ProxiesState,
    private val config: ProxiesDisplayConfig,
    private val callbacks: ProxiesCallbacks,
    private val builder: Request.Builder,
    private val haptics: IosHapticHelper,
    private val text: String,
    private val secondText: String,
    private val content: Function2<*, *, *>,
) : @Composable (AnimatedContentScope, String) -> Unit {
    @Composable override fun invoke(scope: AnimatedContentScope, selectedGroup: String) {
        // The built page takes no items, builder, texts or content: no group, no query and no
        // long-press action go in their place.
        ProxiesTabGroupPage(
            selectedGroup, null, state, config, callbacks, "", haptics, { _, _ -> }
        )
    }
}
