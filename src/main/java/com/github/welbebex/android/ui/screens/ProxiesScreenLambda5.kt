/*
 * Renders one group page of the proxies tab for the group name passed as the second argument,
 * ignoring the first. It records in the dirty flags whether that name changed and skips when
 * Compose allows. Otherwise it forwards the name and all captured state to ProxiesTabGroupPage.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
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
) : Function4<Any?, Any?, Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?) {
        val selectedGroup = p2 as String
        val composer = p3 as GapComposer
        var dirty = p4 as Int
        // If the caller left the name's bits empty, the name is compared with the last
        // composition, giving 32 when it changed and 16 when it did not.
        if (dirty and 0x30 == 0) {
            dirty = dirty or if (composer.changed(selectedGroup)) 32 else 16
        }
        if (composer.shouldExecute(dirty and 1, dirty and 0x91 != 0x90)) {
            // Shifts the name's change bits down to the first-parameter slot and adds a fixed flag
            // before passing them on.
            ProxiesScreenKt.ProxiesTabGroupPage(
                selectedGroup, items, state, config, callbacks, builder, haptics, text, secondText,
                content, composer, dirty shr 3 and 0x0E or 0x200000
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
