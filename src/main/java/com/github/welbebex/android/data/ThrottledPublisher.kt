/*
 * Merges update requests that may come from any thread, so the publish callback runs at most once
 * per 400 ms window and never while subscriptionCount is zero. A shared companion scope runs two
 * things: the subscription watcher started in init, and each delayed job. The lock guards
 * scheduledJob and every check-and-clear of stale, so an owed publish is claimed by exactly one
 * path. request() either marks the snapshot stale or schedules one delayed job. publishNow()
 * cancels the pending job and publishes at once. publish itself is always invoked outside the
 * lock.
 */
package com.github.welbebex.android.data

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow

/**
 * 将可被任意线程高频触发的 UI 更新请求合并为受上限的快照发布。
 *
 * 没有任何 UI 订阅者时挂起发布并把快照标记为过期，重新订阅时自动补发一次最新快照。
 */
internal class ThrottledPublisher(
    private val subscriptionCount: StateFlow<Int>,
    private val publish: () -> Unit,
) {

    companion object {
        /**
         * One scope is shared by all instances, and its SupervisorJob keeps a failure in one
         * launched coroutine from cancelling the others.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }

    private val coroutineScope = scope
    private val lock = Any()
    private var scheduledJob: Job? = null
    /**
     * True means an update was requested while nobody was subscribed, and a publish is still owed.
     */
    private val stale = AtomicBoolean(false)

    init {
        coroutineScope.launch {
            subscriptionCount.collect { activeCount ->
                val shouldPublish = synchronized(lock) {
                    // Claiming stale under the lock means the watcher and a concurrent request()
                    // cannot both publish the same owed update.
                    activeCount > 0 && stale.compareAndSet(true, false)
                }
                if (shouldPublish) {
                    publish()
                }
            }
        }
    }

    fun publishNow() {
        synchronized(lock) {
            stale.set(false)
            // Clearing the handle lets the next request() open a fresh 400 ms window.
            scheduledJob?.cancel()
            scheduledJob = null
        }
        publish()
    }

    fun request() {
        val publishImmediately = synchronized(lock) { scheduleOrMarkStaleLocked() }
        if (publishImmediately) {
            publish()
        }
    }

    private fun scheduleOrMarkStaleLocked(): Boolean {
        if (subscriptionCount.value <= 0) {
            stale.set(true)
            // 订阅者可能恰在此时出现，其 0 → >0 通知可能在写入 stale 之前就已处理完；
            // 因此这里再检查一次，并由本次请求负责补发。
            return subscriptionCount.value > 0 && stale.compareAndSet(true, false)
        }

        // The pending job will publish the latest state when it fires. For example, requests at 0,
        // 100 and 300 ms collapse into one publish at about 400 ms.
        if (scheduledJob != null) {
            return false
        }

        // The job is started lazily so that scheduledJob already holds it before its body can
        // reach the identity check below.
        val job = coroutineScope.launch(start = CoroutineStart.LAZY) {
            delay(400.milliseconds)
            val currentJob = coroutineContext[Job]
            val shouldPublish = synchronized(lock) {
                // A job that publishNow cancelled or replaced fails this check and publishes
                // nothing.
                if (scheduledJob === currentJob && coroutineScope.isActive && currentJob != null && currentJob.isActive) {
                    scheduledJob = null
                    val activeCount = subscriptionCount.value
                    // If every subscriber left during the delay, the update is marked owed, so the
                    // watcher publishes it when someone subscribes again.
                    stale.set(activeCount <= 0)
                    activeCount > 0
                } else {
                    false
                }
            }
            if (shouldPublish) {
                publish()
            }
        }
        scheduledJob = job
        job.start()
        return false
    }
}
