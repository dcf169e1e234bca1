/*
 * Each call runs one of fifteen small behaviours chosen by type, and the captured boolean value
 * flips or toggles it. Some cases turn a measured width into a signed or scaled offset. Others set
 * graphics-layer alpha, scale and shadow, mark semantics as selected or as a radio button, draw an
 * up or down arrow, or build a ContentTransform for an animated screen change. The argument's
 * runtime type must match the case: an Int, a graphics-layer scope, a draw scope, a semantics
 * receiver or a transition scope, otherwise the cast throws ClassCastException. Nothing carries
 * over between calls, so every result depends only on type, value and the argument.
 */
package com.github.welbebex.android.ui

import androidx.compose.ui.graphics.Brush
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.ui.components.statusFadeTransform
import com.github.welbebex.android.ui.screens.ScriptEditorTarget
import com.github.welbebex.android.ui.theme.LoonOnAccent

/**
 * Small one-argument lambdas of the main app sub-screens, selected by [type] and
 * parameterised by the captured [value].
 */
class MainAppSubScreensKtExternalSyntheticLambda6(val type: Byte, val value: Boolean) : (Any?) -> Any? {
    /**
     * Cases that only change their receiver return Unit, and the others return an Int or a
     * ContentTransform. Any type not listed, 14 and above included, falls into the final branch.
     */
    override fun invoke(obj: Any?): Any? {
        when (type.toInt()) {
            0 -> {
                val offset = obj as Int
                // Negates the offset when value is set, so a width of 300 gives -300 when value is
                // true and 300 when it is false.
                return if (value) -offset else offset
            }
            1 -> {
                // Uses the same sign rule as type 0 in a case of its own.
                val offset = obj as Int
                return if (value) -offset else offset
            }
            2 -> {
                (obj as GraphicsLayerScope).alpha = if (value) 1.0f else 0.45f
                return Unit
            }
            3 -> {
                // Arrow pointing up when value is set and down otherwise, filled and outlined with vertical gradients.
                with(obj as DrawScope) {
                    val width = size.width
                    val height = size.height
                    val centerX = width * 0.5f
                    // Corner radii for the rounded joins: each sharp corner is cut back by its
                    // radius and bridged with a quadratic curve whose control point is the corner
                    // itself.
                    val tipRadius = 2.4f.dp.toPx()
                    val wingRadius = 2.4f.dp.toPx()
                    val neckRadius = 2.8f.dp.toPx()
                    val stemRadius = 2.6f.dp.toPx()
                    // The head spans 92 percent of the width, so on a 24 px canvas halfHead is
                    // 11.04 and the head runs from 0.96 to 23.04.
                    val halfHead = 0.92f * width * 0.5f
                    val headLeft = centerX - halfHead
                    val headRight = halfHead + centerX
                    // The stem spans 36 percent of the width, so on a 24 px canvas halfStem is
                    // 4.32 and the stem runs from 7.68 to 16.32.
                    val halfStem = width * 0.36f * 0.5f
                    val stemLeft = centerX - halfStem
                    val stemRight = halfStem + centerX
                    // A 1.5 dp inset at top and bottom is more than half the 1.4 dp stroke, so the
                    // outline stays inside the canvas.
                    val top = 1.5f.dp.toPx()
                    val bottom = height - 1.5f.dp.toPx()
                    val path: Path
                    if (value) {
                        // Up arrow: the base of the head sits just below mid-height, at 52
                        // percent.
                        val shoulderY = height * 0.52f
                        path = Path()
                        // The tip is cut back by 0.8 of its radius on each side, and the curve's
                        // control point is the true apex at (centerX, top).
                        val tipOffset = tipRadius * 0.8f
                        val tipStartX = centerX - tipOffset
                        val tipStartY = tipOffset + top
                        path.moveTo(tipStartX, tipStartY)
                        path.quadraticTo(centerX, top, tipOffset + centerX, tipStartY)
                        // Wing corners are cut back by 0.7 of their radius.
                        val wingOffset = 0.7f * wingRadius
                        val wingY = shoulderY - wingOffset
                        path.lineTo(headRight - wingOffset, wingY)
                        path.quadraticTo(headRight, shoulderY, headRight - wingRadius, shoulderY)
                        // The outline runs clockwise: right wing, inner neck, down the right side
                        // of the stem, across the foot, up the left side, the left wing, then back
                        // to the tip.
                        path.lineTo(stemRight + neckRadius, shoulderY)
                        val neckY = shoulderY + neckRadius
                        path.quadraticTo(stemRight, shoulderY, stemRight, neckY)
                        val footY = bottom - stemRadius
                        path.lineTo(stemRight, footY)
                        path.quadraticTo(stemRight, bottom, stemRight - stemRadius, bottom)
                        path.lineTo(stemRadius + stemLeft, bottom)
                        path.quadraticTo(stemLeft, bottom, stemLeft, footY)
                        path.lineTo(stemLeft, neckY)
                        path.quadraticTo(stemLeft, shoulderY, stemLeft - neckRadius, shoulderY)
                        path.lineTo(wingRadius + headLeft, shoulderY)
                        path.quadraticTo(headLeft, shoulderY, wingOffset + headLeft, wingY)
                        path.lineTo(tipStartX, tipStartY)
                        path.close()
                    } else {
                        // The down arrow mirrors the up arrow vertically, with the stem at the
                        // top, the shoulder at 48 percent and the tip at the bottom.
                        val shoulderY = 0.48f * height
                        path = Path()
                        val stemTopY = top + stemRadius
                        path.moveTo(stemLeft, stemTopY)
                        path.quadraticTo(stemLeft, top, stemLeft + stemRadius, top)
                        path.lineTo(stemRight - stemRadius, top)
                        path.quadraticTo(stemRight, top, stemRight, stemTopY)
                        val neckY = shoulderY - neckRadius
                        path.lineTo(stemRight, neckY)
                        path.quadraticTo(stemRight, shoulderY, stemRight + neckRadius, shoulderY)
                        path.lineTo(headRight - wingRadius, shoulderY)
                        val wingOffset = 0.7f * wingRadius
                        val wingY = wingOffset + shoulderY
                        path.quadraticTo(headRight, shoulderY, headRight - wingOffset, wingY)
                        val tipOffset = tipRadius * 0.8f
                        // The tip's curve ends are lifted by tipOffset above the bottom inset, and
                        // the apex is the control point at (centerX, bottom).
                        val tipY = bottom - tipOffset
                        path.lineTo(tipOffset + centerX, tipY)
                        path.quadraticTo(centerX, bottom, centerX - tipOffset, tipY)
                        path.lineTo(wingOffset + headLeft, wingY)
                        path.quadraticTo(headLeft, shoulderY, wingRadius + headLeft, shoulderY)
                        path.lineTo(stemLeft - neckRadius, shoulderY)
                        path.quadraticTo(stemLeft, shoulderY, stemLeft, neckY)
                        path.lineTo(stemLeft, stemTopY)
                        path.close()
                    }
                    val accent = LoonOnAccent
                    // The stronger 0.78 alpha comes first when the arrow points up and last when
                    // it points down, so it always falls at the head end.
                    val fillColors = if (value) {
                        listOf(accent.copy(alpha = 0.78f), accent.copy(alpha = 0.45f))
                    } else {
                        listOf(accent.copy(alpha = 0.45f), accent.copy(alpha = 0.78f))
                    }
                    drawPath(path, Brush.verticalGradient(fillColors, endY = height))
                    // The outline follows the same ordering with higher alphas, 0.95 and 0.65, so
                    // the edge stays distinct from the fill.
                    val strokeColors = if (value) {
                        listOf(accent.copy(alpha = 0.95f), accent.copy(alpha = 0.65f))
                    } else {
                        listOf(accent.copy(alpha = 0.65f), accent.copy(alpha = 0.95f))
                    }
                    // The outline is drawn after the fill so it lies on top, and the round cap and
                    // join match the curved corners.
                    drawPath(
                        path,
                        Brush.verticalGradient(strokeColors, endY = height),
                        style = Stroke(width = 1.4f.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
                    )
                    return Unit
                }
            }
            4 -> {
                val receiver = obj as SemanticsPropertyReceiver
                // Accessibility services get both the selected state and the radio-button role.
                receiver.selected = value
                receiver.role = Role.RadioButton
                return Unit
            }
            5 -> {
                val scope = obj as GraphicsLayerScope
                // The raised state grows by 6 percent and casts a 24 px shadow. Otherwise the
                // layer returns to normal size with no shadow.
                val scale = if (value) 1.06f else 1.0f
                scope.scaleX = scale
                scope.scaleY = scale
                scope.shadowElevation = if (value) 24.0f else 0.0f
                return Unit
            }
            // Types 6, 11 and 12 pass true as the last argument to statusFadeTransform, and type
            // 10 passes false.
            6 -> return statusFadeTransform(obj as AnimatedContentTransitionScope<*>, value, true)
            7 -> {
                val offset = obj as Int
                // Integer division truncates toward zero, so a width of 300 gives 60 when value is
                // set and -60 otherwise, a fifth of the distance.
                return if (value) offset / 5 else -offset / 5
            }
            8 -> {
                val offset = obj as Int
                // A width of 300 gives -50 when value is set and 50 otherwise; a width of 5 gives
                // 0 in both cases.
                return if (value) -offset / 6 else offset / 6
            }
            9 -> {
                (obj as SemanticsPropertyReceiver).selected = value
                return Unit
            }
            10 -> return statusFadeTransform(obj as AnimatedContentTransitionScope<*>, value, false)
            11 -> return statusFadeTransform(obj as AnimatedContentTransitionScope<*>, value, true)
            12 -> return statusFadeTransform(obj as AnimatedContentTransitionScope<*>, value, true)
            13 -> {
                (obj as SemanticsPropertyReceiver).selected = value
                return Unit
            }
            else -> {
                // Slide-and-fade transition between script editor screens; none when value is set.
                val segment = obj as AnimatedContentTransitionScope<*>
                // A null target selects the second set of transitions below.
                val targetState = segment.targetState as ScriptEditorTarget?
                val transform: ContentTransform
                if (value) {
                    // No enter or exit animation, so the content switches instantly.
                    transform = ContentTransform(EnterTransition.None, ExitTransition.None)
                } else if (targetState != null) {
                    val easing = FastOutSlowInEasing
                    // With a non-null target, the new content slides in over 300 ms and fades in
                    // over 220 ms. The old content slides out over 220 ms and fades out over 150
                    // ms, so it is gone before the new content settles.
                    val enter = slideInHorizontally(
                        tween(durationMillis = 300, easing = easing),
                        { it }
                    ) + fadeIn(tween(220))
                    val exit = slideOutHorizontally(
                        tween(durationMillis = 220, easing = easing),
                        { -it / 4 }
                    ) + fadeOut(tween(150))
                    transform = ContentTransform(enter, exit)
                } else {
                    val easing = FastOutSlowInEasing
                    // With a null target, both slides take 220 ms, and the exit reuses the offset
                    // rule that the non-null branch uses for entering.
                    val enter = slideInHorizontally(
                        tween(durationMillis = 220, easing = easing),
                        { -it / 4 }
                    ) + fadeIn(tween(220))
                    val exit = slideOutHorizontally(
                        tween(durationMillis = 220, easing = easing),
                        { it }
                    ) + fadeOut(tween(150))
                    transform = ContentTransform(enter, exit)
                }
                return transform
            }
        }
    }
}
