/*
 * Shrinks a composable's drawn content while it is pressed, driven by the press interactions that
 * arrive on the given interaction source. When the node is attached, it collects interactions and
 * maps Press to pressedScale and Release or Cancel to 1. It then launches an animation of
 * scaleAnim toward that target. Each draw pass reads scaleAnim and scales the content about its
 * center. Reduce-motion makes the change instant instead of springy, and detaching cancels the
 * last animation job that was launched.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.currentValueOf
import com.github.welbebex.android.ui.theme.LocalReduceMotion
import kotlinx.coroutines.launch

class IosPressIndicationNode(
    private val interactionSource: InteractionSource,
    private val enabled: Boolean,
    private val pressedScale: Float,
) : Modifier.Node(), DrawModifierNode, CompositionLocalConsumerModifierNode {

    private val scaleAnim = Animatable(1f)
    private var animJob: kotlinx.coroutines.Job? = null

    override fun ContentDrawScope.draw() {
        val scale = scaleAnim.value
        // When the scale is exactly 1, the transform is skipped, so the resting state needs no
        // canvas save or restore.
        if (scale == 1f) {
            drawContent()
        } else {
            // Scale the content around its center, then restore the canvas and draw size
            val previousSize = drawContext.size
            drawContext.canvas.save()
            try {
                // For example, a pressedScale of 0.95 on a 200x100 box draws it at 190x95, still
                // centred on (100, 50).
                drawContext.transform.scale(scale, scale, center)
                drawContent()
            } finally {
                // Restoring in finally keeps the scale from leaking into later drawing, even when
                // drawContent throws.
                drawContext.canvas.restore()
                drawContext.size = previousSize
            }
        }
    }

    override fun onAttach() {
        coroutineScope.launch {
            // The value is read once, when collection starts, and the collector keeps that
            // captured value.
            val reduceMotion = currentValueOf(LocalReduceMotion)
            // Interactions other than press, release and cancel return early, leaving the scale
            // where it is.
            interactionSource.interactions.collect { interaction ->
                val target =
                    when (interaction) {
                        is PressInteraction.Press -> pressedScale
                        is PressInteraction.Release,
                        is PressInteraction.Cancel -> 1f
                        else -> return@collect
                    }
                // Every mapped interaction starts a new job, and Animatable cancels any animation
                // already running, so the newest target wins.
                animJob = coroutineScope.launch {
                    if (reduceMotion) {
                        scaleAnim.snapTo(target)
                    } else {
                        // The spring has a damping ratio of 0.6, which overshoots slightly, and a
                        // stiffness of 500.
                        scaleAnim.animateTo(target, spring(0.6f, 500f))
                    }
                }
            }
        }
    }

    override fun onDetach() {
        animJob?.cancel()
        animJob = null
    }
}
