/*
 * Drives GeoDataManager.updateGeoFile against a local server that serves a geosite file and a
 * sha256sum line beside it. The base URL is pointed there through preferences. A matching digest
 * installs the file under filesDir/clash and reports its size. A mismatching digest fails and
 * leaves the installed copy alone.
 */
package com.github.welbebex.android.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GeoDataManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** A geosite.dat-shaped file: protobuf header (field 1, length 133, nested field 1), 120 KB. */
    private val geosite = byteArrayOf(0x0A, 0x85.toByte(), 0x01, 0x0A) + ByteArray(120 * 1024) { (it % 7).toByte() }

    /**
     * Serves the file and its "<hex>  geosite.dat" line under /geo, allows private hosts because
     * the server is on loopback, and stops the server in finally even if the update throws.
     */
    private fun update(checksum: String): Result<Long> {
        val server = serveLocally(
            mapOf(
                "/geo/geosite.dat" to Served("", bytes = geosite),
                "/geo/geosite.dat.sha256sum" to Served("$checksum  geosite.dat\n"),
            ),
        )
        try {
            SettingsManager(context).allowPrivateSubscriptionHosts = true
            SettingsManager(context).prefs.edit().putString("geo_base_url", server.url("/geo")).putInt("mixed_port", 0).apply()
            return runBlocking { GeoDataManager.updateGeoFile(context, GeoFile.GeoSiteDat) }
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aVerifiedGeoFileReplacesTheOldOneAndAMismatchKeepsIt() {
        val target = File(File(context.filesDir, "clash"), "geosite.dat")

        // The checksum is the lowercase hex SHA-256 of the bytes, and the returned size is 4 + 120
        // × 1024 = 122,884.
        assertEquals(geosite.size.toLong(), update(java.security.MessageDigest.getInstance("SHA-256").digest(geosite).joinToString("") { "%02x".format(it) }).getOrThrow())
        assertArrayEquals(geosite, target.readBytes())

        // A checksum that differs from the file's digest makes the update fail and leaves the
        // earlier copy byte for byte.
        assertTrue(update("0".repeat(64)).isFailure)
        assertArrayEquals(geosite, target.readBytes())
    }
}
