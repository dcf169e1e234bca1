/*
 * The geo databases the core reads from filesDir/clash and GeoDataManager updates: the GeoSite
 * domain lists and the GeoIP MaxMind database.
 */
package com.github.welbebex.android.data

sealed class GeoFile(val fileName: String) {
    data object GeoSiteDat : GeoFile("geosite.dat")
    data object GeoIpMetadb : GeoFile("geoip.metadb")

    companion object {
        /** Every geo file, in the order the core screen lists them. */
        val all: List<GeoFile> by lazy { listOf(GeoSiteDat, GeoIpMetadb) }
    }
}

/** A geo file present on disk, as the core screen shows it. */
data class GeoFileInfo(
    val fileName: String,
    val absolutePath: String,
    val size: Long,
    val lastModified: Long,
)
