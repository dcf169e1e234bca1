/*
 * The press, focus and overscroll modifiers of the iOS look: each attaches one of the nodes or
 * indications in this package (IosPressIndication, IosHighlightIndication, IosFocusRingElement,
 * BounceOverscrollElement) to a modifier chain.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role

/**
 * Makes the element clickable with the iOS press feedback: while pressed, its content shrinks to
 * [pressedScale] with a spring (snapping under reduce motion). With a [shape], a keyboard-focused
 * element also shows the focus ring in that shape. Disabled elements ignore taps.
 */
fun Modifier.iosPressable(
    enabled: Boolean = true,
    pressedScale: Float = 0.96f,
    shape: Shape? = null,
    onClick: () -> Unit,
): Modifier =
    (if (shape != null) iosFocusRing(shape) else this).clickable(
        interactionSource = null,
        indication = IosPressIndication(pressedScale, enabled),
        enabled = enabled,
        role = Role.Button,
        onClick = onClick,
    )

/**
 * Makes a row clickable with the iOS list highlight: a tinted fill behind the content while
 * pressed, a faint one while focused.
 */
fun Modifier.iosHighlightPressable(
    enabled: Boolean = true,
    onClick: () -> Unit,
): Modifier =
    clickable(
        interactionSource = null,
        indication = IosHighlightIndication(enabled),
        enabled = enabled,
        onClick = onClick,
    )

/** Draws a 2dp focus-ring outline of [shape] over the element while it has keyboard focus. */
fun Modifier.iosFocusRing(shape: Shape): Modifier = this then IosFocusRingElement(shape)

/**
 * Lets a scrollable child (LazyColumn, verticalScroll) pull past either end with rubber-band
 * resistance and spring back on release; still under reduce motion.
 */
fun Modifier.bounceOverscroll(): Modifier = this then BounceOverscrollElement()
