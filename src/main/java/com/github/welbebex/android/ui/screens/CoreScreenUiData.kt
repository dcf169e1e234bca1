/*
 * Bundles the values the core screen shows into one data class, mirroring CoreScreenState's fields
 * plus run status, version, connection and traffic data.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.State

import com.github.welbebex.android.data.GeoFileInfo
import com.github.welbebex.android.data.WelbebexApi

/**
 * totalTraffic stays a State, so readers see traffic changes without a new CoreScreenUiData being
 * built.
 */
internal data class CoreScreenUiData(
    val lang: String,
    val isRunning: Boolean,
    val versionDisplay: String,
    val connectionsCount: Int,
    val memoryBytes: Long?,
    val startedAtMs: Long,
    val totalTraffic: State<WelbebexApi.TrafficSnapshot>,
    val geoFiles: List<GeoFileInfo>,
    val geoBuildEpochs: Map<String, Long>,
    val updatingGeo: String?,
    val exportingDiagnostics: Boolean,
    val forcingGc: Boolean,
    val proxyProviders: List<WelbebexApi.ApiProvider>,
    val ruleProviders: List<WelbebexApi.ApiProvider>,
    val updatingNames: List<String>
)
