/*
 * Builds the composable bodies of several screens' sheets and navigation-bar actions, plus one
 * plain callback that fills in and opens a script editor, all behind a single three-argument
 * function whose behavior is chosen by a one-byte classId. Each public constructor fixes a classId
 * and stores its five arguments into captured0 through captured4, often in an order that differs
 * from its parameter list. invoke casts them back per branch, so a constructor's storing order and
 * its branch's casts must always change together. For ids 0–7 the three arguments are a layout
 * scope, a Composer and change flags, handed to composeIn; for any other id they are a
 * ScriptItem?, a name and a URL, and only state is written.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.`ModalBottomSheetKt$$ExternalSyntheticLambda1`
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.`GapComposer$$ExternalSyntheticLambda0`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.data.DnsRecord
import com.github.welbebex.android.data.WelbebexApi
import com.github.welbebex.android.data.RequestRecord
import com.github.welbebex.android.data.ScriptItem
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoDivider
import com.github.welbebex.android.ui.components.CupertinoIndentedDivider
import com.github.welbebex.android.ui.components.CupertinoSingleSelectOption
import com.github.welbebex.android.ui.components.CupertinoTextField
import com.github.welbebex.android.ui.components.IosHapticHelper
import com.github.welbebex.android.ui.components.SingleSelectOptionRow
import com.github.welbebex.android.ui.components.iosPressable
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.IosContinuousCornerShape
import com.github.welbebex.android.ui.theme.LoonBg
import com.github.welbebex.android.ui.theme.LoonInfoText
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.button
import com.github.welbebex.android.ui.theme.callout
import com.github.welbebex.android.ui.theme.calloutLarge
import com.github.welbebex.android.ui.theme.subtitleStrong
import java.time.format.DateTimeFormatter

// Content blocks of several screens' sheets and bars, plus the callback that opens the script editor; classId picks one.
@Suppress("UNCHECKED_CAST")
class DnsScreenLambda private constructor(
    private val classId: Byte,
    private val captured0: Any?,
    private val captured1: Any?,
    private val captured2: Any?,
    private val captured3: Any?,
    private val captured4: Any?,
) : Function3<Any?, Any?, Any?, Unit> {

    /**
     * Builds the script-editor opener with classId 8. nameState is stored last, in captured4,
     * after the other four states, to match the casts in the else branch of invoke.
     */
    constructor(
        editingIdState: MutableState<String?>,
        nameState: MutableState<String>,
        urlState: MutableState<String>,
        menuVisibleState: MutableState<Boolean>,
        editorVisibleState: MutableState<Boolean>,
    ) : this(8, editingIdState, urlState, menuVisibleState, editorVisibleState, nameState)

    /**
     * Captured values are untyped, so a classId paired with the wrong constructor's storing order
     * only fails at the first mismatched cast, as a ClassCastException. Id 8 has no branch of its
     * own and is handled by else, as is every id outside 0–7.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (classId.toInt()) {
            // Body of a DNS record detail sheet: copyable domain and IP cards, an optional server
            // row and the metadata grid, in one column that scrolls vertically with 20.dp side
            // padding.
            0 -> composeIn<ColumnScope>(p1, p2, p3) {
                val lang = captured0 as String
                val record = captured1 as DnsRecord
                val iosHapticHelper0 = captured2 as IosHapticHelper
                val onCopy = captured3 as (String) -> Unit
                val metadataLabel = captured4 as String
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 8.dp),
                ) {
                    Spacer(Modifier.height(6.dp))
                    // The remember keys cover every input of the copy callback, so a new record,
                    // language, helper or onCopy rebuilds it. The trailing byte is the only
                    // difference from the IP callback below.
                    val onCopyDomain = remember(iosHapticHelper0, onCopy, record, lang) {
                        DnsScreenCopyLambda(iosHapticHelper0, onCopy, record, lang, 0.toByte()) as () -> Unit
                    }
                    DnsCopyableFieldCard(
                        AppStrings.get("dns_field_domain", lang),
                        record.domain,
                        AppStrings.get("dns_copy_domain_desc", lang),
                        true,
                        onCopyDomain,
                    )
                    Spacer(Modifier.height(12.dp))
                    val onCopyIp = remember(iosHapticHelper0, onCopy, record, lang) {
                        DnsScreenCopyLambda(iosHapticHelper0, onCopy, record, lang, 1.toByte()) as () -> Unit
                    }
                    DnsCopyableFieldCard(
                        AppStrings.get("dns_result_ip", lang),
                        record.ip,
                        AppStrings.get("dns_copy_ip_desc", lang),
                        false,
                        onCopyIp,
                    )
                    // server is read into a local so the null-or-blank check can smart-cast it. A
                    // null, empty or whitespace-only server hides the label, both spacers and the
                    // row, and the grid then follows the IP card after 16.dp.
                    val server = record.server
                    if (!server.isNullOrBlank()) {
                        Spacer(Modifier.height(10.dp))
                        Text(
                            AppStrings.get("dns_server_label", lang),
                            color = LoonTextSecondary,
                            style = subtitleStrong(),
                        )
                        Spacer(Modifier.height(4.dp))
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp))
                                .background(LoonBg, RectangleShape)
                                .padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                server,
                                color = LoonTextPrimary,
                                style = calloutLarge(),
                            )
                        }
                    }
                    // metadataLabel is the fifth constructor argument and is passed through
                    // unchanged to the grid.
                    Spacer(Modifier.height(16.dp))
                    DnsDetailMetadataGrid(record, metadataLabel, lang)
                }
            }
            // Option list of a single-select sheet. It grows to at most 420.dp and scrolls beyond
            // that, and selectableGroup marks the rows as one selection set.
            1 -> composeIn<ColumnScope>(p1, p2, p3) {
                val options = captured0 as List<CupertinoSingleSelectOption<*>>
                val onDismiss = captured1 as () -> Unit
                val haptic = captured2 as IosHapticHelper
                val currentOnSelect = captured3 as (Nothing) -> Unit
                val selected = captured4
                Column(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(max = 420.dp)
                        .verticalScroll(rememberScrollState())
                        .selectableGroup(),
                ) {
                    // The remember call runs once per position, but its keys include option0, so
                    // when the list shifts, a position's callback is rebuilt rather than reused
                    // for a different option.
                    options.forEachIndexed { index, option0 ->
                        val onSelectOption = remember(haptic, currentOnSelect, option0, onDismiss) {
                            `ModalBottomSheetKt$$ExternalSyntheticLambda1`(
                                haptic,
                                currentOnSelect,
                                option0,
                                onDismiss,
                                8.toByte(),
                            ) as () -> Unit
                        }
                        // A row is marked selected when its value equals selected by ==. If no
                        // value matches, for example when selected is null, no row is marked.
                        SingleSelectOptionRow(option0, option0.value == selected, onSelectOption)
                        // Dividers go only between rows: for 3 options, indices 0 and 1 each get
                        // one and index 2 gets none. An empty list draws nothing.
                        if (index < options.size - 1) {
                            CupertinoDivider()
                        }
                    }
                }
            }
            // One section of core providers, styled by a CoreProviderSectionConfig that supplies
            // the icon and its background for every row.
            2 -> composeIn<ColumnScope>(p1, p2, p3) {
                val lang = captured0 as String
                val appearance = captured1 as CoreProviderSectionConfig
                val refreshingNames = captured2 as List<String>
                val coreScreenLambda = captured3 as (WelbebexApi.ApiProvider, CoreProviderSectionConfig) -> Unit
                val providers = captured4 as List<WelbebexApi.ApiProvider>
                // An empty provider list shows a single info row with an empty value instead of
                // any provider rows.
                if (providers.isEmpty()) {
                    InfoRow(AppStrings.get("core_provider_empty", lang), "")
                } else {
                    providers.forEachIndexed { idx, provider ->
                        if (idx > 0) {
                            CupertinoIndentedDivider()
                        }
                        // Each row's refresh callback wraps the shared onRefresh together with
                        // this provider and the config, and is rebuilt when any of the three
                        // changes.
                        val onRefresh = remember(coreScreenLambda, provider, appearance) {
                            `GapComposer$$ExternalSyntheticLambda0`(
                                coreScreenLambda,
                                provider,
                                appearance,
                                16.toByte(),
                            ) as () -> Unit
                        }
                        // A row shows as refreshing while its provider name is present in
                        // refreshingNames. This is a linear scan per row and a match by name only.
                        ProviderRow(
                            appearance.iconRes,
                            appearance.iconBg,
                            provider,
                            refreshingNames.contains(provider.name),
                            onRefresh,
                        )
                    }
                }
            }
            // Navigation-bar actions of the logs screen.
            3 -> composeIn<RowScope>(p1, p2, p3) {
                val lang = captured0 as String
                val logsState = captured1 as MutableState<out List<*>>
                val overflowIosHaptic = captured2 as IosHapticHelper
                val uiState = captured3 as LogsScreenUiState
                val logFilterState = captured4 as MutableState<LogFilter>
                // Both states are read during composition, so a change of filter, or the log list
                // becoming empty or non-empty, recomposes these actions.
                val logFilter = logFilterState.value
                val hasLogs = logsState.value.isNotEmpty()
                // Both callbacks are keyed only on overflowIosHaptic, so they keep the uiState
                // from the composition that created them until the helper instance changes. The
                // bytes 0 and 1 are their only difference.
                val onPrimaryAction = remember(overflowIosHaptic) {
                    LogsScreenActionLambda(overflowIosHaptic, uiState, 0.toByte()) as () -> Unit
                }
                val onSecondaryAction = remember(overflowIosHaptic) {
                    LogsScreenActionLambda(overflowIosHaptic, uiState, 1.toByte()) as () -> Unit
                }
                LogsNavActions(lang, logFilter, hasLogs, onPrimaryAction, onSecondaryAction)
            }
            // Name and URL fields shared by an editor sheet. They are stateless: they show the
            // strings passed in and report every edit through the two callbacks.
            4 -> composeIn<ColumnScope>(p1, p2, p3) {
                val name = captured0 as String
                // Through the shared constructor, url arrives as secondaryValue and onUrlChange as
                // tertiaryValue, while name and onNameChange are its text and onTextChange.
                val url = captured1 as String
                val onUrlChange = captured2 as (String) -> Unit
                val onNameChange = captured3 as (String) -> Unit
                val lang = captured4 as String
                Spacer(Modifier.height(14.dp))
                CupertinoTextField(
                    value = name,
                    onValueChange = onNameChange,
                    label = AppStrings.get("field_name", lang),
                    singleLine = true,
                )
                Spacer(Modifier.height(10.dp))
                CupertinoTextField(
                    value = url,
                    onValueChange = onUrlChange,
                    label = AppStrings.get("field_url", lang),
                    singleLine = true,
                )
            }
            // Request detail sheet. It only forwards its captures to RequestDetailBody, whose
            // parameter order differs from the storing order used by the constructor.
            5 -> composeIn<ColumnScope>(p1, p2, p3) {
                val lang = captured0 as String
                val formatter = captured1 as DateTimeFormatter
                val onClose = captured2 as () -> Unit
                val onCopy = captured3 as (String) -> Unit
                val record = captured4 as RequestRecord
                RequestDetailBody(record, lang, formatter, onCopy, onClose)
            }
            // Two buttons for the rules navigation bar: a filter button and a test button. Each
            // has at least a 48.dp touch target.
            6 -> composeIn<RowScope>(p1, p2, p3) {
                val lang = captured0 as String
                val onFilterClick = captured1 as () -> Unit
                val onTestClick = captured2 as () -> Unit
                val currentFilter = captured3 as RuleFilter
                val shape = captured4 as IosContinuousCornerShape
                // clip comes before iosPressable, so the pressed feedback stays inside the shape,
                // and the padding inside it widens only the content area.
                Box(
                    modifier = Modifier
                        .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                        .clip(shape)
                        .iosPressable(shape = shape, onClick = onFilterClick)
                        .padding(horizontal = 6.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_ms_filter_list),
                            contentDescription = AppStrings.get("rules_filter_desc", lang),
                            modifier = Modifier.size(20.dp),
                            tint = if (currentFilter == RuleFilter.ALL) {
                                LoonTextSecondary
                            } else {
                                IosBlue
                            },
                        )
                        // The filter's label text appears only for a non-ALL filter, so the button
                        // is icon-only in the default state.
                        if (currentFilter != RuleFilter.ALL) {
                            Text(
                                text = AppStrings.get(currentFilter.labelKey, lang),
                                color = LoonInfoText,
                                style = calloutLarge().copy(fontWeight = FontWeight.SemiBold),
                            )
                        }
                    }
                }
                Box(
                    modifier = Modifier
                        .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                        .clip(shape)
                        .iosPressable(shape = shape, onClick = onTestClick)
                        .padding(horizontal = 8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = AppStrings.get("rules_test", lang), color = LoonInfoText, style = button())
                }
            }
            // Rule tester body. Through the shared constructor, store is the text, matchResult is
            // secondaryValue, queryState is tertiaryValue and onQueryRef is onTextChange.
            7 -> composeIn<ColumnScope>(p1, p2, p3) {
                val store = captured0 as String
                val matchResult = captured1 as RuleMatchResult?
                val queryState = captured2 as MutableState<String>
                val onQueryRef = captured3 as (String) -> Unit
                val lang = captured4 as String
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp)
                        .padding(top = 6.dp, bottom = 12.dp),
                ) {
                    // The field shows store, but the check below reads queryState.value. Results
                    // therefore depend on the state's value, not on the displayed text.
                    CupertinoTextField(
                        value = store,
                        onValueChange = onQueryRef,
                        label = AppStrings.get("rules_test_hint", lang),
                        singleLine = true,
                    )
                    // With an empty query nothing appears under the field. With a non-empty query,
                    // a null matchResult shows the no-match text and any other value shows the
                    // match card.
                    if (queryState.value.isNotEmpty()) {
                        Spacer(Modifier.height(16.dp))
                        if (matchResult == null) {
                            Text(
                                text = AppStrings.get("rules_test_no_match", lang),
                                color = LoonTextSecondary,
                                style = callout(),
                            )
                        } else {
                            RuleTesterMatchCard(matchResult, lang)
                        }
                    }
                }
            }
            else -> {
                // Script editor opener. It composes nothing and only writes the five states
                // captured by the classId-8 constructor.
                val editingIdState = captured0 as MutableState<String?>
                val urlState = captured1 as MutableState<String>
                val menuVisibleState = captured2 as MutableState<Boolean>
                val editorVisibleState = captured3 as MutableState<Boolean>
                val nameState = captured4 as MutableState<String>
                // A null item clears editingIdState, which leaves the editor with no id to edit,
                // while a non-null item records its id.
                val item = p1 as ScriptItem?
                editingIdState.value = item?.id
                // The name and URL come from p2 and p3, not from the item, so the caller decides
                // whether the fields start prefilled or empty.
                nameState.value = p2 as String
                urlState.value = p3 as String
                // The menu is hidden before the editor is made visible, so this order of writes
                // must be kept if the opener is changed.
                menuVisibleState.value = false
                editorVisibleState.value = true
            }
        }
    }

    /**
     * Request detail, classId 5. It is stored as lang, formatter, onClose, onCopy, record, which
     * differs from the parameter order.
     */
    constructor(
        record: RequestRecord,
        lang: String,
        formatter: DateTimeFormatter,
        onCopy: (String) -> Unit,
        onClose: () -> Unit,
    ) : this(5, lang, formatter, onClose, onCopy, record)

    /**
     * Rules navigation buttons, classId 6. lang is stored first and shape last, matching the casts
     * in branch 6.
     */
    constructor(
        shape: IosContinuousCornerShape,
        onFilterClick: () -> Unit,
        onTestClick: () -> Unit,
        lang: String,
        filter: RuleFilter,
    ) : this(6, lang, onFilterClick, onTestClick, filter, shape)

    /**
     * DNS detail sheet, classId 0. The arguments are stored in the order they are given.
     */
    constructor(
        lang: String,
        record: DnsRecord,
        helper: IosHapticHelper,
        onCopy: (String) -> Unit,
        metadataLabel: String,
    ) : this(0, lang, record, helper, onCopy, metadataLabel)

    /**
     * Logs navigation actions, classId 3. It is stored as lang, logsState, helper, uiState,
     * logFilterState.
     */
    constructor(
        lang: String,
        helper: IosHapticHelper,
        logFilterState: MutableState<LogFilter>,
        logsState: MutableState<out List<*>>,
        uiState: LogsScreenUiState,
    ) : this(3, lang, logsState, helper, uiState, logFilterState)

    // Shared by the name/URL fields (4) and the rule tester (7); the two trailing values depend on classId.
    constructor(
        text: String,
        onTextChange: (String) -> Unit,
        lang: String,
        secondaryValue: Any?,
        tertiaryValue: Any?,
        classId: Byte,
    ) : this(classId, text, secondaryValue, tertiaryValue, onTextChange, lang)

    /**
     * Single-select list, classId 1. onDismiss is stored second and the selected value last.
     */
    constructor(
        options: List<CupertinoSingleSelectOption<*>>,
        selected: Any?,
        helper: IosHapticHelper,
        onSelect: (Nothing) -> Unit,
        onDismiss: () -> Unit,
    ) : this(1, options, onDismiss, helper, onSelect, selected)

    /**
     * Provider section, classId 2. providers are stored last, after lang, config, refreshingNames
     * and onRefresh.
     */
    constructor(
        providers: List<WelbebexApi.ApiProvider>,
        lang: String,
        config: CoreProviderSectionConfig,
        refreshingNames: List<String>,
        onRefresh: (WelbebexApi.ApiProvider, CoreProviderSectionConfig) -> Unit,
    ) : this(2, lang, config, refreshingNames, onRefresh, providers)

    // Runs a composable block with the scope, composer and change flags handed to invoke.
    private fun <S> composeIn(scope: Any?, composer: Any?, changed: Any?, block: @Composable S.() -> Unit) {
        (block as Function3<S, Composer, Int, Unit>).invoke(scope as S, composer as Composer, changed as Int)
    }
}
