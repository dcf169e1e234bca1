/*
 * A suspend block for the core glue (EnsureCoreLoadedLambda) that a screen launches in its scope,
 * chosen by kind. Kind 4 checks for an app update when one is due (the About screen launches it
 * when automatic update checks are switched on).
 */
package com.github.welbebex.android.core

import android.content.Context
import kotlinx.coroutines.CoroutineScope

class ClashCoreEnsureCoreLoaded2(
    private val context: Context,
    /** Unused: the continuation slot of the compiled form, always null. */
    private val continuation: Any?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind.toInt()) {
            4 -> checkForUpdateIfDue(context)
            else -> error("ClashCoreEnsureCoreLoaded2: unknown kind $kind")
        }
    }
}
