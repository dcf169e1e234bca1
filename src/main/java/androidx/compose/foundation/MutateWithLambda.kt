/*
 * Runs a block on its receiver as a mutator. It builds a Mutator from the priority and the
 * caller's Job, passes it to tryMutateOrCancel, then runs the block while holding the mutex's
 * lock.
 */
package androidx.compose.foundation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class MutateWithLambda<T, R>(
    private val priority: MutatePriority,
    private val mutex: MutatorMutex,
    private val block: suspend T.() -> R,
    private val receiver: T
) : suspend CoroutineScope.() -> R {
    override suspend fun invoke(scope: CoroutineScope): R {
        val job = scope.coroutineContext[Job]!!
        val mutator = MutatorMutex.Mutator(priority, job)

        mutex.tryMutateOrCancel(mutator)

        val mutexImpl = mutex.mutex

        mutexImpl.lock()
        try {
            return receiver.block()
        } finally {
            // Clears the current mutator only if it is still this one, so a newer mutator that
            // replaced it stays in place.
            mutex.currentMutator.compareAndSet(mutator, null)
            mutexImpl.unlock()
        }
    }
}
