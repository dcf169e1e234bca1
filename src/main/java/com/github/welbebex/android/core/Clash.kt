/*
 * The core's geo databases. An APK may bundle them as assets (assets/clash/<name>); before the
 * core loads a profile they are copied into its home directory once, so rules that match by
 * country or site find them. Files that the user updated (GeoDataManager) are never overwritten.
 */
package com.github.welbebex.android.core

import android.content.res.AssetManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** The geo databases the core reads: geosite.dat and geoip.metadb. */
internal val GEO_ASSET_NAMES = listOf("geosite.dat", "geoip.metadb")

val GEO_ASSETS_EXPECTED_ENTRY_COUNT = GEO_ASSET_NAMES.size

object Clash {
    /** The core's home directory, set by ClashCore.init. */
    @Volatile
    internal var home: File? = null

    /** Where bundled geo databases are read from, set by ClashCore.init. */
    @Volatile
    internal var assets: AssetManager? = null

    /** One extraction at a time; a second caller waits for the first to finish. */
    private val extraction = Mutex()

    /**
     * Returns once the first [expected] geo databases are extracted: each is in the home
     * directory, or the APK bundles no copy of it (the GEO screen then downloads it).
     */
    suspend fun geoAssetsExtractionCheck(expected: Int) = withContext(Dispatchers.IO) {
        extraction.withLock {
            val dir = home ?: return@withLock
            dir.mkdirs()
            for (name in GEO_ASSET_NAMES.take(expected)) {
                val target = File(dir, name)
                if (target.isFile) continue
                val source = runCatching { assets?.open("clash/$name") }.getOrNull() ?: continue
                val partial = File(dir, "$name.extracting")
                source.use { input -> partial.outputStream().use { input.copyTo(it) } }
                partial.renameTo(target)
            }
        }
    }
}
