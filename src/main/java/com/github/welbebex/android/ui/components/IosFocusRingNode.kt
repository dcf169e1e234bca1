/*
 * Draws a 2 dp outline of the given shape in the theme's focusRing color on top of the content
 * while focused. onFocusEvent tracks focus and invalidates draw only when it changes, and draw
 * reads the color on each pass.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusEventModifierNode
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.unit.dp

import com.github.welbebex.android.ui.theme.LocalLoonColors

/**
 * Internal [Modifier.Node] that draws the iOS-style focus ring on top of the content
 * while the node is focused.
 */
internal class IosFocusRingNode : Modifier.Node(), FocusEventModifierNode, DrawModifierNode,
    CompositionLocalConsumerModifierNode {

    var isFocused: Boolean = false
    /**
     * Must be set before the first draw; IosFocusRingElement.create does so, and reading it
     * earlier throws.
     */
    lateinit var shape: Shape

    override fun ContentDrawScope.draw() {
        // Content first, so the ring is painted over it.
        drawContent()
        if (!isFocused) return
        val ringColor = currentValueOf(LocalLoonColors).focusRing
        // Inset the outline by half the stroke so the ring stays inside the bounds.
        val strokePx = 2.dp.toPx()
        val halfStroke = strokePx / 2f
        // At density 2 a 100 by 40 px node gives a 4 px stroke and a 96 by 36 outline shifted by
        // 2. The centered stroke then spans exactly 0 to 100, and the clamp keeps tiny nodes from
        // producing a negative size.
        val innerW = (size.width - strokePx).coerceAtLeast(0f)
        val innerH = (size.height - strokePx).coerceAtLeast(0f)
        val outline: Outline =
            shape.createOutline(
                Size(innerW, innerH),
                layoutDirection,
                this,
            )
        translate(halfStroke, halfStroke) {
            drawOutline(
                outline = outline,
                color = ringColor,
                style = Stroke(width = strokePx),
            )
        }
    }

    override fun onFocusEvent(focusState: FocusState) {
        val next = focusState.isFocused
        if (isFocused != next) {
            isFocused = next
            invalidateDraw()
        }
    }
}
