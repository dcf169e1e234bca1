/*
 * Builds the DNS records screen in Compose: a navigation bar, a diagnostics card for looking up a
 * domain and flushing caches, a search field and a lazy list of resolved records, plus a detail
 * sheet and a clear-all confirmation sheet. DnsScreen owns all screen state. It collects records
 * from DnsRepository and the VPN status from WelbebexVpnService, and passes plain values and
 * callbacks down to stateless children. Diagnostics actions launch coroutines in the composition
 * scope and flip running or flushing flags, which the card reads to grey out its buttons. While
 * the screen is composed, DNS debug monitoring in the service follows whether the VPN is running.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.github.welbebex.android.R
import com.github.welbebex.android.data.DnsRecord
import com.github.welbebex.android.data.DnsRepository
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.service.WelbebexVpnService
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.ui.components.CupertinoActionSheet
import com.github.welbebex.android.ui.components.CupertinoActionSheetItem
import com.github.welbebex.android.ui.components.CupertinoGroupedSection
import com.github.welbebex.android.ui.components.CupertinoModalBottomSheet
import com.github.welbebex.android.ui.components.CupertinoNavBar
import com.github.welbebex.android.ui.components.IosHapticHelper
import com.github.welbebex.android.ui.components.bounceOverscroll
import com.github.welbebex.android.ui.components.iosPressable
import com.github.welbebex.android.ui.components.rememberClipboardCopy
import com.github.welbebex.android.ui.components.rememberIosHaptic
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.LoonBg
import com.github.welbebex.android.ui.theme.LoonInfoText
import com.github.welbebex.android.ui.theme.LoonResponsiveContent
import com.github.welbebex.android.ui.theme.LoonSuccessText
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.LoonWarningText
import com.github.welbebex.android.ui.theme.MsBody
import com.github.welbebex.android.ui.theme.MsCallout
import com.github.welbebex.android.ui.theme.MsCaption
import com.github.welbebex.android.ui.theme.MsSubtitle
import com.github.welbebex.android.ui.theme.MsValue
import com.github.welbebex.android.ui.theme.RoundedCornerShape
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Minimum row height in dp for each record cell, so a row never collapses below it even when its
 * text is short.
 */
private const val ListMinHeightDp = 48
private const val ListHorizontalPaddingDp = 16
private const val ListVerticalPaddingDp = 11
private const val ListContentPaddingDp = 4
/**
 * Latency in milliseconds above which a record's latency is drawn in the warning colour. The test
 * is strictly greater, so 100 stays in the normal colour and 101 turns to warning.
 */
private const val LatencySlowThresholdMs = 100
private const val SheetMinHeightDp = 48
private const val SheetHorizontalPaddingDp = 14
private const val SheetVerticalPaddingDp = 12
/**
 * A general gap in dp. Besides the sheets, it also separates the nav bar actions, the diagnostics
 * rows and the columns inside a record cell.
 */
private const val SheetMetaGapDp = 8
private const val LabelBottomGapDp = 4
private const val FieldCornerRadiusDp = 10
/**
 * Compared case-insensitively with DnsRecord.ip to detect a record whose address is not known yet.
 * Such records show the localized resolving text instead of a latency or type.
 */
private const val PlaceholderText = "Resolving..."

// Scope used for switching DNS debug logging outside of the composition.
val dnsDebugToggleScope: CoroutineScope =
    CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))

/**
 * DNS records screen: navigation bar, diagnostics card, searchable record list,
 * record detail sheet and clear confirmation sheet.
 */
@Composable
fun DnsScreen(onOpenSettings: () -> Unit, onBack: () -> Unit) {
    // Current app language code. Every AppStrings lookup and the repository diagnostics calls
    // below receive it.
    val language = LocalAppLanguage.current
    val clipboardCopy = rememberClipboardCopy()
    val haptic = rememberIosHaptic()
    // Records and VPN state are collected with lifecycle awareness, so each new emission
    // recomposes the screen while it is visible.
    val records by DnsRepository.recordsFlow.collectAsStateWithLifecycle()
    val vpnState by WelbebexVpnService.vpnState.collectAsStateWithLifecycle()
    // Only the RUNNING status counts. Any other status disables the lookup and flush buttons in
    // the diagnostics card.
    val vpnRunning = vpnState.status == VpnState.Status.RUNNING
    // Called on every recomposition, but its DisposableEffect only relaunches when vpnRunning or
    // the context changes, so the service is told once per transition.
    DnsTemporaryDebugLogEffect(vpnRunning)
    val scope = rememberCoroutineScope()

    // The query uses rememberSaveable and survives activity recreation. The result and the two
    // busy flags use plain remember and reset to null and false after it.
    var diagnosticsQuery by rememberSaveable { mutableStateOf("") }
    var diagnosticsResult by remember { mutableStateOf<String?>(null) }
    var diagnosticsRunning by remember { mutableStateOf(false) }
    var diagnosticsFlushing by remember { mutableStateOf(false) }
    // Snapshot of the diagnostics state, rebuilt on each recomposition. The card reads query,
    // queryResult, isQuerying, isFlushing and isVpnRunning from it.
    val diagnosticsState = DnsDiagnosticsState(
        diagnosticsQuery,
        diagnosticsResult,
        diagnosticsRunning,
        diagnosticsFlushing,
        vpnRunning,
    )
    // The four lambdas handle query edits, lookup, DNS cache flush and fake-IP cache flush, and
    // they write back into the state variables above.
    val diagnosticsCallbacks = DnsDiagnosticsCallbacks(
        { value -> diagnosticsQuery = value },
        {
            // Whitespace is trimmed before the check, so a query of only spaces does nothing. The
            // card separately requires the VPN to be running.
            val domain = diagnosticsQuery.trim()
            if (domain.isNotEmpty() && !diagnosticsRunning) {
                // The flag is set before launching, so a second tap in the same frame sees true
                // and is ignored. At most one lookup is in flight.
                diagnosticsRunning = true
                scope.launch {
                    // The string the repository returns replaces any earlier result and stays
                    // visible until the next lookup completes.
                    diagnosticsResult = DnsRepository.diagnose(domain, language)
                    diagnosticsRunning = false
                }
            }
        },
        {
            // Both flush actions share diagnosticsFlushing. While either cache flush runs, the
            // other is rejected here and both buttons are greyed in the card.
            if (!diagnosticsFlushing) {
                diagnosticsFlushing = true
                scope.launch {
                    // Flush calls do not write diagnosticsResult. The busy flag is cleared once
                    // the call returns.
                    DnsRepository.flushDnsCache(language)
                    diagnosticsFlushing = false
                }
            }
        },
        {
            if (!diagnosticsFlushing) {
                diagnosticsFlushing = true
                scope.launch {
                    DnsRepository.flushFakeIpCache(language)
                    diagnosticsFlushing = false
                }
            }
        },
    )

    var searchQuery by rememberSaveable { mutableStateOf("") }
    var clearConfirmVisible by remember { mutableStateOf(false) }
    // Only the id is held, not the record, so the detail sheet always shows the matching entry
    // from the latest records list.
    var selectedId by remember { mutableStateOf<Long?>(null) }

    // Re-resolved whenever records or selectedId change. If the selected record disappears, for
    // example after a clear empties the list, firstOrNull yields null and the detail sheet is
    // removed, though selectedId stays set.
    val selectedRecord = remember(records, selectedId) {
        selectedId?.let { id -> records.firstOrNull { it.id == id } }
    }
    val configuration = LocalConfiguration.current
    // The first locale of the configuration drives the formatter. The HH:mm:ss pattern gives
    // 24-hour time whatever the locale.
    val locale = configuration.locales[0]
    // Rebuilt only when the locale changes. The system zone is read at that moment, so times
    // render in the zone that was current when the formatter was built.
    val timeFormatter = remember(locale) {
        DateTimeFormatter.ofPattern("HH:mm:ss", locale)
            .withZone(ZoneId.systemDefault())
    }
    // Filtering runs in memory over the full list on every change of records or query. A blank
    // query returns the list unchanged. Otherwise the trimmed query is matched case-insensitively
    // as a substring of domain or IP, so " 8.8 " becomes "8.8" and matches an IP of 8.8.4.4.
    val filteredRecords = remember(records, searchQuery) {
        if (searchQuery.isBlank()) {
            records
        } else {
            val q = searchQuery.trim()
            records.filter { record ->
                record.domain.contains(q, ignoreCase = true) ||
                    record.ip.contains(q, ignoreCase = true)
            }
        }
    }

    // Status bar, horizontal display cutout and keyboard insets are padded here. The bottom
    // navigation bar inset is instead added to the list's content padding, so rows scroll beneath
    // it.
    Column(
        Modifier
            .fillMaxSize()
            .background(LoonBg)
            .statusBarsPadding()
            .windowInsetsPadding(WindowInsets.displayCutout.only(WindowInsetsSides.Horizontal))
            .imePadding()
    ) {
        // The clear action is enabled whenever the unfiltered records list is non-empty, even if
        // the search hides every row.
        DnsScreenNavBar(
            language = language,
            hasRecords = records.isNotEmpty(),
            onBack = onBack,
            onOpenSettings = onOpenSettings,
            onClearClick = {
                haptic.light()
                clearConfirmVisible = true
            },
        )

        // weight(1f) gives the list all the height left under the nav bar.
        LoonResponsiveContent(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        ) {
            // The list receives the filtered records, and a tap stores only the record id after a
            // light haptic.
            DnsRecordsList(
                language = language,
                searchQuery = searchQuery,
                records = filteredRecords,
                timeFormatter = timeFormatter,
                diagnosticsState = diagnosticsState,
                diagnosticsCallbacks = diagnosticsCallbacks,
                onSearchQueryChange = { searchQuery = it },
                onRecordClick = { record ->
                    haptic.light()
                    selectedId = record.id
                },
            )
        }
    }

    // Each sheet is composed only while its state is set, and its onDismiss clears that state.
    if (selectedRecord != null) {
        DnsRecordDetailSheet(
            record = selectedRecord,
            language = language,
            timeFormatter = timeFormatter,
            onCopy = { text -> clipboardCopy(text) },
            onDismiss = { selectedId = null },
        )
    }
    if (clearConfirmVisible) {
        DnsClearConfirmSheet(
            language = language,
            haptic = haptic,
            onDismiss = { clearConfirmVisible = false },
        )
    }
}

/**
 * Navigation bar with back, a Settings action and a Clear all action. Settings plays a light
 * haptic itself. Clear forwards to onClearClick only when hasRecords is true; otherwise it is
 * drawn in the secondary colour and ignores taps. The caller's callback supplies Clear's haptic.
 */
@Composable
fun DnsScreenNavBar(
    language: String,
    hasRecords: Boolean,
    onBack: () -> Unit,
    onOpenSettings: () -> Unit,
    onClearClick: () -> Unit,
) {
    val haptic = rememberIosHaptic()
    // One shape is shared by clip and iosPressable, so the press highlight follows the rounded
    // corners of each action.
    val shape = RoundedCornerShape(10.dp)
    CupertinoNavBar(
        title = AppStrings.get("dns_screen_title", language),
        showBack = true,
        onBack = onBack,
        actions = {
            Text(
                text = AppStrings.get("settings", language),
                style = MsBody,
                color = IosBlue,
                modifier = Modifier
                    .clip(shape)
                    .iosPressable(shape = shape, onClick = {
                        haptic.light()
                        onOpenSettings()
                    })
                    .padding(horizontal = 8.dp, vertical = 4.dp),
            )
            Spacer(Modifier.width(SheetMetaGapDp.dp))
            Text(
                text = AppStrings.get("dns_clear_all", language),
                style = MsBody,
                color = if (hasRecords) IosBlue else LoonTextSecondary,
                modifier = Modifier
                    .clip(shape)
                    .iosPressable(shape = shape, onClick = {
                        if (hasRecords) onClearClick()
                    })
                    .padding(horizontal = 8.dp, vertical = 4.dp),
            )
        },
    )
}

/**
 * A single LazyColumn holds the diagnostics card, the search field, and then either an empty
 * message or one cell per record, so they all scroll together.
 */
@Composable
fun DnsRecordsList(
    language: String,
    searchQuery: String,
    records: List<DnsRecord>,
    timeFormatter: DateTimeFormatter,
    diagnosticsState: DnsDiagnosticsState,
    diagnosticsCallbacks: DnsDiagnosticsCallbacks,
    onSearchQueryChange: (String) -> Unit,
    onRecordClick: (DnsRecord) -> Unit,
) {
    // Bottom navigation bar height, added to the bottom content padding so the last row can scroll
    // clear of the system bar.
    val bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .bounceOverscroll(),
        contentPadding = PaddingValues(
            top = ListContentPaddingDp.dp,
            bottom = 28.dp + bottomInset,
        ),
    ) {
        // Fixed string keys keep the diagnostics and search items stable. Record keys are Long
        // ids, so they cannot collide with these strings.
        item(key = "diagnostics") {
            DnsDiagnosticsCard(
                language = language,
                state = diagnosticsState,
                callbacks = diagnosticsCallbacks,
            )
        }
        item(key = "search") {
            // The search field has no placeholder or decoration. It passes the raw query upward,
            // and trimming happens in DnsScreen's filter.
            BasicTextField(
                value = searchQuery,
                onValueChange = onSearchQueryChange,
                singleLine = true,
                textStyle = MsBody.copy(color = LoonTextPrimary),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = ListHorizontalPaddingDp.dp, vertical = ListVerticalPaddingDp.dp),
            )
        }
        // The empty message shows both when there are no records at all and when the search
        // matches none.
        if (records.isEmpty()) {
            item(key = "empty") {
                Text(
                    text = AppStrings.get("dns_empty", language),
                    style = MsCallout,
                    color = LoonTextSecondary,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = ListHorizontalPaddingDp.dp, vertical = ListVerticalPaddingDp.dp),
                )
            }
        } else {
            // Keys are record ids, and LazyColumn rejects duplicate keys, so ids must be unique
            // within the list. Timestamps are read as epoch milliseconds and formatted for each
            // row on composition.
            items(records, key = { it.id }) { record ->
                DnsRecordCell(
                    record = record,
                    time = timeFormatter.format(Instant.ofEpochMilli(record.timestamp)),
                    onClick = { onRecordClick(record) },
                )
            }
        }
    }
}

/**
 * Diagnostics card with a query field, three text buttons and the latest result. It holds no
 * state: enabling is computed from DnsDiagnosticsState, and taps go to DnsDiagnosticsCallbacks.
 */
@Composable
fun DnsDiagnosticsCard(
    language: String,
    state: DnsDiagnosticsState,
    callbacks: DnsDiagnosticsCallbacks,
) {
    CupertinoGroupedSection {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = ListHorizontalPaddingDp.dp, vertical = ListVerticalPaddingDp.dp),
        ) {
            BasicTextField(
                value = state.queryDomain,
                onValueChange = callbacks.onQueryDomainChange,
                singleLine = true,
                textStyle = MsBody.copy(color = LoonTextPrimary),
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(SheetMetaGapDp.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Lookup needs a running VPN and no lookup in flight. An empty query is rejected
                // later inside onRunQuery, so with nothing typed the button is drawn enabled but a
                // tap does nothing.
                val lookupEnabled = state.isVpnRunning && !state.isQuerying
                Text(
                    text = AppStrings.get("dns_diagnostics_lookup", language),
                    style = MsCallout.copy(fontWeight = FontWeight.SemiBold),
                    color = if (lookupEnabled) IosBlue else LoonTextSecondary,
                    modifier = Modifier.iosPressable(onClick = {
                        if (lookupEnabled) callbacks.onRunQuery()
                    }),
                )
                // Both flush buttons use this one flag, matching the shared busy flag in
                // DnsScreen.
                val flushEnabled = state.isVpnRunning && !state.isFlushing
                Text(
                    text = AppStrings.get("dns_flush_cache", language),
                    style = MsCallout.copy(fontWeight = FontWeight.SemiBold),
                    color = if (flushEnabled) IosBlue else LoonTextSecondary,
                    modifier = Modifier.iosPressable(onClick = {
                        if (flushEnabled) callbacks.onFlushDnsCache()
                    }),
                )
                Text(
                    text = AppStrings.get("dns_flush_fake_ip", language),
                    style = MsCallout.copy(fontWeight = FontWeight.SemiBold),
                    color = if (flushEnabled) IosBlue else LoonTextSecondary,
                    modifier = Modifier.iosPressable(onClick = {
                        if (flushEnabled) callbacks.onFlushFakeIpCache()
                    }),
                )
            }
            // The result text appears only once a lookup has returned a string. Null means no
            // lookup has finished since the state was created.
            state.queryResult?.let { result ->
                Spacer(Modifier.height(SheetMetaGapDp.dp))
                Text(
                    text = result,
                    style = MsCaption,
                    color = LoonTextSecondary,
                )
            }
        }
    }
}

/**
 * Destructive confirmation before clearing every record held by DnsRepository. The item's onClick
 * lambda is remembered per haptic and language, so the same instance is passed while those stay
 * equal.
 */
@Composable
fun DnsClearConfirmSheet(
    language: String,
    haptic: IosHapticHelper,
    onDismiss: () -> Unit,
) {
    CupertinoActionSheet(
        onDismiss = onDismiss,
        title = AppStrings.get("dns_clear_confirm_title", language),
        message = AppStrings.get("dns_clear_cache_confirm", language),
        items = listOf(
            CupertinoActionSheetItem(
                text = AppStrings.get("dns_clear_all", language),
                onClick = remember(haptic, language) {
                    {
                        // A medium haptic marks the destructive action. DnsRepository.clear is
                        // called directly here, not inside a coroutine.
                        haptic.medium()
                        DnsRepository.clear()
                    }
                },
                isDestructive = true,
            ),
        ),
        cancelLabel = AppStrings.get("cancel", language),
    )
}

/**
 * Tells WelbebexVpnService to switch DNS debug monitoring to match enabled. The call runs in
 * dnsDebugToggleScope rather than a composition scope, so leaving the screen does not cancel a
 * pending switch. A new launch happens each time enabled or the context changes, and onDispose
 * switches monitoring off if this effect had switched it on.
 */
@Composable
fun DnsTemporaryDebugLogEffect(enabled: Boolean) {
    val context = LocalContext.current
    DisposableEffect(enabled, context) {
        // The application context is captured, so the coroutine, which may outlive the screen,
        // holds no Activity reference.
        val applicationContext = context.applicationContext
        dnsDebugToggleScope.launch {
            WelbebexVpnService.setDnsDebugMonitor(applicationContext, enabled)
        }
        onDispose {
            if (enabled) {
                dnsDebugToggleScope.launch {
                    WelbebexVpnService.setDnsDebugMonitor(applicationContext, false)
                }
            }
        }
    }
}

/**
 * One record row. The top line shows the domain with a latency or status badge; the second shows
 * the IP, an optional Fake-IP tag and the time. The whole cell is pressable and calls onClick.
 */
@Composable
fun DnsRecordCell(
    record: DnsRecord,
    time: String,
    onClick: () -> Unit,
) {
    val language = LocalAppLanguage.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = ListMinHeightDp.dp)
            .iosPressable(onClick = onClick)
            .padding(horizontal = ListHorizontalPaddingDp.dp, vertical = ListVerticalPaddingDp.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f, fill = false) lets a long domain shrink and ellipsize on one line so the
            // badge keeps its width, without stretching a short domain.
            Text(
                text = record.domain,
                style = MsBody.copy(fontWeight = FontWeight.SemiBold),
                color = LoonTextPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                modifier = Modifier.weight(1f, fill = false),
            )
            Spacer(Modifier.width(SheetMetaGapDp.dp))
            DnsRecordLatencyBadge(record = record, language = language)
        }

        Spacer(Modifier.height(LabelBottomGapDp.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The IP group uses the same weighted rule, so the time text on the right is never
            // pushed off the row.
            Row(
                modifier = Modifier.weight(1f, fill = false),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val ip = record.ip
                val ipColor = LoonTextSecondary
                Text(
                    text = ip,
                    style = MsCallout,
                    color = ipColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                )
                // The Fake-IP tag is a fixed literal, not an AppStrings lookup.
                if (record.isFakeIp) {
                    val fakeIpColor = LoonInfoText
                    Text(
                        text = " · Fake-IP",
                        style = MsSubtitle.copy(fontWeight = FontWeight.Medium),
                        color = fakeIpColor,
                    )
                }
            }
            Spacer(Modifier.width(SheetMetaGapDp.dp))
            Text(
                text = time,
                style = MsSubtitle,
                color = LoonTextSecondary,
            )
        }
    }
}

/**
 * Bottom sheet with copyable domain and IP fields and a metadata grid. Each copy tap plays a light
 * haptic and passes the raw value to onCopy.
 */
@Composable
fun DnsRecordDetailSheet(
    record: DnsRecord,
    language: String,
    timeFormatter: DateTimeFormatter,
    onCopy: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val timestamp = record.timestamp
    val haptic = rememberIosHaptic()
    // Formatted once per timestamp and formatter rather than on every recomposition of the sheet.
    val formattedTime = remember(timestamp, timeFormatter) {
        timeFormatter.format(Instant.ofEpochMilli(timestamp))
    }

    CupertinoModalBottomSheet(
        onDismiss = onDismiss,
        title = AppStrings.get("dns_detail_title", language),
    ) {
        CupertinoGroupedSection {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Each field card is wrapped in its own Column because the card emits its label,
                // spacer and row directly. Without the wrapper, the outer spacedBy(12.dp) would
                // put 12 dp between a label and its field.
                Column {
                    val domainLabel = AppStrings.get("proxies_domain_label", language)
                    DnsCopyableFieldCard(
                        label = domainLabel,
                        value = record.domain,
                        copyAction = AppStrings.get("dns_action_copy", language),
                        emphasized = true,
                        onCopy = {
                            haptic.light()
                            onCopy(record.domain)
                        },
                    )
                }
                Column {
                    val ipLabel = AppStrings.get("dns_ip_label", language)
                    DnsCopyableFieldCard(
                        label = ipLabel,
                        value = record.ip,
                        copyAction = AppStrings.get("dns_action_copy", language),
                        emphasized = false,
                        onCopy = {
                            haptic.light()
                            onCopy(record.ip)
                        },
                    )
                }
                DnsDetailMetadataGrid(
                    record = record,
                    formattedTime = formattedTime,
                    language = language,
                )
            }
        }
    }
}

/**
 * Chooses one badge by precedence: pending placeholder first, then cache hit, then a positive
 * latency, and finally the record type. A cache hit with latencyMs 40 shows the cache badge, not
 * the latency. A latency of 0 or below falls through to the type.
 */
@Composable
fun DnsRecordLatencyBadge(
    record: DnsRecord,
    language: String,
) {
    val isResolving = record.ip.equals(PlaceholderText, ignoreCase = true)
    val latency = record.latencyMs
    when {
        isResolving -> {
            Text(
                text = AppStrings.get("dns_resolving", language),
                style = MsSubtitle,
                color = LoonTextSecondary,
            )
        }

        record.isCacheHit -> {
            val cacheHit = AppStrings.get("dns_cache_badge", language)
            Text(
                text = cacheHit,
                style = MsSubtitle.copy(fontWeight = FontWeight.Medium),
                color = LoonSuccessText,
            )
        }

        latency > 0 -> {
            val latencyFormat = AppStrings.get("proxies_latency_ms_compact", language)
            // The {ms} token in the localized template is replaced by the number. With latency 150
            // the value exceeds the threshold and uses the warning colour.
            val text = latencyFormat.replace("{ms}", latency.toString())
            val color = if (latency > LatencySlowThresholdMs) LoonWarningText else LoonTextSecondary
            Text(
                text = text,
                style = MsSubtitle,
                color = color,
            )
        }

        else -> {
            // Fallback when there is no positive latency: the raw type string in the secondary
            // colour.
            val type = record.type
            val typeColor = LoonTextSecondary
            Text(
                text = type,
                style = MsSubtitle,
                color = typeColor,
            )
        }
    }
}

/**
 * Four labelled columns: mode, type, latency and time. Latency text and colour follow the same
 * precedence as the badge, with "--" when nothing applies.
 */
@Composable
fun DnsDetailMetadataGrid(
    record: DnsRecord,
    formattedTime: String,
    language: String,
) {
    val isResolving = record.ip.equals(PlaceholderText, ignoreCase = true)
    val isFakeIp = record.isFakeIp
    val latency = record.latencyMs
    val isCacheHit = record.isCacheHit
    val latencyParams = when {
        isResolving -> AppStrings.get("dns_resolving", language) to LoonTextSecondary
        // If the cache badge string is blank in this language, the cache-hit string is used
        // instead.
        isCacheHit -> (AppStrings.get("dns_cache_badge", language)
            .ifBlank { AppStrings.get("dns_cache_hit", language) }) to LoonSuccessText
        latency > 0 -> AppStrings.get("proxies_latency_ms_compact", language)
            .replace("{ms}", latency.toString()) to LoonTextPrimary
        else -> "--" to LoonTextSecondary
    }
    val (latencyText, latencyColor) = latencyParams
    // On a cache hit the shown text is always dns_cache_hit, while the colour still comes from
    // latencyParams. A record that is both pending and a cache hit therefore shows the cache-hit
    // text in the secondary colour, because isResolving wins in latencyParams.
    val latencyValueText = if (isCacheHit) AppStrings.get("dns_cache_hit", language) else latencyText
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Column(horizontalAlignment = Alignment.Start) {
            val modeLabel = AppStrings.get("dns_mode_label", language)
            val labelColor = LoonTextSecondary
            Text(
                text = modeLabel,
                style = MsCaption,
                color = labelColor,
            )
            // Fake-IP is a fixed literal in the info colour, while the real-IP label is localized.
            val modeValue = if (isFakeIp) "Fake-IP" else AppStrings.get("dns_real_ip", language)
            val modeColor = if (isFakeIp) LoonInfoText else LoonTextPrimary
            Text(
                text = modeValue,
                style = MsCallout.copy(fontWeight = FontWeight.SemiBold),
                color = modeColor,
            )
        }
        Column(horizontalAlignment = Alignment.Start) {
            val typeLabel = AppStrings.get("dns_type_label", language)
            val labelColor = LoonTextSecondary
            Text(
                text = typeLabel,
                style = MsCaption,
                color = labelColor,
            )
            Text(
                text = record.type,
                style = MsCallout.copy(fontWeight = FontWeight.SemiBold),
                color = LoonTextPrimary,
            )
        }
        Column(horizontalAlignment = Alignment.Start) {
            val latencyLabel = AppStrings.get("dns_latency_label", language)
            val labelColor = LoonTextSecondary
            Text(
                text = latencyLabel,
                style = MsCaption,
                color = labelColor,
            )
            Text(
                text = latencyValueText,
                style = MsCallout.copy(fontWeight = FontWeight.SemiBold),
                color = latencyColor,
            )
        }
        Column(horizontalAlignment = Alignment.Start) {
            val timeLabel = AppStrings.get("dns_time_label", language)
            val labelColor = LoonTextSecondary
            Text(
                text = timeLabel,
                style = MsCaption,
                color = labelColor,
            )
            Text(
                text = formattedTime,
                style = MsCallout,
                color = LoonTextSecondary,
            )
        }
    }
}

/**
 * Label followed by a pressable value field with a copy icon.
 * Emits into the caller's layout.
 */
@Composable
fun DnsCopyableFieldCard(
    label: String,
    value: String,
    copyAction: String,
    emphasized: Boolean,
    onCopy: () -> Unit,
) {
    // One shape drives clip, background and press highlight, so all three share the rounded
    // corners.
    val shape = RoundedCornerShape(FieldCornerRadiusDp.dp)
    val labelColor = LoonTextSecondary
    Text(
        text = label,
        style = MsSubtitle.copy(fontWeight = FontWeight.Medium),
        color = labelColor,
    )
    Spacer(Modifier.height(LabelBottomGapDp.dp))
    // The whole row is the tap target for onCopy. The icon has no click handler of its own and
    // only carries the content description.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = SheetMinHeightDp.dp)
            .clip(shape)
            .background(LoonBg)
            .iosPressable(shape = shape, onClick = onCopy)
            .padding(horizontal = SheetHorizontalPaddingDp.dp, vertical = SheetVerticalPaddingDp.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val textStyle = MsValue.copy(
            fontWeight = if (emphasized) FontWeight.SemiBold else FontWeight.Medium,
        )
        val textColor = LoonTextPrimary
        // fill = true makes the value take all the width left of the icon, which pins the icon to
        // the end. Long values wrap, since no maxLines is set.
        Text(
            text = value,
            style = textStyle,
            color = textColor,
            modifier = Modifier.weight(1f, fill = true),
        )
        Spacer(Modifier.width(SheetMetaGapDp.dp))
        val iconPainter = painterResource(R.drawable.ic_ms_content_copy)
        Icon(
            painter = iconPainter,
            contentDescription = copyAction,
            modifier = Modifier.size(16.dp),
            tint = IosBlue,
        )
    }
}
