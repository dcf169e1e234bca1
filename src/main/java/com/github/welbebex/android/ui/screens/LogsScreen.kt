/*
 * The core log screen: LogRepository's entries (the core's lines from ClashCoreLogcat and the
 * app's own notes), newest first, narrowed by a LogFilter level. A tap opens an entry's detail
 * sheet; the nav bar's filter button opens the level sheet and its "more" button an action sheet
 * to copy the shown entries, export them to a file the user picks, or clear the log after a
 * confirmation. Sheet flags and the entry in detail live in one LogsScreenUiState.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.github.welbebex.android.R
import com.github.welbebex.android.data.LogEntry
import com.github.welbebex.android.data.LogRepository
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.ui.components.CupertinoActionSheet
import com.github.welbebex.android.ui.components.CupertinoActionSheetItem
import com.github.welbebex.android.ui.components.CupertinoAlertDialog
import com.github.welbebex.android.ui.components.CupertinoDetailRow
import com.github.welbebex.android.ui.components.CupertinoModalBottomSheet
import com.github.welbebex.android.ui.components.CupertinoNavBar
import com.github.welbebex.android.ui.components.CupertinoToast
import com.github.welbebex.android.ui.components.bounceOverscroll
import com.github.welbebex.android.ui.components.iosPressable
import com.github.welbebex.android.ui.components.rememberClipboardCopy
import com.github.welbebex.android.ui.components.rememberIosHaptic
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.LoonBg
import com.github.welbebex.android.ui.theme.LoonDangerText
import com.github.welbebex.android.ui.theme.LoonInfoText
import com.github.welbebex.android.ui.theme.LoonTextMuted
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.LoonWarningText
import com.github.welbebex.android.ui.theme.RoundedCornerShape
import com.github.welbebex.android.ui.theme.body
import com.github.welbebex.android.ui.theme.callout
import com.github.welbebex.android.ui.theme.subtitle
import com.github.welbebex.android.ui.theme.subtitleStrong
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Collects the repository's entries as lifecycle-aware state and derives a filtered, newest-first
 * view from them and the saved filter. It then draws either one empty-state item or one cell per
 * entry, keyed by entry id. Sheet visibility and the entry in detail sit in one remembered
 * LogsScreenUiState. The nav actions, the cells and the overlay callbacks write it, and
 * LogsOverlays and LogDetailOverlay read it. Export runs in two steps: the callback parks the
 * entries and launches the system document picker, then the launcher's result passes the chosen
 * uri to exportLogs on a coroutine.
 */
@Composable
fun LogsScreen(onBack: () -> Unit) {
    val lang = LocalAppLanguage.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Every tap that opens a sheet or a detail plays a light haptic first.
    val haptic = rememberIosHaptic()
    // Used for both bulk copy and single-entry copy, so both go through the same clipboard path.
    val copyText = rememberClipboardCopy()
    // Collection pauses while the screen is below STARTED and resumes with the latest list, so the
    // screen never works from a stale snapshot.
    val logs by LogRepository.logsFlow.collectAsStateWithLifecycle()
    // Only remembered, not saved: the sheet flags, the detail entry and any parked export start
    // fresh after recreation. The filter below is a saveable enum and survives.
    val uiState = remember { LogsScreenUiState() }
    val selectedFilter = rememberSaveable { mutableStateOf(LogFilter.ALL) }
    // The formatter is rebuilt only when the first configured locale changes. It prints the time
    // of day in the device's zone for the list rows.
    val locale = LocalConfiguration.current.locales[0]
    val timeFormat = remember(locale) { DateTimeFormatter.ofPattern("HH:mm:ss", locale).withZone(ZoneId.systemDefault()) }
    // The repository keeps the oldest entry first; the screen shows the newest on top.
    val filteredLogs = remember(logs, selectedFilter.value) { logs.filter(selectedFilter.value::matches).asReversed() }

    // The entries to export are parked in pendingExportLogs while the system file picker is
    // open, so the file gets what was shown when Export was tapped.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
        val pending = uiState.pendingExportLogs
        // Cleared before the uri is checked, so a cancelled picker (null uri) leaves nothing
        // parked for a later export.
        uiState.pendingExportLogs = null
        // Both must be present. If the screen was recreated while the picker was open, the new
        // uiState has no parked entries and nothing is written.
        if (uri != null && pending != null) {
            // Launched here because the launcher's callback is not a coroutine; exportLogs moves
            // the write to the IO dispatcher itself.
            scope.launch { exportLogs(context, uri, pending, lang) }
        }
    }

    Column(Modifier.fillMaxSize().background(LoonBg).statusBarsPadding()) {
        CupertinoNavBar(
            title = AppStrings.get("logs_screen_title", lang),
            showBack = true,
            onBack = onBack,
            actions = {
                LogsNavActions(
                    lang,
                    selectedFilter.value,
                    logs.isNotEmpty(),
                    {
                        // The flag alone opens the level sheet; LogsOverlays shows it while the
                        // flag is set.
                        haptic.light()
                        uiState.showFilterSheet = true
                    },
                    {
                        haptic.light()
                        // "More" can only be pressed when the repository has entries, because
                        // LogsNavActions gets logs.isNotEmpty() as its enabled flag.
                        uiState.showActionSheet = true
                    },
                )
            },
        )
        // Added to the bottom padding so the oldest entry can scroll above the system navigation
        // bar.
        val bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f).bounceOverscroll(),
            contentPadding = PaddingValues(top = 4.dp, bottom = 28.dp + bottomInset),
        ) {
            // The message tells the two empty cases apart. If the repository has entries but the
            // filter hides them all, it says nothing matches; otherwise it says there are no logs.
            if (filteredLogs.isEmpty()) {
                item(key = "empty") {
                    LogsEmptyState(
                        if (logs.isNotEmpty()) AppStrings.get("logs_no_match", lang) else AppStrings.get("logs_none", lang),
                    )
                }
            } else {
                // Keying by entry id keeps each row's identity when new entries arrive at the top
                // of the reversed list, instead of re-binding every row by position.
                items(filteredLogs, key = { it.id }) { entry ->
                    LogEntryCell(entry, timeFormat.format(Instant.ofEpochMilli(entry.timestamp))) {
                        haptic.light()
                        // A non-null activeDetailLog is all LogDetailOverlay needs to open;
                        // dismissing sets it back to null.
                        uiState.activeDetailLog = entry
                    }
                }
            }
        }
    }

    // The total and the filtered list feed the action sheet's "{a} of {b}" message. The callbacks
    // are rebuilt each composition, so copy and export capture the filteredLogs of the latest
    // composition.
    LogsOverlays(
        lang,
        LogsOverlaysState(
            logsCount = logs.size,
            filteredLogs = filteredLogs,
            selectedFilter = selectedFilter.value,
            showActionSheet = uiState.showActionSheet,
            showFilterSheet = uiState.showFilterSheet,
            showClearConfirm = uiState.showClearConfirm,
        ),
        logsOverlaysCallbacks(uiState, selectedFilter, filteredLogs, lang, copyText) { name ->
            exportLauncher.launch(name)
        },
    )
    // The detail sheet uses the repository's diagnostic formatter for the full timestamp, while
    // the list rows use only the locale's HH:mm:ss.
    LogDetailOverlay(
        lang,
        LogDetailOverlayState(
            activeDetailLog = uiState.activeDetailLog,
            fullTimeFormat = LogRepository.diagnosticTimestampFormatter,
            onCopySingle = { entry -> copyText(formatLogLine(entry)) },
            onDismissDetail = { uiState.activeDetailLog = null },
        ),
    )
}

/**
 * The handlers behind the logs overlays. Picking a filter applies it and hides the filter sheet;
 * export parks the shown entries and asks [launchExport] for a file named after the current time.
 */
private fun logsOverlaysCallbacks(
    uiState: LogsScreenUiState,
    selectedFilter: MutableState<LogFilter>,
    filteredLogs: List<LogEntry>,
    lang: String,
    copyText: (String) -> Unit,
    launchExport: (String) -> Unit,
) = LogsOverlaysCallbacks(
    onDismissActionSheet = { uiState.showActionSheet = false },
    onDismissFilterSheet = { uiState.showFilterSheet = false },
    onSelectFilter = { filter ->
        selectedFilter.value = filter
        uiState.showFilterSheet = false
    },
    onCopyFiltered = {
        uiState.showActionSheet = false
        copyText(filteredLogs.asReversed().joinToString("\n", transform = ::formatLogLine))
        CupertinoToast.show(AppStrings.get("logs_copied_toast", lang))
    },
    onRequestExport = {
        uiState.showActionSheet = false
        uiState.pendingExportLogs = filteredLogs.asReversed()
        launchExport("welbebex-logs-${System.currentTimeMillis()}.txt")
    },
    onRequestClearConfirm = {
        uiState.showActionSheet = false
        uiState.showClearConfirm = true
    },
    onConfirmClear = {
        uiState.showClearConfirm = false
        LogRepository.clear()
    },
    onDismissClearConfirm = { uiState.showClearConfirm = false },
)

/** The nav bar's two actions: the level filter (its level's name, "Level" for ALL) and "more". */
@Composable
fun LogsNavActions(
    lang: String,
    filter: LogFilter,
    hasLogs: Boolean,
    onFilterClick: () -> Unit,
    onMoreClick: () -> Unit,
) {
    // One shape serves both the clip and the press feedback, so the pressed highlight follows the
    // rounded corners.
    val shape = RoundedCornerShape(10.dp)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Row(
            modifier = Modifier
                .heightIn(min = 42.dp)
                .clip(shape)
                .iosPressable(shape = shape, onClick = onFilterClick)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Blue while a level is active, grey under ALL, so the active filter shows even before
            // the label is read.
            Icon(
                painter = painterResource(R.drawable.ic_ms_filter_list),
                contentDescription = AppStrings.get("logs_filter_title", lang),
                modifier = Modifier.size(20.dp),
                tint = if (filter == LogFilter.ALL) LoonTextSecondary else IosBlue,
            )
            // The icon is a placeholder shape: the button always says what it filters by,
            // "Level" until a level is picked, then that level.
            Spacer(Modifier.width(4.dp))
            if (filter == LogFilter.ALL) {
                Text(AppStrings.get("logs_level_label", lang), color = LoonTextSecondary, style = callout())
            } else {
                // Uses the same labelKey that the filter sheet lists, so the button and the sheet
                // name a level alike.
                Text(AppStrings.get(filter.labelKey, lang), color = LoonInfoText, style = callout())
            }
        }
        // Enabled by the unfiltered count. The actions stay reachable when a filter hides every
        // entry, and copy and export then work on an empty list.
        Text(
            text = AppStrings.get("logs_actions", lang),
            color = if (hasLogs) IosBlue else LoonTextSecondary,
            style = body(),
            modifier = Modifier
                .clip(shape)
                .iosPressable(enabled = hasLogs, shape = shape, onClick = onMoreClick)
                .padding(horizontal = 8.dp, vertical = 10.dp),
        )
    }
}

/** Placeholder shown instead of the list, with [message] under the terminal icon. */
@Composable
fun LogsEmptyState(message: String) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 80.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Muted and half transparent so the icon sits behind the message.
        Icon(
            painter = painterResource(R.drawable.ic_ms_terminal),
            contentDescription = null,
            modifier = Modifier.size(44.dp),
            tint = LoonTextMuted.copy(alpha = 0.5f),
        )
        Spacer(Modifier.height(12.dp))
        Text(message, color = LoonTextSecondary, style = body())
    }
}

/** One entry: its level in the level's colour and the time, then up to three lines of message. */
@Composable
fun LogEntryCell(entry: LogEntry, time: String, onClick: () -> Unit) {
    // The 48dp minimum keeps even one-line entries a comfortable touch target.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .iosPressable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 9.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Shown uppercased; logLevelColor lowercases the same string, so "Error" and "ERROR"
            // colour alike.
            Text(entry.level.uppercase(), color = logLevelColor(entry.level), style = subtitleStrong())
            Spacer(Modifier.width(8.dp))
            Text(time, color = LoonTextMuted, style = subtitle())
        }
        Spacer(Modifier.height(3.dp))
        // Long messages are cut at three lines with an ellipsis; the detail sheet shows the full
        // text.
        Text(
            entry.message,
            color = LoonTextPrimary,
            style = callout().copy(fontFamily = FontFamily.Monospace),
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Matching is case-insensitive. For example, "WARN" becomes "warn" and takes the warning colour.
 * "info" and any level not listed fall through to the info colour.
 */
@Composable
private fun logLevelColor(level: String): Color = when (level.lowercase()) {
    "error" -> LoonDangerText
    "warning", "warn" -> LoonWarningText
    "debug" -> LoonTextMuted
    else -> LoonInfoText
}

/** The action sheet, the level sheet and the clear confirmation, each shown while its flag is set. */
@Composable
fun LogsOverlays(lang: String, state: LogsOverlaysState, callbacks: LogsOverlaysCallbacks) {
    // The message fills "{a}" with the shown count and "{b}" with the repository total; 12 shown
    // of 40 becomes "12" and "40".
    if (state.showActionSheet) {
        CupertinoActionSheet(
            title = AppStrings.get("logs_screen_title", lang),
            message = AppStrings.get("logs_count", lang)
                .replace("{a}", state.filteredLogs.size.toString())
                .replace("{b}", state.logsCount.toString()),
            items = listOf(
                CupertinoActionSheetItem(AppStrings.get("logs_copy", lang), onClick = callbacks.onCopyFiltered),
                CupertinoActionSheetItem(AppStrings.get("logs_export", lang), onClick = callbacks.onRequestExport),
                CupertinoActionSheetItem(AppStrings.get("logs_clear", lang), isDestructive = true, onClick = callbacks.onRequestClearConfirm),
            ),
            cancelLabel = AppStrings.get("cancel", lang),
            onDismiss = callbacks.onDismissActionSheet,
        )
    }
    // Lists every LogFilter in declaration order. The current choice is wrapped in the
    // filter_selected_mark template through its "{label}" placeholder.
    if (state.showFilterSheet) {
        CupertinoActionSheet(
            title = AppStrings.get("logs_filter_title", lang),
            message = null,
            items = LogFilter.entries.map { filter ->
                val label = AppStrings.get(filter.labelKey, lang)
                CupertinoActionSheetItem(
                    if (filter == state.selectedFilter) AppStrings.get("filter_selected_mark", lang).replace("{label}", label) else label,
                    onClick = { callbacks.onSelectFilter(filter) },
                )
            },
            cancelLabel = AppStrings.get("cancel", lang),
            onDismiss = callbacks.onDismissFilterSheet,
        )
    }
    // Clearing is reached only through this dialog; onConfirmClear hides it and empties the
    // repository.
    if (state.showClearConfirm) {
        CupertinoAlertDialog(
            title = AppStrings.get("logs_clear_confirm_title", lang),
            onDismissRequest = callbacks.onDismissClearConfirm,
            message = AppStrings.get("logs_clear_confirm_message", lang),
            confirmText = AppStrings.get("logs_clear", lang),
            dismissText = AppStrings.get("cancel", lang),
            isDestructive = true,
            onConfirm = callbacks.onConfirmClear,
            onDismiss = callbacks.onDismissClearConfirm,
        )
    }
}

/** The detail sheet of the entry in [LogDetailOverlayState.activeDetailLog], with its full time and a copy action. */
@Composable
fun LogDetailOverlay(lang: String, state: LogDetailOverlayState) {
    // Draws nothing while no entry is selected.
    val entry = state.activeDetailLog ?: return
    CupertinoModalBottomSheet(title = AppStrings.get("logs_detail_title", lang), onDismiss = state.onDismissDetail) {
        // Scrollable because the message below has no line limit and can be taller than the sheet.
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Uses the same colour mapping as the list row, so an entry keeps its colour in the
            // detail.
            CupertinoDetailRow(key = AppStrings.get("logs_level_label", lang), value = entry.level.uppercase(), accent = logLevelColor(entry.level))
            CupertinoDetailRow(
                key = AppStrings.get("logs_time_label", lang),
                value = state.fullTimeFormat.format(Instant.ofEpochMilli(entry.timestamp)),
            )
            // The full message in monospace with no line limit, unlike the three-line cell.
            Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(LoonBg).padding(12.dp)) {
                Text(entry.message, color = LoonTextPrimary, style = callout().copy(fontFamily = FontFamily.Monospace))
            }
            // Copies the entry through formatLogLine, so a single copied entry matches one line of
            // a bulk copy or export.
            Text(
                AppStrings.get("logs_copy_entry", lang),
                color = IosBlue,
                style = body().copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .iosPressable(onClick = { state.onCopySingle(entry) })
                    .padding(vertical = 12.dp),
            )
        }
    }
}

/** "2024-05-01 12:00:00.000 [INFO] message", the form copy and export use. */
fun formatLogLine(entry: LogEntry): String =
    "${LogRepository.diagnosticTimestampFormatter.format(Instant.ofEpochMilli(entry.timestamp))} [${entry.level.uppercase()}] ${entry.message}"

/** Writes [entries] oldest first to [uri] and reports the outcome in a toast. */
suspend fun exportLogs(context: Context, uri: Uri, entries: List<LogEntry>, lang: String) {
    // The write runs on the IO dispatcher. runCatching turns any exception, including failing to
    // open the stream, into false instead of letting it reach the coroutine.
    val written = withContext(Dispatchers.IO) {
        runCatching {
            // openOutputStream may return null; the error call makes that a failure too. use
            // closes the writer even when a write throws.
            context.contentResolver.openOutputStream(uri)?.bufferedWriter()?.use { writer ->
                entries.forEach { writer.appendLine(formatLogLine(it)) }
            } ?: error("no stream")
        }.isSuccess
    }
    // The toast runs back on the caller's dispatcher after withContext returns. With 25 entries,
    // "{n}" becomes "25".
    if (written) {
        CupertinoToast.show(AppStrings.get("logs_exported_toast", lang).replace("{n}", entries.size.toString()))
    } else {
        CupertinoToast.show(AppStrings.get("logs_export_failed", lang), isError = true)
    }
}
