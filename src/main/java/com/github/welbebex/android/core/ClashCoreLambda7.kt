/*
 * Bundles seven unrelated one-argument callbacks into a single function type: classId picks the
 * branch, and the one captured long feeds it. Each branch casts arg to the type it expects, so a
 * mismatched argument throws ClassCastException. The drawing branches read the long as a packed
 * Color and return Unit. The semantics branch reads it as a packed Offset, and the frame branch
 * passes it to the awaiter as the frame time. The database branch binds it as the lower bound of
 * last_enqueue_time and returns the matching WorkSpec list, while branch 0 returns a Boolean.
 */
package com.github.welbebex.android.core

import androidx.compose.foundation.text.Handle
import androidx.compose.foundation.text.selection.SelectionHandleAnchor
import androidx.compose.foundation.text.selection.SelectionHandleInfo
import androidx.compose.foundation.text.selection.SelectionHandleInfoKey
import androidx.compose.foundation.text.selection.createHandleImage
import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.room.driver.SupportSQLiteConnection
import androidx.tracing.Trace
import androidx.work.Constraints
import androidx.work.impl.model.WorkSpec
import kotlin.uuid.UuidKt

// Shared function object; classId selects the behaviour and captured holds the single captured long
// (a packed color, offset or timestamp depending on the branch).
class ClashCoreLambda7(
    private val captured: Long,
    private val classId: Byte,
) : (Any?) -> Any? {
    /**
     * Returns Any? because the branches differ in result: a Boolean, a draw result, Unit or an
     * ArrayList of WorkSpec.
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
            1.toByte() -> {
                val drawScope = arg as CacheDrawScope
                // Half the cache width. With a 48 px wide scope, the radius is 24 and the image's
                // top-left corner lands at (24, 0).
                val handleRadius = drawScope.size.width / 2f
                // Created once in the cache scope, so the draw block below reuses the same image
                // on each redraw instead of rebuilding it.
                val image = drawScope.createHandleImage(handleRadius)
                // SrcIn keeps the image's alpha shape but replaces its colors with the captured
                // color, whose raw bits are the long reinterpreted as ULong.
                val tint = BlendModeColorFilter(Color(value.toULong()), BlendMode.SrcIn)
                return drawScope.onDrawWithContent(
                    {
                        // The content is drawn first, so the handle image paints over it.
                        drawContent()
                        drawImage(
                            image = image,
                            topLeft = Offset(handleRadius, 0f),
                            colorFilter = tint,
                        )
                    },
                )
            }
            2.toByte() -> {
                val semanticsPropertyReceiver = arg as SemanticsPropertyReceiver
                // Records a visible cursor handle, anchored at its middle, at the Offset unpacked
                // from the captured long.
                semanticsPropertyReceiver.set(
                    SelectionHandleInfoKey,
                    SelectionHandleInfo(
                        handle = Handle.Cursor,
                        position = Offset(value),
                        anchor = SelectionHandleAnchor.Middle,
                        visible = true,
                    ),
                )
                return Unit
            }
            3.toByte() -> {
                val frameAwaiter = arg as BroadcastFrameClock.FrameAwaiter
                // Both the callback and the continuation must be present; if either is null, the
                // awaiter is skipped without being resumed.
                val fn = frameAwaiter.onFrame ?: return Unit
                val cont = frameAwaiter.continuation ?: return Unit
                // runCatching turns an exception from the callback into a failed Result, so the
                // waiting coroutine resumes with that failure instead of the exception escaping
                // this call.
                val runCatching = runCatching { fn(value) }
                cont.resumeWith(runCatching)
                return Unit
            }
            4.toByte() -> {
                val supportSQLiteConnection = arg as SupportSQLiteConnection
                // Selects rows enqueued at or after the bound timestamp whose state value is 2, 3
                // or 5, newest first.
                val prepare = supportSQLiteConnection.prepare("SELECT * FROM workspec WHERE last_enqueue_time >= ? AND state IN (2, 3, 5) ORDER BY last_enqueue_time DESC")
                val arrayList = ArrayList<WorkSpec>()
                // The try/finally closes the statement even when a column lookup or a row
                // conversion throws.
                try {
                    prepare.bindLong(1, value)
                    // Every column index is resolved once before stepping, so each row is then
                    // read by index.
                    val idIndex = Trace.getColumnIndexOrThrow(prepare, "id")
                    val stateIndex = Trace.getColumnIndexOrThrow(prepare, "state")
                    val workerClassNameIndex = Trace.getColumnIndexOrThrow(prepare, "worker_class_name")
                    val inputMergerClassNameIndex = Trace.getColumnIndexOrThrow(prepare, "input_merger_class_name")
                    val inputIndex = Trace.getColumnIndexOrThrow(prepare, "input")
                    val outputIndex = Trace.getColumnIndexOrThrow(prepare, "output")
                    val initialDelayIndex = Trace.getColumnIndexOrThrow(prepare, "initial_delay")
                    val intervalDurationIndex = Trace.getColumnIndexOrThrow(prepare, "interval_duration")
                    val flexDurationIndex = Trace.getColumnIndexOrThrow(prepare, "flex_duration")
                    val runAttemptCountIndex = Trace.getColumnIndexOrThrow(prepare, "run_attempt_count")
                    val backoffPolicyIndex = Trace.getColumnIndexOrThrow(prepare, "backoff_policy")
                    val backoffDelayDurationIndex = Trace.getColumnIndexOrThrow(prepare, "backoff_delay_duration")
                    val lastEnqueueTimeIndex = Trace.getColumnIndexOrThrow(prepare, "last_enqueue_time")
                    val minimumRetentionDurationIndex = Trace.getColumnIndexOrThrow(prepare, "minimum_retention_duration")
                    val scheduleRequestedAtIndex = Trace.getColumnIndexOrThrow(prepare, "schedule_requested_at")
                    val runInForegroundIndex = Trace.getColumnIndexOrThrow(prepare, "run_in_foreground")
                    val outOfQuotaPolicyIndex = Trace.getColumnIndexOrThrow(prepare, "out_of_quota_policy")
                    val periodCountIndex = Trace.getColumnIndexOrThrow(prepare, "period_count")
                    val generationIndex = Trace.getColumnIndexOrThrow(prepare, "generation")
                    val nextSched = Trace.getColumnIndexOrThrow(prepare, "next_schedule_time_override")
                    val nextGen = Trace.getColumnIndexOrThrow(prepare, "next_schedule_time_override_generation")
                    val stopReasonIndex = Trace.getColumnIndexOrThrow(prepare, "stop_reason")
                    val traceTagIndex = Trace.getColumnIndexOrThrow(prepare, "trace_tag")
                    val backoffOnSystemInterruptions = Trace.getColumnIndexOrThrow(prepare, "backoff_on_system_interruptions")
                    val networkType = Trace.getColumnIndexOrThrow(prepare, "required_network_type")
                    val requiredNetworkRequestIndex = Trace.getColumnIndexOrThrow(prepare, "required_network_request")
                    val requiresChargingIndex = Trace.getColumnIndexOrThrow(prepare, "requires_charging")
                    val requiresDeviceIdleIndex = Trace.getColumnIndexOrThrow(prepare, "requires_device_idle")
                    val requiresBatteryNotLowIndex = Trace.getColumnIndexOrThrow(prepare, "requires_battery_not_low")
                    val requiresStorageNotLowIndex = Trace.getColumnIndexOrThrow(prepare, "requires_storage_not_low")
                    val triggerContentUpdateDelayIndex = Trace.getColumnIndexOrThrow(prepare, "trigger_content_update_delay")
                    val contentMax = Trace.getColumnIndexOrThrow(prepare, "trigger_max_content_delay")
                    val contentUriTriggers = Trace.getColumnIndexOrThrow(prepare, "content_uri_triggers")
                    // Each step yields one row. With no matching rows the loop never runs and an
                    // empty list is returned.
                    while (prepare.step()) {
                        val id = prepare.getText(idIndex)
                        // State, backoff policy, out-of-quota policy and network type are
                        // converted from stored integers through UuidKt. Input, output, network
                        // request and triggers are converted from blobs.
                        val state = UuidKt.intToState(prepare.getLong(stateIndex).toInt())
                        val wc = prepare.getText(workerClassNameIndex)
                        val merger = prepare.getText(inputMergerClassNameIndex)
                        val input = UuidKt.fromByteArray(prepare.getBlob(inputIndex))
                        val output = UuidKt.fromByteArray(prepare.getBlob(outputIndex))
                        val initialDelay = prepare.getLong(initialDelayIndex)
                        val intervalDuration = prepare.getLong(intervalDurationIndex)
                        val flexDuration = prepare.getLong(flexDurationIndex)
                        val runAttemptCount = prepare.getLong(runAttemptCountIndex).toInt()
                        val bo = UuidKt.intToBackoffPolicy(prepare.getLong(backoffPolicyIndex).toInt())
                        val backoffDelayDuration = prepare.getLong(backoffDelayDurationIndex)
                        val lastEnqueueTime = prepare.getLong(lastEnqueueTimeIndex)
                        val minimumRetentionDuration = prepare.getLong(minimumRetentionDurationIndex)
                        val scheduleRequestedAt = prepare.getLong(scheduleRequestedAtIndex)
                        // Integer flags become Booleans by comparing to zero, so any nonzero
                        // stored value reads as true.
                        val ri = prepare.getLong(runInForegroundIndex).toInt() != 0
                        val q = UuidKt.intToOutOfQuotaPolicy(prepare.getLong(outOfQuotaPolicyIndex).toInt())
                        val periodCount = prepare.getLong(periodCountIndex).toInt()
                        val generation = prepare.getLong(generationIndex).toInt()
                        val nextScheduleTimeOverride = prepare.getLong(nextSched)
                        val nextScheduleTimeOverrideGeneration = prepare.getLong(nextGen).toInt()
                        val stopReason = prepare.getLong(stopReasonIndex).toInt()
                        // trace_tag and backoff_on_system_interruptions are the only columns
                        // checked for null. A null flag stays null rather than turning false:
                        // stored 1 gives true, 0 gives false, null gives null.
                        val tag = if (prepare.isNull(traceTagIndex)) null else prepare.getText(traceTagIndex)
                        val bi = if (prepare.isNull(backoffOnSystemInterruptions)) null else prepare.getLong(backoffOnSystemInterruptions).toInt()
                        val backoffInt = bi?.let { it != 0 }
                        val nt = UuidKt.intToNetworkType(prepare.getLong(networkType).toInt())
                        val req = UuidKt.toNetworkRequest(prepare.getBlob(requiredNetworkRequestIndex))
                        val ch = prepare.getLong(requiresChargingIndex).toInt() != 0
                        val idle = prepare.getLong(requiresDeviceIdleIndex).toInt() != 0
                        val notLow = prepare.getLong(requiresBatteryNotLowIndex).toInt() != 0
                        val strNot = prepare.getLong(requiresStorageNotLowIndex).toInt() != 0
                        val ud = prepare.getLong(triggerContentUpdateDelayIndex)
                        val md = prepare.getLong(contentMax)
                        val triggers = UuidKt.byteArrayToSetOfTriggers(prepare.getBlob(contentUriTriggers))
                        // The constraint columns are gathered into one Constraints object before
                        // the spec is built.
                        val constraints = Constraints(
                            requiredNetworkRequestCompat = req,
                            requiredNetworkType = nt,
                            requiresCharging = ch,
                            requiresDeviceIdle = idle,
                            requiresBatteryNotLow = notLow,
                            requiresStorageNotLow = strNot,
                            contentTriggerUpdateDelayMillis = ud,
                            contentTriggerMaxDelayMillis = md,
                            contentUriTriggers = triggers,
                        )
                        // run_in_foreground feeds the expedited field; every other column maps to
                        // the field of matching meaning.
                        val workSpec = WorkSpec(
                            id = id,
                            state = state,
                            workerClassName = wc,
                            inputMergerClassName = merger,
                            input = input,
                            output = output,
                            initialDelay = initialDelay,
                            intervalDuration = intervalDuration,
                            flexDuration = flexDuration,
                            constraints = constraints,
                            runAttemptCount = runAttemptCount,
                            backoffPolicy = bo,
                            backoffDelayDuration = backoffDelayDuration,
                            lastEnqueueTime = lastEnqueueTime,
                            minimumRetentionDuration = minimumRetentionDuration,
                            scheduleRequestedAt = scheduleRequestedAt,
                            expedited = ri,
                            outOfQuotaPolicy = q,
                            periodCount = periodCount,
                            generation = generation,
                            nextScheduleTimeOverride = nextScheduleTimeOverride,
                            nextScheduleTimeOverrideGeneration = nextScheduleTimeOverrideGeneration,
                            stopReason = stopReason,
                            traceTag = tag,
                            backoffOnSystemInterruptions = backoffInt,
                        )
                        arrayList.add(workSpec)
                    }
                } finally {
                    prepare.close()
                }
                // Returned as a mutable ArrayList in query order, newest enqueue time first.
                return arrayList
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
