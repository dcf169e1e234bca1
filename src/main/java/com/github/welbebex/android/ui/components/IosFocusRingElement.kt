/*
 * Creates an IosFocusRingNode carrying its shape, and on recomposition pushes a changed shape into
 * the existing node and asks for a redraw. Equality and hash depend only on shape, so an equal
 * shape lets Compose skip update.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.invalidateDraw

/**
 * iOS focus-ring modifier.
 *
 * Wraps the shared [IosFocusRingNode] implementation in a [ModifierNodeElement] so
 * it composes with the rest of the Compose Modifier chain (clip, background, onClick,
 * etc.). The focus ring is drawn via a [androidx.compose.ui.node.DrawModifierNode].
 *
 * @param shape The [Shape] used to draw the ring border.
 */
internal class IosFocusRingElement(
    private val shape: Shape,
) : ModifierNodeElement<IosFocusRingNode>() {

    override fun create(): IosFocusRingNode = IosFocusRingNode().also { it.shape = shape }

    override fun update(node: IosFocusRingNode) {
        // Only shape is copied, and focus state stays on the node. The comparison avoids a redraw
        // when the shape is unchanged.
        if (node.shape != shape) {
            node.shape = shape
            node.invalidateDraw()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IosFocusRingElement) return false
        return shape == other.shape
    }

    override fun hashCode(): Int = shape.hashCode()

    override fun toString(): String = "IosFocusRingElement(shape=$shape)"
}
