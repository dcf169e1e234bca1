/*
 * Pushes the store's current live group map to onLiveMapChanged, but only while the scope epoch is
 * unchanged and no newer version has been published. The epoch is checked again under liveMapLock,
 * so a scope switch between the two checks aborts the publish.
 */
package com.github.welbebex.android.ui

internal class LiveGroupMapPublisher(
    private val store: ProxiesRuntimeCacheStore,
    private val expectedScopeEpoch: Long,
    private val version: Long,
) {
    fun publish() {
        if (store.currentScopeEpoch() != expectedScopeEpoch) return
        // 仅当 version 小于当前已发布版本时跳过
        if (version < store.liveMapPublishVersion.get()) return
        val snapshot = synchronized(store.liveMapLock) {
            // 在同步块内再次校验，防止期间切换
            if (store.currentScopeEpoch() != expectedScopeEpoch) return
            store.liveGroupStore
        }
        // 通知快照变化
        store.onLiveMapChanged(snapshot)
    }
}
