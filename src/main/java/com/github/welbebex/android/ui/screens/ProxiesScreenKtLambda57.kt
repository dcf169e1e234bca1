/*
 * Draws one of two composable bodies: GroupHeaderTestButton draws a group header's trailing slot,
 * and QuickNodeSheetItem draws one node row of the quick node sheet. R8 had merged both into one
 * lambda class whose kind picked the body; they are plain composables now, and the dashboard's
 * quick node sheet calls the second one for each node.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.github.welbebex.android.ui.components.IosHapticHelper
import com.github.welbebex.android.ui.components.iosFocusRing
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.subtitle

/**
 * Draws the speed-test button (or a trailing text) of a group header.
 */
@Composable
fun GroupHeaderTestButton(isTesting: Boolean, onClick: () -> Unit, label: String, text: String, showIcon: Boolean) {
    // Whether the speed-test icon or plain text is shown comes from the caller through
    // showIcon, not from captured state.
    if (showIcon) {
        val ringModifier = Modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp)
            .iosFocusRing(RoundedCornerShape(10.dp))
        // While a test is running the button is disabled, so repeated taps cannot
        // start another test.
        val enabled = !isTesting
        // The interaction source is created once and then reused on every later
        // recomposition.
        val interactionSource = remember { MutableInteractionSource() }
        val clickableModifier = ringModifier.clickable(
            interactionSource,
            null,
            enabled,
            onClick = onClick
        )
        // The semantics block captures label, so it is rebuilt whenever label
        // changes; otherwise a stale content description would stay.
        val semanticsModifier = clickableModifier.semantics { contentDescription = label }
        // Inlined Box(contentAlignment = Center)
        Box(semanticsModifier, contentAlignment = Alignment.Center) {
            AnimatedSpeedTestIcon(isTesting, Modifier.size(18.dp), IosBlue, label)
        }
    } else {
        // Without the icon, a box of the same 48dp minimum size right-aligns the
        // text, which keeps the header's trailing edge consistent.
        val boxModifier = Modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp)
        // Inlined Box(contentAlignment = CenterEnd)
        Box(boxModifier, contentAlignment = Alignment.CenterEnd) {
            Text(text, color = LoonTextSecondary, style = subtitle(), maxLines = 1)
        }
    }
}

/**
 * Draws one node row of the quick node sheet for [item].
 */
@Composable
fun QuickNodeSheetItem(
    summary: DashboardProxySummary,
    isTesting: Boolean,
    helper: IosHapticHelper,
    onSelect: (String) -> Unit,
    item: IndexedProxy,
) {
    // The item's proxy drives both the row content and the
    // click callback.
    val proxy = item.proxy
    val mainGroupName = summary.mainGroupName
    // The row counts as active only when its proxy name equals the summary's
    // active node name exactly.
    val isActive = proxy.name == summary.activeNodeName
    val delayCache = summary.delayCache
    // A tap gives haptic feedback, then hands the node's name to onSelect.
    val onClick = {
        helper.light()
        onSelect(proxy.name)
    }
    QuickNodeSheetRow(
        proxy, mainGroupName, isActive, isTesting, delayCache, onClick
    )
}
