/*
 * Serializes updates per profile id: the first call for an id creates its Mutex and later calls
 * share it, so different profiles still update concurrently.
 */
package com.github.welbebex.android.data

import android.content.Context
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// 每个配置使用独立的锁，防止同一订阅被并发更新
internal suspend fun updateSubscriptionWithLock(context: Context, id: String, name: String, url: String) =
    ConfigManager.profileLocks.computeIfAbsent(id) { Mutex() }.withLock {
        ConfigManager.updateSubscriptionLocked(context, id, name, url)
    }
