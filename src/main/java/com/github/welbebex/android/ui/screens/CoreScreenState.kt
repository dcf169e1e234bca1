/*
 * Holds the Compose state behind the core screen and the coroutines that refresh it. Each loader
 * launches in the given scope, does its blocking work on Dispatchers.IO, and writes the results
 * back only after withContext returns, so those writes happen in the scope's own context. The
 * properties are observable snapshot state, so assigning them makes every reader recompose, while
 * updatingNames is a mutable state list rather than a reassigned property.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.github.welbebex.android.data.GeoDataManager
import com.github.welbebex.android.data.GeoFile
import com.github.welbebex.android.data.GeoFileInfo
import com.github.welbebex.android.data.WelbebexApi
import com.github.welbebex.android.data.exportDiagnostics
import com.github.welbebex.android.data.DiagnosticsExporter.DiagnosticsExportResult
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoToast

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CoreScreenState(
    private val scope: CoroutineScope,
    private val context: Context,
    private val lang: String
) {
    var memoryBytes by mutableStateOf<Long?>(null)
    var apiVersion by mutableStateOf<String?>(null)
    var fallbackVersion by mutableStateOf("")
    var proxyProviders by mutableStateOf<List<WelbebexApi.ApiProvider>>(emptyList())
    var ruleProviders by mutableStateOf<List<WelbebexApi.ApiProvider>>(emptyList())
    val updatingNames = mutableStateListOf<String>()
    var geoFiles by mutableStateOf<List<GeoFileInfo>>(emptyList())
    var geoBuildEpochs by mutableStateOf<Map<String, Long>>(emptyMap())
    var updatingGeo by mutableStateOf<String?>(null)
    var exportingDiagnostics by mutableStateOf(false)
    var forcingGc by mutableStateOf(false)

    fun loadProviders() {
        scope.launch {
            val (proxy, rule) = withContext(Dispatchers.IO) {
                // Both provider kinds are fetched in one IO block and published together; a failed
                // request yields an empty list for that kind rather than keeping the previous one.
                val proxied = WelbebexApi.getProxyProviders().getOrDefault(emptyMap()).values.toList()
                val ruled = WelbebexApi.getRuleProviders().getOrDefault(emptyMap()).values.toList()
                proxied to ruled
            }
            proxyProviders = proxy
            ruleProviders = rule
        }
    }

    fun loadGeoData() {
        scope.launch {
            val (geo, epochs) = withContext(Dispatchers.IO) {
                loadGeoEntries(context)
            }
            // loadGeoEntries returns a pair, and both halves are assigned together so the file
            // list and the build epochs change at the same moment.
            geoFiles = geo
            geoBuildEpochs = epochs
        }
    }

    fun forceGc() {
        scope.launch {
            // forcingGc stays true while the IO work runs and is reset afterwards whether or not
            // the measurement succeeded.
            forcingGc = true
            val memory = withContext(Dispatchers.IO) {
                runCatching {
                    System.gc()
                    System.runFinalization()
                    val runtime = Runtime.getRuntime()
                    // Used heap is total minus free memory of this runtime; for example, 64 MiB
                    // total with 20 MiB free gives 44 MiB.
                    runtime.totalMemory() - runtime.freeMemory()
                }.getOrNull()
            }
            // If measuring threw, memoryBytes keeps its last value instead of being cleared.
            memory?.let { memoryBytes = it }
            forcingGc = false
            CupertinoToast.show(AppStrings.get("core_force_gc_done", lang))
        }
    }

    /**
     * PUT /providers/{type}/{name} through updateProvider (CoreScreenKt.kt): the name is marked as
     * updating meanwhile, a toast reports the outcome, and the lists are reloaded after success.
     * CoreScreenCallbacks.onUpdateProvider hands in the kind ("proxies" or "rules") first.
     */
    fun updateProvider(type: String, name: String) {
        if (name in updatingNames) return
        updatingNames += name
        scope.launch {
            val ok = updateProvider(name, isRule = type == "rules")
            updatingNames -= name
            val key = if (ok) "core_provider_updated" else "core_provider_update_failed"
            CupertinoToast.show(AppStrings.get(key, lang).replace("{name}", name), isError = !ok)
            if (ok) loadProviders()
        }
    }

    /** Downloads [fileName] anew through GeoDataManager (checked before it replaces the old one). */
    fun updateGeo(fileName: String) {
        val geoFile = GeoFile.all.firstOrNull { it.fileName == fileName } ?: return
        if (updatingGeo != null) return
        updatingGeo = fileName
        scope.launch {
            val result = GeoDataManager.updateGeoFile(context, geoFile)
            updatingGeo = null
            val text = result.fold(
                { AppStrings.get("core_provider_updated", lang).replace("{name}", fileName) },
                { AppStrings.get("core_provider_update_failed", lang).replace("{name}", fileName) + ": ${it.message}" },
            )
            CupertinoToast.show(text, isError = result.isFailure)
            loadGeoData()
        }
    }

    /** Writes the diagnostics JSON (cacheDir/diagnostics) and names the file in a toast. */
    fun exportDiagnostics() {
        if (exportingDiagnostics) return
        exportingDiagnostics = true
        scope.launch {
            val result = exportDiagnostics(context)
            exportingDiagnostics = false
            when (result) {
                is DiagnosticsExportResult.Success -> CupertinoToast.show(
                    AppStrings.get("diagnostics_exported", lang).replace("{name}", result.file.name),
                )
                is DiagnosticsExportResult.Failure -> CupertinoToast.show(
                    AppStrings.get("diagnostics_export_failed", lang).replace("{msg}", result.message),
                    isError = true,
                )
            }
        }
    }
}
