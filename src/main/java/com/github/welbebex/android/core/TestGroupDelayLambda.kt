/*
 * Suspends until a group delay test's deferred completes; await rethrows if it completed
 * exceptionally.
 */
package com.github.welbebex.android.core

import kotlinx.coroutines.CompletableDeferred

suspend fun awaitGroupDelay(deferred: CompletableDeferred<*>) {
    deferred.await()
}

/** Returns true once [deferred] has completed. */
suspend fun awaitGroupDelayCompletion(deferred: CompletableDeferred<*>): Boolean {
    deferred.await()
    return true
}
