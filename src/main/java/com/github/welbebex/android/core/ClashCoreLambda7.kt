/*
 * Bundles unrelated one-argument callbacks into a single function type: classId picks the
 * branch, and the one captured long feeds it. Each branch casts arg to the type it expects, so a
 * mismatched argument throws ClassCastException. The drawing branches read the long as a packed
 * Color and return Unit, while branch 0 returns a Boolean. (Branches 1 to 4, Compose text handles,
 * the frame clock and WorkManager's database, are library code and stay out.)
 */
package com.github.welbebex.android.core

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

// Shared function object; classId selects the behaviour and captured holds the single captured long
// (a packed color or timestamp depending on the branch).
class ClashCoreLambda7(
    private val captured: Long,
    private val classId: Byte,
) : (Any?) -> Any? {
    /**
     * Returns Any? because the branches differ in result: a Boolean or Unit.
     */
    override fun invoke(arg: Any?): Any? {
        val value = captured
        when (classId) {
            0.toByte() -> {
                val entry = arg as Map.Entry<*, *>
                val v = entry.value as ActiveHealthCheck
                val done = v.deferred.isCompleted
                // Passes the check's start time, the captured long and whether its deferred has
                // finished. The result is negated, so true marks an entry whose health check
                // cannot be reused.
                val reusable = isHealthCheckReusable(v.startedAtMs, value, done)
                return !reusable
            }
            5.toByte() -> {
                val drawScope = arg as DrawScope
                // The stroke width is 2 dp converted with the scope's density, so it keeps the
                // same physical thickness at any density.
                val w = with(drawScope) { 2.dp.toPx() }
                val width = drawScope.size.width
                val height = drawScope.size.height
                val line = Color(value.toULong())
                // The two full-width lines sit at 35% and 65% of the height; in a 100 px tall area
                // they fall at y 35 and y 65.
                drawScope.drawLine(color = line, start = Offset(0f, height * 0.35f), end = Offset(width, height * 0.35f), strokeWidth = w)
                drawScope.drawLine(color = line, start = Offset(0f, height * 0.65f), end = Offset(width, height * 0.65f), strokeWidth = w)
                return Unit
            }
            6.toByte() -> {
                val drawScope = arg as DrawScope
                val width = drawScope.size.width
                val height = drawScope.size.height
                val strokePx = with(drawScope) { 1.8.dp.toPx() }
                // Round caps and joins soften the corners where the path segments meet.
                val stroke = Stroke(width = strokePx, cap = StrokeCap.Round, join = StrokeJoin.Round)
                val cx = width * 0.5f
                // Placed slightly below centre, at 52% of the height, where the three faces meet.
                val equatorY = height * 0.52f
                val lineColor = Color(value.toULong())
                // The top face is a rhombus; on a 100 x 100 area its corners are (50,12), (88,32),
                // (50,52) and (12,32).
                val top = Path()
                top.moveTo(cx, height * 0.12f)
                top.lineTo(width * 0.88f, height * 0.32f)
                top.lineTo(cx, equatorY)
                top.lineTo(width * 0.12f, height * 0.32f)
                top.close()
                // The fill is drawn at 8% alpha before the outline is stroked, so the opaque
                // outline stays on top. Only the top face gets a fill.
                drawScope.drawPath(path = top, color = lineColor.copy(alpha = 0.08f))
                drawScope.drawPath(path = top, color = lineColor, style = stroke)
                // The left face shares the top face's left and centre corners, then runs down to
                // (50,92) and (12,72) on a 100 x 100 area.
                val left = Path()
                left.moveTo(width * 0.12f, height * 0.32f)
                left.lineTo(cx, equatorY)
                left.lineTo(cx, height * 0.92f)
                left.lineTo(width * 0.12f, height * 0.72f)
                left.close()
                drawScope.drawPath(path = left, color = lineColor, style = stroke)
                // Mirrors the left face across cx, so the three faces share edges without gaps.
                val right = Path()
                right.moveTo(cx, equatorY)
                right.lineTo(width * 0.88f, height * 0.32f)
                right.lineTo(width * 0.88f, height * 0.72f)
                right.lineTo(cx, height * 0.92f)
                right.close()
                drawScope.drawPath(path = right, color = lineColor, style = stroke)
                return Unit
            }
            else -> {
                // Every classId other than 0 to 6, negative bytes included, lands here.
                val drawScope = arg as DrawScope
                // The line sits 44 dp from the start edge, measured from the right in
                // right-to-left layouts. For a 360 px wide area at density 1 it is at x 316 in RTL
                // and at x 44 otherwise.
                val indentPx = if (drawScope.layoutDirection == LayoutDirection.Rtl) {
                    val total = drawScope.size.width
                    val minus = with(drawScope) { 44.dp.toPx() }
                    total - minus
                } else {
                    with(drawScope) { 44.dp.toPx() }
                }
                val height = drawScope.size.height
                // A half-dp hairline spanning the full height.
                val w = with(drawScope) { 0.5.dp.toPx() }
                drawScope.drawLine(color = Color(value.toULong()), start = Offset(indentPx, 0f), end = Offset(indentPx, height), strokeWidth = w)
                return Unit
            }
        }
    }
}
