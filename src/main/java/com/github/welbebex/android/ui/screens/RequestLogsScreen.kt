/*
 * Shows the request log screen: it collects RequestRepository.recordsFlow, narrows the records
 * with a search query plus outbound, protocol and app filters, and lists them with a detail view
 * and filter and clear sheets. RequestLogsScreen owns one RequestLogsUiState, copies its fields
 * into saveable holders, and derives the filtered list, per-filter counts and the selected record
 * from the current records. On expanded width the list and detail sit side by side; otherwise the
 * detail opens as a bottom sheet. Sheets are driven by boolean flags on that state. The clear
 * sheet and the detail body call RequestRepository directly; the other children report back
 * through callbacks or write the shared state.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.github.welbebex.android.R
import com.github.welbebex.android.data.RequestRecord
import com.github.welbebex.android.data.RequestRepository
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.service.formatPackedTraffic
import com.github.welbebex.android.ui.components.CupertinoActionSheet
import com.github.welbebex.android.ui.components.CupertinoActionSheetItem
import com.github.welbebex.android.ui.components.CupertinoDetailRow
import com.github.welbebex.android.ui.components.CupertinoIndentedDivider
import com.github.welbebex.android.ui.components.CupertinoModalBottomSheet
import com.github.welbebex.android.ui.components.CupertinoNavBar
import com.github.welbebex.android.ui.components.CupertinoSearchBar
import com.github.welbebex.android.ui.components.CupertinoSegmentedControl
import com.github.welbebex.android.ui.components.IconWithWord
import com.github.welbebex.android.ui.components.IosHapticHelper
import com.github.welbebex.android.ui.components.bounceOverscroll
import com.github.welbebex.android.ui.components.cupertinoGroupedItems
import com.github.welbebex.android.ui.components.iosPressable
import com.github.welbebex.android.ui.components.rememberClipboardCopy
import com.github.welbebex.android.ui.components.rememberIosHaptic
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.IosGreen
import com.github.welbebex.android.ui.theme.LocalWindowWidthClass
import com.github.welbebex.android.ui.theme.LoonResponsiveContent
import com.github.welbebex.android.ui.theme.RoundedCornerShape
import com.github.welbebex.android.ui.theme.WindowWidthClass
import com.github.welbebex.android.ui.theme.loonBg
import com.github.welbebex.android.ui.theme.loonCard
import com.github.welbebex.android.ui.theme.loonDangerText
import com.github.welbebex.android.ui.theme.loonInfoText
import com.github.welbebex.android.ui.theme.loonSeparator
import com.github.welbebex.android.ui.theme.loonSuccessText
import com.github.welbebex.android.ui.theme.loonText
import com.github.welbebex.android.ui.theme.loonTextMuted
import com.github.welbebex.android.ui.theme.loonTextPrimary
import com.github.welbebex.android.ui.theme.loonTextSecondary
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Outbound names that the PROXY filter treats as non-proxy. Entries are upper case, so callers
 * upper-case the outbound with Locale.ROOT before the lookup; "direct" becomes "DIRECT" and is
 * excluded.
 */
val PROXY_EXCLUDED_OUTBOUNDS =
    setOf("DIRECT", "REJECT")

/**
 * Entry composable. Every derived value below is recomputed from the latest records snapshot and
 * the UI state, so the list, counts and open detail follow repository updates without extra
 * wiring. The status parameter is not read in this body.
 */
@Composable
fun RequestLogsScreen(
    status: VpnState.Status,
    onBack: () -> Unit,
) {
    val l = LocalAppLanguage.current
    val copyText = rememberClipboardCopy()
    val haptic = rememberIosHaptic()
    val isWide = LocalWindowWidthClass.current == WindowWidthClass.EXPANDED
    // Lifecycle-aware collection, so the flow is collected only while the owner is at least
    // started.
    val recordsState = RequestRepository.recordsFlow.collectAsStateWithLifecycle()
    // The saveable holders store only primitives and enum names, not the UI state object, so they
    // can go into a saved-state bundle. They are the source for the one-time construction of the
    // state below.
    val searchTextState = rememberSaveable { mutableStateOf("") }
    val filterNameState = rememberSaveable { mutableStateOf(RequestFilter.ALL.name) }
    val protocolNameState = rememberSaveable {
        mutableStateOf(RequestProtocolFilter.ALL.name)
    }
    // A separate flag is needed because a null package name is itself a valid app selection (the
    // system option), so a null package alone cannot mean "no app filter".
    val hasAppFilterState = rememberSaveable { mutableStateOf(false) }
    val appPackageState = rememberSaveable { mutableStateOf<String?>(null) }
    val appLabelState = rememberSaveable { mutableStateOf("") }

    // Built once per composition lifetime from the restored values. Later changes go through this
    // object's fields, not through the holders.
    val state = remember {
        // Arguments are positional: search query, outbound filter, protocol filter, then the
        // optional app selection.
        RequestLogsUiState(
            searchTextState.value,
            RequestFilter.entries
                .firstOrNull { it.name == filterNameState.value } ?: RequestFilter.ALL,
            RequestProtocolFilter.entries
                .firstOrNull { it.name == protocolNameState.value } ?: RequestProtocolFilter.ALL,
            if (hasAppFilterState.value) {
                // The system option restores with a null package and its saved label.
                RequestAppOption(
                    packageName = appPackageState.value,
                    label = appLabelState.value,
                )
            } else {
                null
            },
        )
    }

    // Mirror the UI state into the saveable holders so it survives recreation.
    searchTextState.value = state.searchQuery
    // These writes run on every recomposition of this function, so the holders always carry the
    // latest state values when the screen is saved.
    filterNameState.value = state.selectedFilter.name
    protocolNameState.value = state.selectedProtocol.name
    hasAppFilterState.value = state.selectedApp != null
    appPackageState.value = state.selectedApp?.packageName
    appLabelState.value = state.selectedApp?.label ?: ""

    // Only the first locale of the configuration is used for the time patterns.
    val locale = LocalConfiguration.current.locales[0]
    // Keyed on locale only. The system time zone is read when the formatters are created, that is
    // on first composition or after a locale change.
    val formatters = remember(locale) {
        // timeFormat is used for the compact list rows and detailTimeFormat for the detail view;
        // both format epoch-millisecond timestamps through Instant.
        RequestLogFormatters(
            DateTimeFormatter.ofPattern("HH:mm:ss", locale).withZone(ZoneId.systemDefault()),
            DateTimeFormatter.ofPattern(
                "yyyy-MM-dd HH:mm:ss",
                locale
            ).withZone(ZoneId.systemDefault()),
        )
    }
    val records = recordsState.value

    // Recomputed only when the records or one of the four filter inputs changes. A record is kept
    // only if it passes all of: outbound filter, protocol filter, app filter and text query.
    val filteredRecords = remember(
        records,
        state.searchQuery,
        state.selectedFilter,
        state.selectedProtocol,
        state.selectedApp,
    ) {
        // Trimmed and lower-cased once. Matching below is case-insensitive anyway, so the trim is
        // what matters: " CDN " becomes "cdn" and matches host "img.cdn.test".
        val query = state.searchQuery.trim().lowercase(Locale.ROOT)
        val selectedFilter = state.selectedFilter
        val selectedProtocol = state.selectedProtocol
        val selectedApp = state.selectedApp
        records.filter { r ->
            val matchesFilter = when (selectedFilter) {
                RequestFilter.ALL -> true
                RequestFilter.ACTIVE -> r.isActive
                // Every outbound other than DIRECT and REJECT, in any letter case, counts as
                // proxied, including named policy groups.
                RequestFilter.PROXY -> r.outbound.uppercase(Locale.ROOT) !in PROXY_EXCLUDED_OUTBOUNDS
                RequestFilter.DIRECT -> r.outbound.equals("DIRECT", ignoreCase = true)
            }
            // A protocol entry matches when its enum name equals the record's network text,
            // ignoring case; ALL skips the check.
            val matchesProtocol = selectedProtocol == RequestProtocolFilter.ALL ||
                r.network.equals(selectedProtocol.name, ignoreCase = true)
            // Three cases: no app filter matches everything; the system option matches only
            // records without a package name; a named app must match both package and label, the
            // same pair the app sheet deduplicates on.
            val matchesApp = when {
                selectedApp == null -> true
                selectedApp.packageName == null -> r.packageName == null
                else -> r.packageName == selectedApp.packageName && r.sourceApp == selectedApp.label
            }
            // An empty query passes every record; otherwise one of the six text fields has to
            // contain it.
            matchesFilter &&
                matchesProtocol &&
                matchesApp &&
                (query.isEmpty() ||
                    listOf(
                        r.host,
                        r.destinationIp,
                        r.sourceApp,
                        r.outbound,
                        r.rule,
                        r.rulePayload
                    ).any { it.contains(query, ignoreCase = true) })
        }
    }
    // Counts are taken over all records, not the filtered list, so the action sheet shows how many
    // records each outbound filter would give regardless of the other filters.
    val counts = remember(records) {
        RequestFilterCounts(
            records.count { it.isActive },
            records.count {
                // Same rule as the PROXY branch above, written with case-insensitive equals
                // instead of the set.
                !it.outbound.equals("DIRECT", ignoreCase = true) &&
                    !it.outbound.equals("REJECT", ignoreCase = true)
            },
            records.count { it.outbound.equals("DIRECT", ignoreCase = true) },
        )
    }
    // Looked up by id in the current records. If the record leaves the list, for example after a
    // clear, this becomes null and the detail closes, while activeDetailRecordId itself stays set.
    val selected = remember(records, state.activeDetailRecordId) {
        state.activeDetailRecordId?.let { id -> records.firstOrNull { it.id == id } }
    }

    // Bundles what the list renderer needs, so both layouts pass the same object.
    val data = RequestLogsListData(
        selectedFilter = state.selectedFilter,
        selectedProtocol = state.selectedProtocol,
        selectedApp = state.selectedApp,
        filteredRecords = filteredRecords,
        activeCount = counts.activeCount,
        timeFormat = formatters.timeFormat,
    )
    // Drives the filter icon. The search query is not counted, only the outbound, protocol and app
    // filters.
    val anyFilterActive = state.selectedFilter != RequestFilter.ALL ||
        state.selectedProtocol != RequestProtocolFilter.ALL ||
        state.selectedApp != null
    // Status-bar, side display-cutout and IME insets are applied here; the bottom navigation-bar
    // inset is added inside the list as content padding instead.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(loonBg)
            .statusBarsPadding()
            .windowInsetsPadding(
                WindowInsets.displayCutout.only(
                    WindowInsetsSides.Start + WindowInsetsSides.End
                )
            )
            .imePadding(),
    ) {
        // Filter and clear taps only raise the sheet flags; the sheets themselves are hosted after
        // this column.
        RequestLogsNavBar(
            l = l,
            selectedFilter = state.selectedFilter,
            anyFilterActive = anyFilterActive,
            hasRecords = records.isNotEmpty(),
            onBack = onBack,
            onFilter = {
                haptic.perform()
                state.showFilterActionSheet = true
            },
            onClear = {
                haptic.perform()
                state.showClearActionSheet = true
            },
        )

        // EXPANDED width class puts list and detail side by side; every other class uses a single
        // list with a modal detail sheet.
        if (isWide) {
            RequestLogsExpandedTwoPane(
                l = l,
                searchText = state.searchQuery,
                data = data,
                selected = selected,
                detailTimeFormat = formatters.detailTimeFormat,
                onSearchQueryChange = { state.searchQuery = it },
                onSelectProtocol = { state.selectedProtocol = it },
                onOpenRecord = {
                    haptic.perform()
                    state.activeDetailRecordId = it.id
                },
                onCopy = { copyText(it) },
                onClose = { state.activeDetailRecordId = null },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
            )
        } else {
            // The list takes all remaining height under the nav bar through weight(1f).
            LoonResponsiveContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
            ) {
                RequestLogsListContent(
                    l = l,
                    searchText = state.searchQuery,
                    data = data,
                    onSearchQueryChange = { state.searchQuery = it },
                    onSelectProtocol = { state.selectedProtocol = it },
                    onOpenRecord = {
                        haptic.perform()
                        state.activeDetailRecordId = it.id
                    },
                )
            }
        }
    }

    // On wide layouts null is passed as the selection, because the detail already shows in the
    // right pane; the clear sheet is still hosted here for both layouts.
    RequestLogsDetailAndClearSheets(
        l = l,
        selected = if (isWide) null else selected,
        detailTimeFormat = formatters.detailTimeFormat,
        showClearActionSheet = state.showClearActionSheet,
        onCopy = { copyText(it) },
        onClose = { state.activeDetailRecordId = null },
        onDismissClear = { state.showClearActionSheet = false },
    )

    // Hosted outside the column so the sheets are not limited by the column layout.
    RequestLogsFilterSheetsHost(
        l = l,
        state = state,
        haptic = haptic,
        records = records,
        filteredSize = filteredRecords.size,
        counts = counts,
    )
}

/**
 * Top bar with back navigation and two 42 dp icon buttons. The filter icon swaps drawable and tint
 * when a filter is active; the clear button is disabled and dimmed when there are no records.
 * Each icon (a placeholder shape) has its word under it, and a long word widens its button.
 */
@Composable
fun RequestLogsNavBar(
    l: String,
    selectedFilter: RequestFilter,
    anyFilterActive: Boolean,
    hasRecords: Boolean,
    onBack: () -> Unit,
    onFilter: () -> Unit,
    onClear: () -> Unit,
) {
    // The same shape is used for clipping and for the press effect, so the pressed highlight
    // follows the rounded corners.
    val cardShape = RoundedCornerShape(10.dp)
    CupertinoNavBar(
        title = AppStrings["requests_screen_title", l],
        showBack = true,
        actions = @Composable {
            Box(
                modifier = Modifier
                    .sizeIn(minWidth = 42.dp, minHeight = 42.dp)
                    .clip(cardShape)
                    .iosPressable(shape = cardShape, onClick = onFilter),
                contentAlignment = Alignment.Center,
            ) {
                IconWithWord(
                    painter = painterResource(if (anyFilterActive) R.drawable.ic_rounded_filter_alt else R.drawable.ic_rounded_filter_alt_off_thick),
                    contentDescription = AppStrings["requests_filter_title", l],
                    word = AppStrings["requests_filter_desc", l],
                    modifier = Modifier.size(16.dp),
                    tint = if (anyFilterActive) loonInfoText else loonTextPrimary,
                )
            }
            Box(
                modifier = Modifier
                    .sizeIn(minWidth = 42.dp, minHeight = 42.dp)
                    .clip(cardShape)
                    .iosPressable(enabled = hasRecords, shape = cardShape, onClick = onClear),
                contentAlignment = Alignment.Center,
            ) {
                IconWithWord(
                    painter = painterResource(R.drawable.ic_rounded_delete_outline),
                    contentDescription = AppStrings["requests_clear_title", l],
                    word = AppStrings["action_clear", l],
                    modifier = Modifier.size(16.dp),
                    tint = if (hasRecords) loonTextPrimary else loonTextSecondary.copy(alpha = 0.5f),
                )
            }
        },
        onBack = onBack,
    )
}

/**
 * Wide layout: two equal-weight panes split by a 0.5 dp separator. The left pane reuses the normal
 * list; the right pane shows the selected record in a card, or the empty state when nothing is
 * selected.
 */
@Composable
fun RequestLogsExpandedTwoPane(
    l: String,
    searchText: String,
    data: RequestLogsListData,
    selected: RequestRecord?,
    detailTimeFormat: DateTimeFormatter,
    onSearchQueryChange: (String) -> Unit,
    onSelectProtocol: (RequestProtocolFilter) -> Unit,
    onOpenRecord: (RequestRecord) -> Unit,
    onCopy: (String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
        ) {
            RequestLogsListContent(
                l = l,
                searchText = searchText,
                data = data,
                onSearchQueryChange = onSearchQueryChange,
                onSelectProtocol = onSelectProtocol,
                onOpenRecord = onOpenRecord
            )
        }
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(0.5.dp)
                .background(loonSeparator)
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .padding(16.dp),
            contentAlignment = Alignment.TopCenter,
        ) {
            if (selected != null) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    color = loonCard,
                ) {
                    // Same body as the modal sheet, so close and copy behave the same in both
                    // layouts.
                    RequestDetailBody(
                        record = selected,
                        l = l,
                        detailTimeFormat = detailTimeFormat,
                        onCopy = onCopy,
                        onClose = onClose,
                    )
                }
            } else {
                // With a blank message the empty state shows the requests_empty text.
                RequestLogsEmptyState(l = l, message = "")
            }
        }
    }
}

/**
 * Shows the detail sheet when a record is selected and the clear confirmation when its flag is
 * set; both can be present at once.
 */
@Composable
fun RequestLogsDetailAndClearSheets(
    l: String,
    selected: RequestRecord?,
    detailTimeFormat: DateTimeFormatter,
    showClearActionSheet: Boolean,
    onCopy: (String) -> Unit,
    onClose: () -> Unit,
    onDismissClear: () -> Unit,
) {
    if (selected != null) {
        RequestDetailSheet(
            record = selected,
            l = l,
            detailTimeFormat = detailTimeFormat,
            onCopy = onCopy,
            onClose = onClose,
        )
    }
    if (showClearActionSheet) {
        RequestClearActionSheet(l = l, onDismiss = onDismissClear)
    }
}

/**
 * Turns the shared UI state into a read-only snapshot plus callbacks for the filter sheets. It is
 * the only place that writes the filter and app-sheet flags.
 */
@Composable
fun RequestLogsFilterSheetsHost(
    l: String,
    state: RequestLogsUiState,
    haptic: IosHapticHelper,
    records: List<RequestRecord>,
    filteredSize: Int,
    counts: RequestFilterCounts,
) {
    RequestLogsFilterSheets(
        l = l,
        state = RequestFilterUiState(
            records = records,
            filteredSize = filteredSize,
            counts = counts,
            selectedFilter = state.selectedFilter,
            selectedApp = state.selectedApp,
            showFilterSheet = state.showFilterActionSheet,
            showAppFilterSheet = state.showAppFilterSheet,
        ),
        callbacks = RequestFilterSheetCallbacks(
            onOpenAppFilter = {
                haptic.perform()
                state.showFilterActionSheet = false
                state.showAppFilterSheet = true
            },
            onDismissFilter = { state.showFilterActionSheet = false },
            onDismissAppFilter = { state.showAppFilterSheet = false },
            onSelectFilter = {
                haptic.perform()
                state.selectedFilter = it
                state.showFilterActionSheet = false
            },
            onSelectApp = {
                haptic.perform()
                state.selectedApp = it
                state.showAppFilterSheet = false
            },
        )
    )
}

/**
 * Pure dispatcher: each flag in the snapshot decides whether its sheet is composed.
 */
@Composable
fun RequestLogsFilterSheets(
    l: String,
    state: RequestFilterUiState,
    callbacks: RequestFilterSheetCallbacks,
) {
    if (state.showFilterSheet) {
        RequestFilterActionSheet(
            l = l,
            summary = RequestFilterSheetSummary(
                recordsSize = state.records.size,
                filteredSize = state.filteredSize,
                counts = state.counts,
                selectedFilter = state.selectedFilter,
                selectedApp = state.selectedApp,
            ),
            onSelectFilter = callbacks.onSelectFilter,
            onOpenAppFilter = callbacks.onOpenAppFilter,
            onDismiss = callbacks.onDismissFilter,
        )
    }
    if (state.showAppFilterSheet) {
        RequestAppFilterSheet(
            l = l,
            records = state.records,
            selectedApp = state.selectedApp,
            onSelectApp = callbacks.onSelectApp,
            onDismiss = callbacks.onDismissAppFilter,
        )
    }
}

/**
 * Scrolling list of the filtered records. The search field, protocol control and rows come from
 * requestLogsLazyColumnItems; this wrapper only sets size, overscroll and padding.
 */
@Composable
fun RequestLogsListContent(
    l: String,
    searchText: String,
    data: RequestLogsListData,
    onSearchQueryChange: (String) -> Unit,
    onSelectProtocol: (RequestProtocolFilter) -> Unit,
    onOpenRecord: (RequestRecord) -> Unit,
) {
    // The bottom padding adds the navigation-bar inset plus 28 dp, so the last row can scroll
    // clear of the system bar.
    val bottomPadding =
        WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .bounceOverscroll(),
        contentPadding = PaddingValues(
            start = 4.dp,
            end = 4.dp,
            bottom = bottomPadding + 28.dp,
        ),
    ) {
        requestLogsLazyColumnItems(
            l = l,
            searchQuery = searchText,
            selectedFilter = data.selectedFilter,
            selectedProtocol = data.selectedProtocol,
            selectedApp = data.selectedApp,
            filteredRecords = data.filteredRecords,
            activeCount = data.activeCount,
            timeFormat = data.timeFormat,
            onSearchQueryChange = onSearchQueryChange,
            onSelectProtocol = onSelectProtocol,
            onOpenRecord = onOpenRecord,
        )
    }
}

/**
 * Centered placeholder. A blank message selects the requests_empty text and any other message
 * selects dns_empty_search; the message's own text is never shown.
 */
@Composable
fun RequestLogsEmptyState(l: String, message: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 80.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_ms_swap_vert),
            contentDescription = null,
            modifier = Modifier.size(44.dp),
            tint = loonTextMuted.copy(alpha = 0.5f),
        )
        Spacer(Modifier.height(12.dp))
        Text(
            text = if (message.isBlank()) AppStrings["requests_empty", l] else AppStrings["dns_empty_search", l],
            color = loonTextSecondary,
            style = loonText.body,
        )
    }
}

/**
 * One list row. Outbound decides the accent colour (REJECT danger, DIRECT secondary, anything else
 * info), and the second line shows traffic when any bytes moved, otherwise the matched rule.
 */
@Composable
fun RequestRecordCell(
    record: RequestRecord,
    timeText: String,
    onClick: () -> Unit,
) {
    val l = LocalAppLanguage.current
    val isRejected = record.outbound.equals("REJECT", ignoreCase = true)
    // Checking REJECT first keeps the two flags exclusive, so the when blocks below take exactly
    // one branch.
    val isDirect = !isRejected && record.outbound.equals("DIRECT", ignoreCase = true)
    val accentColor = when {
        isRejected -> loonDangerText
        isDirect -> loonTextSecondary
        else -> loonInfoText
    }
    // REJECT and DIRECT are shown upper case whatever case the record uses; other outbounds are
    // shown as given.
    val outboundLabel = when {
        isRejected -> "REJECT"
        isDirect -> "DIRECT"
        else -> record.outbound
    }
    // Any upload or download byte replaces the rule text with the up/down template, for example 1
    // byte up and 0 down still shows traffic.
    val hasTraffic = record.uploadBytes > 0 || record.downloadBytes > 0
    val ruleInfo = if (hasTraffic) {
        AppStrings["traffic_up_down", l]
            .replace("{up}", trafficString(record.uploadBytes))
            .replace("{down}", trafficString(record.downloadBytes))
    } else {
        val payload = record.rulePayload
        // Rule and payload are joined without a space, for example rule "DOMAIN" with payload
        // "a.test" gives "DOMAIN(a.test)"; a blank payload shows the rule alone.
        if (payload.isBlank()) record.rule else "${record.rule}($payload)"
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .iosPressable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 11.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = record.host.let {
                    // Ports 443 and 80 are hidden and the bare host is shown. Other ports go
                    // through formatHostPort, so host "a.test" on 8080 gives "a.test:8080", and a
                    // blank host gives an empty title.
                    if (record.destinationPort == 443 || record.destinationPort == 80) it else formatHostPort(
                        record.destinationPort,
                        it
                    )
                },
                modifier = Modifier.weight(1f, fill = false),
                color = loonTextPrimary, style = loonText.body.copy(fontWeight = FontWeight.SemiBold),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                outboundLabel, color = accentColor,
                style = loonText.callout.copy(fontWeight = FontWeight.Medium),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.height(4.dp))
        RequestRecordBottomRow(record = record, ruleInfo = ruleInfo, timeText = timeText, l = l)
    }
}

/**
 * Second line of a row: source app, rule or traffic info, and network on the left; on the right a
 * green active marker for open connections, otherwise the formatted time.
 */
@Composable
fun RequestRecordBottomRow(
    record: RequestRecord,
    ruleInfo: String,
    timeText: String,
    l: String,
) {
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The left group can shrink so the right end (time or active marker) keeps its full width.
        Row(modifier = Modifier.weight(1f, fill = false), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = record.sourceApp.ifBlank { AppStrings["system_app", l] },
                color = loonTextSecondary, style = loonText.subtitle, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(" · ", color = loonTextMuted, style = loonText.subtitle)
            Text(
                text = ruleInfo,
                color = loonTextSecondary, style = loonText.subtitle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(" · ", color = loonTextSecondary, style = loonText.subtitle)
            Text(
                text = record.network,
                color = loonTextSecondary, style = loonText.subtitle
            )
        }
        Spacer(Modifier.width(8.dp))
        if (record.isActive) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(6.dp).clip(CircleShape).background(IosGreen))
                Spacer(Modifier.width(4.dp))
                Text(
                    AppStrings["filter_active", l],
                    color = loonSuccessText,
                    style = loonText.subtitle.copy(fontWeight = FontWeight.Medium),
                )
            }
        } else {
            Text(timeText, color = loonTextSecondary, style = loonText.subtitle)
        }
    }
}

/**
 * Builds one item per RequestFilter entry with its count, marks the current filter, and adds an
 * item that opens the app picker. ALL shows the total record count and the others use the
 * precomputed counts.
 */
@Composable
fun RequestFilterActionSheet(
    l: String,
    summary: RequestFilterSheetSummary,
    onSelectFilter: (RequestFilter) -> Unit,
    onOpenAppFilter: () -> Unit,
    onDismiss: () -> Unit,
) {
    val totalCount = summary.recordsSize
    val counts = summary.counts
    val items = buildList {
        for (f in RequestFilter.entries) {
            val count = when (f) {
                RequestFilter.ALL -> totalCount
                RequestFilter.ACTIVE -> counts.activeCount
                RequestFilter.PROXY -> counts.proxyCount
                RequestFilter.DIRECT -> counts.directCount
            }
            // The count template is filled with the localized filter label and the number, and the
            // selected entry is wrapped in the selected-mark template.
            var label = AppStrings["filter_count", l]
                .replace("{label}", AppStrings[f.labelKey, l])
                .replace("{n}", count.toString())
            if (f == summary.selectedFilter) {
                label = AppStrings["filter_selected_mark", l].replace("{label}", label)
            }
            add(
                CupertinoActionSheetItem(
                    text = label,
                    onClick = { onSelectFilter(f) },
                )
            )
        }
        // The app item appends " · label" when an app is selected, so the current app filter shows
        // before the picker opens.
        add(
            CupertinoActionSheetItem(
                text = AppStrings["requests_filter_app", l] +
                        (summary.selectedApp?.let { " · ${it.label}" } ?: ""),
                onClick = onOpenAppFilter,
            )
        )
    }
    // The message fills {a} with the filtered size and {b} with the total, for example 12 of 40
    // records shown.
    CupertinoActionSheet(
        title = AppStrings["requests_filter_title", l],
        message = AppStrings["requests_filter_message", l]
            .replace("{a}", summary.filteredSize.toString())
            .replace("{b}", summary.recordsSize.toString()),
        cancelLabel = AppStrings["cancel", l],
        items = items,
        onDismiss = onDismiss,
    )
}

/**
 * Bottom sheet of app options derived from the records, in order of first appearance. Tapping a
 * row passes that option to onSelectApp.
 */
@Composable
fun RequestAppFilterSheet(
    l: String,
    records: List<RequestRecord>,
    selectedApp: RequestAppOption?,
    onSelectApp: (RequestAppOption?) -> Unit,
    onDismiss: () -> Unit,
) {
    // Recomputed on new records or a language change, since the system option label is localized.
    val apps = remember(records, l) {
        val systemLabel = AppStrings["system_app", l]
        buildList {
            var hasSystem = false
            // Deduplicates on the (package, label) pair, so one package seen under two labels
            // gives two rows, matching the filter that compares both fields.
            val seen = mutableSetOf<Pair<String?, String?>>()
            for (r in records) {
                val pkg = r.packageName
                val lbl = r.sourceApp
                when {
                    // All records without a package fold into a single system option, added at the
                    // position of the first such record.
                    pkg == null -> if (!hasSystem) {
                        add(RequestAppOption(packageName = null, label = systemLabel))
                        hasSystem = true
                    }

                    // Set.add returns true only for a pair not seen before, so each pair is added
                    // once.
                    seen.add(pkg to lbl) -> add(
                        RequestAppOption(
                            packageName = pkg,
                            label = lbl
                        )
                    )
                }
            }
        }
    }
    CupertinoModalBottomSheet(
        title = AppStrings["requests_filter_app", l],
        onDismiss = onDismiss,
    ) {
        // The first row drops the app filter; it is selected while no app is.
        AppFilterOptionRow(AppStrings["requests_filter_all_apps", l], null, selectedApp == null) { onSelectApp(null) }
        CupertinoIndentedDivider()
        for (app in apps) {
            AppFilterOptionRow(
                label = app.label,
                subtitle = app.packageName,
                selected = app == selectedApp,
                onClick = { onSelectApp(app) },
            )
        }
    }
}

/**
 * Confirmation sheet with two clear actions. Each calls the repository, gives haptic feedback,
 * then dismisses; clear-all is styled as destructive.
 */
@Composable
fun RequestClearActionSheet(
    l: String,
    onDismiss: () -> Unit,
) {
    val haptic = rememberIosHaptic()
    CupertinoActionSheet(
        title = AppStrings["requests_clear_title", l],
        message = AppStrings["requests_clear_message", l],
        cancelLabel = AppStrings["cancel", l],
        items = listOf(
            CupertinoActionSheetItem(
                text = AppStrings["requests_clear_closed", l],
                onClick = {
                    haptic.perform()
                    RequestLogsClearAction(haptic, onDismiss, l, 0).invoke()
                },
            ),
            CupertinoActionSheetItem(
                text = AppStrings["requests_clear_all", l],
                onClick = {
                    haptic.perform()
                    RequestLogsClearAction(haptic, onDismiss, l, 1).invoke()
                },
                isDestructive = true,
            ),
        ),
        onDismiss = onDismiss,
    )
}

/**
 * Modal form of the detail for compact layouts, with the active or closed status in the header.
 * Dismissing the sheet calls onClose, which clears the selected id.
 */
@Composable
fun RequestDetailSheet(
    record: RequestRecord,
    l: String,
    detailTimeFormat: DateTimeFormatter,
    onCopy: (String) -> Unit,
    onClose: () -> Unit,
) {
    CupertinoModalBottomSheet(
        title = AppStrings["requests_detail_title", l],
        onDismiss = onClose,
        header = {
            RequestDetailTrailingStatus(active = record.isActive, l = l)
        },
    ) {
        RequestDetailBody(
            record = record,
            l = l,
            detailTimeFormat = detailTimeFormat,
            onCopy = onCopy,
            onClose = onClose,
        )
    }
}

/**
 * Scrollable detail content shared by the modal sheet and the wide pane: target, policy and source
 * cards, plus a close-connection button for active records.
 */
@Composable
fun RequestDetailBody(
    record: RequestRecord,
    l: String,
    detailTimeFormat: DateTimeFormatter,
    onCopy: (String) -> Unit,
    onClose: () -> Unit,
) {
    val haptic = rememberIosHaptic()
    val scope = rememberCoroutineScope()
    // Keyed on record id, so the disabled state resets when a different record is shown.
    var closing by remember(record.id) { mutableStateOf(false) }
    // The timestamp is read as epoch milliseconds and formatted with the full date-time pattern.
    val timeText = remember(record.timestamp, detailTimeFormat) {
        detailTimeFormat.format(Instant.ofEpochMilli(record.timestamp))
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(start = 20.dp, end = 20.dp, bottom = 8.dp),
    ) {
        Spacer(Modifier.height(6.dp))

        RequestDetailTargetCard(record = record, l = l, onCopy = onCopy)
        Spacer(Modifier.height(14.dp))
        RequestDetailPolicyCard(record = record, l = l)
        Spacer(Modifier.height(14.dp))
        RequestDetailSourceCard(record = record, timeText = timeText, l = l)

        // The close button is shown only while the connection is active.
        if (record.isActive) {
            Spacer(Modifier.height(18.dp))
            val shape = RoundedCornerShape(10.dp)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .clip(shape)
                    .background(loonDangerText.copy(alpha = 0.12f))
                    .iosPressable(
                        shape = shape,
                        enabled = !closing,
                        onClick = {
                            haptic.perform()
                            closing = true
                            scope.launch {
                                // Runs in the composition's scope, so the coroutine is cancelled
                                // if the body leaves composition first. onClose runs only after
                                // closeConnection returns and clears the selected record.
                                RequestRepository.closeConnectionOnIo(record.id)
                                onClose()
                            }
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = AppStrings["requests_close_action", l],
                    color = loonDangerText,
                    style = loonText.body.copy(fontWeight = FontWeight.SemiBold),
                )
            }
        }
    }
}

/**
 * Target section: host and endpoint rows can be copied by tapping, and the network row is
 * read-only.
 */
@Composable
fun RequestDetailTargetCard(
    record: RequestRecord,
    l: String,
    onCopy: (String) -> Unit,
) {
    // The endpoint uses the destination IP rather than the host and always appends a positive
    // port, for example IPv6 "::1" on 443 gives "[::1]:443".
    val endpoint = formatHostPort(record.destinationPort, record.destinationIp)
    Text(
        text = AppStrings["requests_target_section", l],
        color = loonTextSecondary,
        style = loonText.subtitleStrong,
    )
    Spacer(Modifier.height(6.dp))
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(loonBg)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        CupertinoDetailRow(
            key = AppStrings["requests_field_host", l],
            value = record.host,
            copyable = true,
            onClick = { onCopy(record.host) },
        )
        CupertinoDetailRow(
            key = AppStrings["requests_field_endpoint", l],
            value = endpoint,
            copyable = true,
            onClick = { onCopy(endpoint) },
        )
        CupertinoDetailRow(
            key = AppStrings["requests_field_network", l],
            value = record.network,
        )
    }
}

/**
 * Policy section: matched rule with payload, outbound in its accent colour, and the proxy chain
 * when there is more than one hop.
 */
@Composable
fun RequestDetailPolicyCard(
    record: RequestRecord,
    l: String,
) {
    // Unlike the list row, a space separates rule and payload here: "DOMAIN (a.test)".
    val ruleText = if (record.rulePayload.isNotBlank()) {
        "${record.rule} (${record.rulePayload})"
    } else {
        record.rule
    }
    val outboundColor = when {
        record.outbound.equals("REJECT", ignoreCase = true) -> loonDangerText
        record.outbound.equals("DIRECT", ignoreCase = true) -> loonTextSecondary
        else -> loonInfoText
    }

    Text(
        text = AppStrings["requests_policy_section", l],
        color = loonTextSecondary,
        style = loonText.subtitleStrong,
    )
    Spacer(Modifier.height(6.dp))
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(loonBg)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        CupertinoDetailRow(
            key = AppStrings["requests_field_rule", l],
            value = ruleText,
        )
        CupertinoDetailRow(
            key = AppStrings["requests_field_node", l],
            value = record.outbound,
            accent = outboundColor,
        )
        // A single-entry chain would repeat the outbound, so the row appears only for two or more
        // hops, joined with arrows.
        if (record.chain.size > 1) {
            CupertinoDetailRow(
                key = AppStrings["requests_field_chain", l],
                value = record.chain.joinToString(" ➔ "),
            )
        }
    }
}

/**
 * Source section: app, traffic, duration and start time.
 */
@Composable
fun RequestDetailSourceCard(
    record: RequestRecord,
    timeText: String,
    l: String,
) {
    val packageName = record.packageName
    // With a non-blank package the template shows label and package, with the label falling back
    // to the package name; otherwise the source label, else the system app text.
    val appText = when {
        !packageName.isNullOrBlank() -> AppStrings["requests_app_with_package", l]
            .replace(
                "{app}",
                record.sourceApp.ifBlank { packageName },
            )
            .replace("{package}", packageName)

        record.sourceApp.isNotBlank() -> record.sourceApp
        else -> AppStrings["system_app", l]
    }
    Text(
        text = AppStrings["requests_source_section", l],
        color = loonTextSecondary,
        style = loonText.subtitleStrong,
    )
    Spacer(Modifier.height(6.dp))
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(loonBg)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        CupertinoDetailRow(
            key = AppStrings["requests_field_app", l],
            value = appText,
        )
        CupertinoDetailRow(
            key = AppStrings["requests_field_traffic", l],
            value = AppStrings["traffic_up_down", l]
                .replace("{up}", trafficString(record.uploadBytes))
                .replace("{down}", trafficString(record.downloadBytes)),
        )
        // Active connections show the active status instead of a duration.
        CupertinoDetailRow(
            key = AppStrings["requests_field_duration", l],
            value = if (record.isActive) {
                AppStrings["requests_status_active", l]
            } else {
                val ms = record.durationMs
                // Only non-positive durations use the less-than-a-second text; 1 to 999 ms give
                // totalS 0 and the seconds template with 0.
                if (ms <= 0) {
                    AppStrings["duration_lt_second", l]
                } else {
                    // Integer division drops leftover milliseconds and seconds. For example
                    // 3,725,000 ms is 3725 s, giving 1 h 2 m, and 125,000 ms gives 2 m 5 s.
                    val totalS = ms / 1000
                    when {
                        totalS >= 3600 -> AppStrings["duration_hm", l]
                            .replace("{h}", (totalS / 3600).toString())
                            .replace("{m}", (totalS % 3600 / 60).toString())

                        totalS >= 60 -> AppStrings["duration_ms", l]
                            .replace("{m}", (totalS / 60).toString())
                            .replace("{s}", (totalS % 60).toString())

                        else -> AppStrings["duration_s", l]
                            .replace("{s}", totalS.toString())
                    }
                }
            },
        )
        CupertinoDetailRow(
            key = AppStrings["requests_field_time", l],
            value = timeText,
        )
    }
}

/**
 * Header status for the modal detail: green dot and active text, or muted closed text.
 */
@Composable
fun RequestDetailTrailingStatus(active: Boolean, l: String) {
    if (active) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(IosGreen)
            )
            Spacer(Modifier.width(4.dp))
            Text(
                AppStrings["requests_status_active", l],
                color = loonSuccessText,
                style = loonText.subtitleStrong,
            )
        }
    } else {
        Text(
            AppStrings["requests_status_closed", l],
            color = loonTextSecondary,
            style = loonText.subtitle
        )
    }
}

/**
 * A row in the app picker with the label, an optional package subtitle and a check mark when
 * selected. The selected flag is also exposed through accessibility semantics.
 */
@Composable
fun AppFilterOptionRow(
    label: String,
    subtitle: String?,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .semantics(mergeDescendants = false) {
                // Assigns the semantics property named selected from the parameter of the same
                // name.
                this.selected = selected
            }
            .iosPressable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            val labelStyle = if (selected) {
                loonText.body.copy(fontWeight = FontWeight.SemiBold)
            } else {
                loonText.body
            }
            val labelColor = if (selected) loonInfoText else loonTextPrimary
            Text(
                text = label,
                style = labelStyle,
                color = labelColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The system option has a null package, so it shows no subtitle.
            if (!subtitle.isNullOrBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(
                    text = subtitle,
                    style = loonText.subtitle,
                    color = loonTextMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        if (selected) {
            Icon(
                painter = painterResource(R.drawable.ic_ms_check),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = IosBlue,
            )
        }
    }
}

/**
 * Joins host and port for display. Blank input gives "", a non-positive port gives the host alone,
 * and surrounding whitespace is trimmed.
 */
fun formatHostPort(port: Int, host: String): String {
    val trimmed = host.trim()
    // Returning early means a blank host never gains a lone ":port".
    if (trimmed.isEmpty()) return ""
    // IPv6 literals need brackets before a port can be appended.
    val normalized = if (trimmed.contains(':') && !trimmed.startsWith("[")) {
        "[$trimmed]"
    } else {
        trimmed
    }
    // Ports of zero or below are left out, for example "a.test" with port 0 stays "a.test".
    return if (port > 0) "$normalized:$port" else normalized
}

/**
 * The list's items: the search field, the protocol control, then the filtered records in one
 * group titled with the filter (and app) and its count, or the empty state. A non-blank query
 * makes the empty state say nothing matched.
 */
fun LazyListScope.requestLogsLazyColumnItems(
    l: String,
    searchQuery: String,
    selectedFilter: RequestFilter,
    selectedProtocol: RequestProtocolFilter,
    selectedApp: RequestAppOption?,
    filteredRecords: List<RequestRecord>,
    activeCount: Int,
    timeFormat: DateTimeFormatter,
    onSearchQueryChange: (String) -> Unit,
    onSelectProtocol: (RequestProtocolFilter) -> Unit,
    onOpenRecord: (RequestRecord) -> Unit,
) {
    item(key = "requests_search") {
        CupertinoSearchBar(
            query = searchQuery,
            onQueryChange = onSearchQueryChange,
            placeholder = AppStrings["requests_search_placeholder", l],
            clearLabel = AppStrings["clear", l],
            topDivider = false,
            bottomDivider = false,
        )
    }
    item(key = "requests_protocol") {
        Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 2.dp)) {
            CupertinoSegmentedControl(
                RequestProtocolFilter.entries.toList(),
                selectedProtocol,
                onSelectProtocol,
                { option -> if (option == RequestProtocolFilter.ALL) AppStrings["filter_all", l] else option.name },
            )
        }
    }
    if (filteredRecords.isEmpty()) {
        item(key = "requests_empty") { RequestLogsEmptyState(l = l, message = searchQuery) }
        return
    }
    val filterLabel = AppStrings[selectedFilter.labelKey, l] + (selectedApp?.let { " · ${it.label}" } ?: "")
    val title = AppStrings["filter_count", l].replace("{label}", filterLabel)
        .replace("{n}", filteredRecords.size.toString()) +
        " · " + AppStrings["filter_count", l].replace("{label}", AppStrings["filter_active", l]).replace("{n}", activeCount.toString())
    cupertinoGroupedItems(filteredRecords, title, key = { it.id }) { _, record ->
        RequestRecordCell(
            record = record,
            timeText = timeFormat.format(Instant.ofEpochMilli(record.timestamp)),
            onClick = { onOpenRecord(record) },
        )
    }
}

/** A byte count as the lists show it ("0 B", "512 B", "4.5 MB"). */
fun trafficString(bytes: Long): String = formatPackedTraffic(bytes, false)
