/*
 * Reads installed-app metadata and icons on the IO dispatcher. The app list is rebuilt from the
 * package manager on every call, while icons go through the shared iconCache, which is read and
 * written under its own lock and filled only on a miss.
 */
package com.github.welbebex.android.data

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AppInfoManager {
    /**
     * Holds at most 150 icons keyed by package name, and evicts the least recently used entry once
     * full.
     */
    val iconCache = LruCache<String, ImageBitmap>(150)

    suspend fun getInstalledApps(context: Context): List<InstalledApp> =
        withContext(Dispatchers.IO) {
            val pm = context.packageManager
            pm.getInstalledApplications(0)
                .mapNotNull { info ->
                    if (info.packageName == context.packageName) {
                        null
                    } else {
                        InstalledApp(
                            packageName = info.packageName,
                            label = runCatching { pm.getApplicationLabel(info).toString() }.getOrDefault(info.packageName),
                            isSystem = (info.flags and ApplicationInfo.FLAG_SYSTEM) != 0,
                        )
                    }
                }
                .sortedWith(compareBy({ it.isSystem }, { it.label.lowercase() }))
        }

    suspend fun loadAppIcon(context: Context, packageName: String): ImageBitmap? =
        withContext(Dispatchers.IO) {
            val cache = iconCache
            var bitmap = synchronized(cache) { cache[packageName] }
            if (bitmap == null) {
                // A missing package or an icon that fails to convert gives null, and null is never
                // cached, so a later call tries again.
                bitmap = runCatching {
                    context.packageManager.getApplicationIcon(packageName)
                        .toBitmap()
                        .asImageBitmap()
                }.getOrNull()

                bitmap?.let {
                    synchronized(cache) {
                        cache.put(packageName, it)
                    }
                }
            }
            bitmap
        }
}
