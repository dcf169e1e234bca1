/*
 * Paints a full-bounds highlight behind content while pressed or focused. From attach, a coroutine
 * collects the interaction source, flips the pressed and focused flags, and invalidates draw. draw
 * then picks the color: nothing when disabled, a darkened surface tone when pressed, otherwise a
 * faint focus tint. Draw reads the flags, so the collector must be running for them to change.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.node.invalidateDraw

import com.github.welbebex.android.ui.theme.LocalLoonColors

import kotlinx.coroutines.launch

/**
 * Paints a full-bounds highlight behind the content while it is pressed or focused.
 */
internal class IosHighlightIndicationNode(
    private val interactionSource: InteractionSource,
    private val enabled: Boolean,
) :
    Modifier.Node(),
    DrawModifierNode,
    CompositionLocalConsumerModifierNode {

    private var isFocused: Boolean = false
    private var isPressed: Boolean = false

    override fun onAttach() {
        // Runs in the node's coroutineScope, so collection stops when the node detaches.
        coroutineScope.launch {
            interactionSource.interactions.collect { interaction ->
                when (interaction) {
                    is FocusInteraction.Focus -> isFocused = true
                    is FocusInteraction.Unfocus -> isFocused = false
                    is PressInteraction.Press -> isPressed = true
                    is PressInteraction.Release,
                    is PressInteraction.Cancel,
                    -> isPressed = false
                }
                // Called for every interaction, including kinds the when ignores, which simply
                // redraw with unchanged flags.
                invalidateDraw()
            }
        }
    }

    override fun ContentDrawScope.draw() {
        val highlight =
            if (!enabled) {
                Color.Transparent
            } else {
                // Press wins over focus, so a focused control that is pressed shows the darker
                // tone.
                when {
                    // Darken with the surface tone while pressed.
                    isPressed -> currentValueOf(LocalLoonColors).tertiaryBg.copy(alpha = 0.65f)
                    isFocused -> currentValueOf(LocalLoonColors).focusRing.copy(alpha = 0.10f)
                    else -> Color.Transparent
                }
            }
        if (highlight != Color.Transparent) {
            // Skipped when transparent, so an idle or disabled node draws only its content.
            drawRect(highlight)
        }
        // Drawn after the rect, so the highlight sits behind the content.
        drawContent()
    }
}
