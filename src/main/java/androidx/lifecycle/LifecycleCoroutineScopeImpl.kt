/*
 * Binds a coroutine scope to a LifecycleRegistry: as an observer it checks the registry's state on
 * every event and, once that state is DESTROYED, unregisters itself and cancels its own context.
 */
package androidx.lifecycle

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Implementation of [CoroutineScope] tied to the lifecycle [Lifecycle].
 */
class LifecycleCoroutineScopeImpl(
    @JvmField val lifecycle: LifecycleRegistry,
    override val coroutineContext: CoroutineContext
) : CoroutineScope, LifecycleEventObserver {

    init {
        // A scope created for an already destroyed lifecycle is cancelled right away.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            coroutineContext.cancel()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // DESTROYED is the lowest lifecycle state, so this test matches only DESTROYED.
        if (lifecycle.currentState <= Lifecycle.State.DESTROYED) {
            lifecycle.removeObserver(this)
            coroutineContext.cancel()
        }
    }
}
