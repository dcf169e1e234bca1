/*
 * The core screen (Settings › Providers): the core's vitals (version, connections, memory,
 * uptime, total traffic, freeing memory), the GEO databases in filesDir/clash with their update
 * and the diagnostics export, and the proxy and rule providers with their update. The list is
 * assembled as ClashCoreFunction1 kind 8 lays it out; its items are CoreScreenCallbackItem
 * (CoreScreenSectionLambda.kt) over one CoreScreenUiData snapshot, and CoreScreenState holds what
 * the loaders fetch. While the core runs, runCorePolling reads memory and version and a second
 * loop reads the connection snapshot.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.data.GeoDataManager
import com.github.welbebex.android.data.GeoFile
import com.github.welbebex.android.data.GeoFileInfo
import com.github.welbebex.android.data.WelbebexApi
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.service.formatPackedTraffic
import com.github.welbebex.android.service.WelbebexVpnService
import com.github.welbebex.android.ui.components.CupertinoCell
import com.github.welbebex.android.ui.components.CupertinoDivider
import com.github.welbebex.android.ui.components.CupertinoGroupedSection
import com.github.welbebex.android.ui.components.CupertinoNavBar
import com.github.welbebex.android.ui.components.bounceOverscroll
import com.github.welbebex.android.ui.components.iosFocusRing
import com.github.welbebex.android.ui.theme.LoonBg
import com.github.welbebex.android.ui.theme.LoonInfoText
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.actionLabelStrong
import com.github.welbebex.android.ui.theme.body
import com.github.welbebex.android.ui.theme.calloutLarge
import java.io.File
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable
fun CoreScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val lang = LocalAppLanguage.current
    val scope = rememberCoroutineScope()
    val state = remember(lang) { CoreScreenState(scope, context.applicationContext, lang) }
    val vpnState by WelbebexVpnService.vpnState.collectAsStateWithLifecycle()
    val coreLoaded by ClashCore.isCoreLoadedFlow.collectAsStateWithLifecycle()
    // The controller answers whenever the core holds a profile, with or without the VPN.
    val isRunning = vpnState.status == VpnState.Status.RUNNING || coreLoaded
    var connectionsCount by remember { mutableIntStateOf(0) }
    val totalTraffic = remember { mutableStateOf(WelbebexApi.TrafficSnapshot()) }
    val lifecycleOwner = LocalLifecycleOwner.current

    LaunchedEffect(Unit) {
        state.fallbackVersion = ClashCore.getCoreVersion()
        state.loadGeoData()
    }
    LaunchedEffect(isRunning) {
        runCorePolling(
            isRunning,
            { state.memoryBytes = it },
            state::loadProviders,
            state.apiVersion,
            lifecycleOwner,
        ) { state.apiVersion = it }
    }
    LaunchedEffect(isRunning) {
        pollConnections(isRunning, lifecycleOwner, { connectionsCount = it }, totalTraffic)
    }

    val data = CoreScreenUiData(
        lang = lang,
        isRunning = isRunning,
        versionDisplay = state.apiVersion ?: state.fallbackVersion,
        connectionsCount = connectionsCount,
        memoryBytes = state.memoryBytes,
        startedAtMs = vpnState.startedAtMs,
        totalTraffic = totalTraffic,
        geoFiles = state.geoFiles,
        geoBuildEpochs = state.geoBuildEpochs,
        updatingGeo = state.updatingGeo,
        exportingDiagnostics = state.exportingDiagnostics,
        forcingGc = state.forcingGc,
        proxyProviders = state.proxyProviders,
        ruleProviders = state.ruleProviders,
        updatingNames = state.updatingNames,
    )
    val callbacks = remember(state) {
        CoreScreenCallbacks(
            onForceGc = { if (!state.forcingGc) state.forceGc() },
            onUpdateGeo = state::updateGeo,
            onExportDiagnostics = state::exportDiagnostics,
            onUpdateProvider = state::updateProvider,
        )
    }

    Column(Modifier.fillMaxSize().background(LoonBg)) {
        CupertinoNavBar(
            title = AppStrings.get("settings_core_providers", lang),
            showBack = true,
            onBack = onBack,
        )
        LazyColumn(
            modifier = Modifier.fillMaxSize().bounceOverscroll(),
            contentPadding = PaddingValues(top = 12.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The order of ClashCoreFunction1 kind 8: the notice only while the core is stopped,
            // then vitals, GEO files, proxy providers and rule providers.
            if (!data.isRunning) {
                item { CoreNotRunningNotice(AppStrings.get("core_not_running", lang)) }
            }
            item { CoreScreenCallbackItem(data, callbacks, 0) }
            item { CoreScreenCallbackItem(data, callbacks, 3) }
            item { CoreScreenCallbackItem(data, callbacks, 1) }
            item { CoreScreenCallbackItem(data, callbacks, 2) }
        }
    }
}

internal suspend fun runCorePolling(
    isRunning: Boolean,
    onMemoryUpdated: (Long?) -> Unit,
    refreshProviders: () -> Unit,
    initialApiVersion: String?,
    lifecycleOwner: LifecycleOwner,
    onApiVersionUpdated: (String?) -> Unit,
) {
    // When the core is stopped, the memory reading is cleared with null, and no refresh or
    // lifecycle wait happens.
    if (!isRunning) {
        onMemoryUpdated(null)
        return
    }
    refreshProviders()
    var apiVersion = initialApiVersion
    // Runs while the owner is at least STARTED and is cancelled when it stops
    lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        while (true) {
            // Memory is read on every pass, the version only until the controller has given it
            // (the IO block of MainActivityOnStart1 kind 12).
            val (memory, version) = withContext(Dispatchers.IO) {
                WelbebexApi.memoryInuse() to
                    (apiVersion ?: WelbebexApi.getJson("version")?.let { WelbebexApi.str(it, "version") })
            }
            apiVersion = version
            onMemoryUpdated(memory)
            onApiVersionUpdated(apiVersion)
            delay(3_000)
        }
    }
}

/** Reads the controller's connection snapshot every 2 s while the core runs and the screen shows. */
private suspend fun pollConnections(
    isRunning: Boolean,
    lifecycleOwner: LifecycleOwner,
    onCount: (Int) -> Unit,
    traffic: MutableState<WelbebexApi.TrafficSnapshot>,
) {
    if (!isRunning) {
        onCount(0)
        return
    }
    lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        while (true) {
            withContext(Dispatchers.IO) { WelbebexApi.fetchConnectionsSnapshot() }?.let { snapshot ->
                onCount(snapshot.connections.size)
                traffic.value = WelbebexApi.TrafficSnapshot(snapshot.uploadTotal, snapshot.downloadTotal)
            }
            delay(2_000)
        }
    }
}

/**
 * The GEO databases for the list: every [GeoFile], with its size and modification time when it is
 * on disk (0 when not yet downloaded, so the row still offers the download the core needs), and
 * the build time of geoip.metadb read from its MaxMind metadata, in ms.
 */
internal fun loadGeoEntries(context: Context): Pair<List<GeoFileInfo>, Map<String, Long>> {
    val clashDirectory = context.filesDir.resolve("clash")
    clashDirectory.mkdirs()
    val geoFileInfos = GeoFile.all.map { geoFile ->
        val file = clashDirectory.resolve(geoFile.fileName)
        GeoFileInfo(
            geoFile.fileName,
            file.absolutePath,
            if (file.isFile) file.length() else 0L,
            if (file.isFile) file.lastModified() else 0L,
        )
    }
    val buildTimes = buildMap {
        geoFileInfos.firstOrNull { it.fileName == GeoFile.GeoIpMetadb.fileName && it.size > 14L }?.let { info ->
            readMaxMindBuildEpochSeconds(File(info.absolutePath))?.takeIf { it > 0L }?.let { put(info.fileName, it * 1000L) }
        }
    }
    return geoFileInfos to buildTimes
}

/**
 * The `build_epoch` of a MaxMind database: its metadata map sits after the last metadata marker
 * in the file's tail, the key as a UTF-8 string and the value as an unsigned integer (type 2, 5
 * or 9) of at most 8 big-endian bytes. Null when the file has no such entry.
 */
private fun readMaxMindBuildEpochSeconds(file: File): Long? = runCatching {
    val length = file.length()
    val buffer = ByteArray(minOf(length, 131_072L).toInt())
    RandomAccessFile(file, "r").use { raf ->
        raf.seek(length - buffer.size)
        raf.readFully(buffer)
    }
    val marker = GeoDataManager.lastIndexOfSubArray(buffer, GeoDataManager.MAXMIND_METADATA_MARKER)
    if (marker < 0) return null
    val key = byteArrayOf(0x4B) + "build_epoch".toByteArray()
    val metadata = buffer.copyOfRange(marker + GeoDataManager.MAXMIND_METADATA_MARKER.size, buffer.size)
    var at = GeoDataManager.lastIndexOfSubArray(metadata, key).takeIf { it >= 0 } ?: return null
    at += key.size
    val control = metadata[at++].toInt() and 0xFF
    val size = control and 0x1F
    val type = (control ushr 5).let { if (it == 0) 7 + (metadata[at++].toInt() and 0xFF) else it }
    if (type !in setOf(2, 5, 9) || size > 8) return null
    (0 until size).fold(0L) { acc, i -> (acc shl 8) or (metadata[at + i].toLong() and 0xFF) }
}.getOrNull()

/** A label and its value on one row of a grouped section. */
@Composable
internal fun InfoRow(label: String, value: String) {
    CupertinoCell(title = label, value = value, showChevron = false)
}

/** How long the VPN has been up, counted every second from [startedAtMs]; a dash while stopped. */
@Composable
internal fun UptimeInfoRow(startedAtMs: Long, isRunning: Boolean, lang: String) {
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    LaunchedEffect(isRunning, startedAtMs) {
        while (isRunning && startedAtMs > 0L) {
            now = System.currentTimeMillis()
            delay(1_000)
        }
    }
    val text = if (isRunning && startedAtMs > 0L) {
        val seconds = ((now - startedAtMs) / 1000L).coerceAtLeast(0L)
        "%d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
    } else {
        "\u2014"
    }
    InfoRow(AppStrings.get("core_uptime", lang), text)
}

/** Upload and download the core has counted since it loaded the profile. */
@Composable
internal fun TotalTrafficInfoRow(traffic: State<WelbebexApi.TrafficSnapshot>, lang: String) {
    val snapshot = traffic.value
    InfoRow(
        AppStrings.get("core_total_traffic", lang),
        AppStrings.get("traffic_up_down", lang)
            .replace("{up}", formatPackedTraffic(snapshot.uploadTotal, false))
            .replace("{down}", formatPackedTraffic(snapshot.downloadTotal, false)),
    )
}

/** The vitals card: CoreVitalsRows in a grouped section. */
@Composable
internal fun CoreVitalsSection(
    lang: String,
    versionDisplay: String,
    isRunning: Boolean,
    connectionsCount: Int,
    memoryBytes: Long?,
    startedAtMs: Long,
    totalTraffic: State<WelbebexApi.TrafficSnapshot>,
    forcingGc: Boolean,
    onForceGc: () -> Unit,
) {
    CupertinoGroupedSection {
        CoreVitalsRows(
            lang, versionDisplay, isRunning, connectionsCount, memoryBytes, startedAtMs,
            totalTraffic, forcingGc, onForceGc,
        )
    }
}

/** The GEO databases (GeoFileListRows) and the diagnostics export, in one grouped section. */
@Composable
internal fun GeoDatabaseSection(
    lang: String,
    geoFiles: List<GeoFileInfo>,
    geoBuildEpochs: Map<String, Long>,
    updatingGeo: String?,
    exportingDiagnostics: Boolean,
    onUpdateGeo: (String) -> Unit,
    onExportDiagnostics: () -> Unit,
) {
    CupertinoGroupedSection(title = AppStrings.get("core_geo_database", lang)) {
        GeoFileListRows(
            geoFiles, lang, exportingDiagnostics, onExportDiagnostics, geoBuildEpochs, updatingGeo, onUpdateGeo,
        )
    }
}

private fun formatDate(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(ms))

/**
 * One GEO database: its name, size and date (the database's own build time when known, else the
 * file's); tapping it downloads the file anew.
 */
@Composable
internal fun GeoFileRow(file: GeoFileInfo, buildEpochMs: Long?, isUpdating: Boolean, onClick: () -> Unit) {
    val date = buildEpochMs ?: file.lastModified.takeIf { it > 0L }
    CupertinoCell(
        title = file.fileName,
        subtitle = if (file.size > 0L) listOfNotNull(formatPackedTraffic(file.size, false), date?.let(::formatDate)).joinToString(" · ") else "\u2014",
        value = if (isUpdating) "\u2026" else null,
        showChevron = !isUpdating,
        enabled = !isUpdating,
        onClick = onClick,
    )
}

/** A provider section: its providers, each with an update action, or the empty text. */
@Composable
internal fun CoreProvidersSection(
    config: CoreProviderSectionConfig,
    lang: String,
    providers: List<WelbebexApi.ApiProvider>,
    updatingNames: List<String>,
    onUpdate: (type: String, name: String) -> Unit,
) {
    val type = if (config.isRule) "rules" else "proxies"
    CupertinoGroupedSection(title = config.title) {
        if (providers.isEmpty()) {
            InfoRow(AppStrings.get("core_provider_empty", lang), "")
        }
        providers.forEachIndexed { index, provider ->
            if (index > 0) CupertinoDivider()
            ProviderRow(config.iconRes, config.iconBg, provider, provider.name in updatingNames, lang) {
                onUpdate(type, provider.name)
            }
        }
    }
}

/** One provider: name, kind, item count and last update, with its update action. */
@Composable
internal fun ProviderRow(
    iconRes: Int,
    iconBg: Long,
    provider: WelbebexApi.ApiProvider,
    refreshing: Boolean,
    lang: String,
    onRefresh: () -> Unit,
) {
    CupertinoCell(
        title = provider.name,
        subtitle = listOfNotNull(
            provider.vehicleType.ifEmpty { null },
            provider.itemCount.toString(),
            provider.updatedAtMs.takeIf { it > 0L }?.let(::formatDate),
        ).joinToString(" · "),
        icon = iconRes,
        iconTint = Color(iconBg.toULong()),
        showChevron = false,
        trailing = { ProviderUpdateAction(lang, onRefresh, refreshing) },
    )
}

/**
 * The provider update control (CoreScreenSlotLambda classId 0): a secondary-coloured status text
 * while [active], otherwise a tappable update label of at least 48 by 48 dp.
 */
@Composable
internal fun ProviderUpdateAction(language: String, onAction: () -> Unit, active: Boolean) {
    if (active) {
        Text(AppStrings.get("core_provider_updating", language), color = LoonTextSecondary, style = calloutLarge())
    } else {
        Box(
            Modifier
                .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                .iosFocusRing(RoundedCornerShape(10.dp))
                .clickable(onClick = onAction),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                AppStrings.get("core_provider_update", language),
                color = LoonInfoText,
                style = body(),
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/** Shown above the sections while the core is stopped: the values below are then not live. */
@Composable
internal fun CoreNotRunningNotice(text: String) {
    Box(
        Modifier.fillMaxWidth().heightIn(min = 56.dp).padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = LoonInfoText, style = actionLabelStrong(), textAlign = TextAlign.Center)
    }
}
