/*
 * Two-argument callback whose constructor fixes one of two modes. In mode 0 it takes a group name
 * and its registered ActiveHealthCheck, which may be null, and returns the check to use, writing
 * it into one ObjectRef. In mode 1 it listens to download progress, turning byte counts into a
 * whole percentage and launching updateDownloadProgress on UpdateDownloadManager.scope only when
 * that percentage changes.
 */
package com.github.welbebex.android.core

import com.github.welbebex.android.data.UpdateChecker
import com.github.welbebex.android.ui.updateDownloadProgress
import com.github.welbebex.android.ui.UpdateDownloadManager
import kotlin.Unit
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch

class ClashCoreFunction2 private constructor(
    private val kind: Byte,
    private val number: Long,
    private val ref: Any,
    private val payload: Any?,
) : Function2<Any?, Any?, Any?> {
    /**
     * Mode 0: number holds the current time in ms, ref receives the chosen check and payload
     * receives only a newly created one.
     */
    constructor(nowMs: Long, resultRef: Ref.ObjectRef<*>, createdRef: Ref.ObjectRef<*>) : this(0, nowMs, resultRef, createdRef)
    /**
     * Mode 1: number holds myVersion, ref remembers the last reported percentage and payload is
     * the asset handed to each launch.
     */
    constructor(lastPercent: Ref.IntRef, myVersion: Long, asset: UpdateChecker.ReleaseAsset) : this(1, myVersion, lastPercent, asset)
    // Kind 0: reuse the group's active health check while it is still reusable;
    // otherwise register a new one.
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind.toInt()) {
            0 -> {
                p1 as String
                val nowMs = number
                // A null existing value means no check is registered, so a new one is always
                // created.
                val existing = p2 as ActiveHealthCheck?
                val check = if (existing != null &&
                    isHealthCheckReusable(
                        existing.startedAtMs,
                        nowMs,
                        existing.deferred.isCompleted,
                    )
                ) {
                    existing
                } else {
                    // createdRef is written only on this branch and stays untouched when an
                    // existing check is reused.
                    val newActive = ActiveHealthCheck(nowMs, CompletableDeferred())
                    (payload as Ref.ObjectRef<Any?>).element = newActive
                    newActive
                }
                (ref as Ref.ObjectRef<Any?>).element = check
                return check
            }
            else -> {
                val lastPct = ref as Ref.IntRef
                val repoAsset = payload as UpdateChecker.ReleaseAsset
                val downloaded = p1 as Long
                val total = p2 as Long
                // Example: 512 of 2048 bytes gives 25. A total of zero or less yields null and no
                // launch, and coerceIn caps the result when downloaded exceeds total.
                val pct = if (total <= 0L) null else (downloaded * 100 / total).toInt().coerceIn(0, 100)
                // A launch happens only on a change, so repeated callbacks at the same percentage
                // cost nothing.
                if (pct != null && pct != lastPct.element) {
                    lastPct.element = pct
                    val myVersion = number
                    UpdateDownloadManager.scope.launch { UpdateDownloadManager.updateDownloadProgress(repoAsset, pct, myVersion) }
                }
                return Unit
            }
        }
    }
}
