/*
 * A group delay test the core is running: when it started and the deferred the core completes
 * when every member has answered. ClashCore.activeGroupChecks keeps one per group.
 */
package com.github.welbebex.android.core

import kotlinx.coroutines.CompletableDeferred

class ActiveHealthCheck(
    val startedAtMs: Long,
    val deferred: CompletableDeferred<String?>,
)
