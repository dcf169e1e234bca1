/*
 * Builds one shared three-argument function whose body is picked by the `kind` byte set at
 * construction; the three captured values are the inputs for that body. Every kind except 0 treats
 * the second argument as a Jetpack Compose `GapComposer` and the third as a change-flags integer,
 * and emits UI into that composer: a search bar, a history row, a selectable list, a protocol
 * filter, an app filter row, proxy display settings, an update dialog body, or a text-field
 * decoration with a placeholder. Kind 0 ignores all three arguments and instead hands a captured
 * element to a kotlinx.coroutines `BufferedChannel`'s undelivered-element handler. The Compose
 * bodies share one shape. First they test the flags to decide between emitting and skipping. Then
 * they optionally open a layout node, read or refresh remembered slots in a fixed order, call
 * child composables, and close the node or group they opened.
 */
@file:Suppress("UNCHECKED_CAST")

package kotlinx.coroutines.channels

import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.selection.SelectableKt
import androidx.compose.material3.DividerKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.`GapComposer$$ExternalSyntheticLambda0`
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.semantics.SemanticsModifierKt
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue

import com.github.welbebex.android.data.UpdateChecker.CheckResult
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.`MainAppSubScreensKt$$ExternalSyntheticLambda6`
import com.github.welbebex.android.ui.components.`LoonComponentsKt$$ExternalSyntheticLambda30`
import com.github.welbebex.android.ui.components.RemoteIconKt
import com.github.welbebex.android.ui.screens.AboutScreenKt
import com.github.welbebex.android.ui.screens.AppRoutingListData
import com.github.welbebex.android.ui.screens.ProxiesCallbacks
import com.github.welbebex.android.ui.screens.ProxiesDisplayConfig
import com.github.welbebex.android.ui.screens.ProxiesScreenKt
import com.github.welbebex.android.ui.screens.RequestAppOption
import com.github.welbebex.android.ui.screens.RequestLogsScreenKt
import com.github.welbebex.android.ui.screens.RequestProtocolFilter
import com.github.welbebex.android.ui.theme.ColorKt
import com.github.welbebex.android.ui.theme.`ThemeKt$$ExternalSyntheticLambda5`
import com.github.welbebex.android.ui.theme.`ThemeKt$$ExternalSyntheticLambda6`

import java.time.format.DateTimeFormatter

import kotlin.text.CharsKt
import kotlin.text.`StringsKt__IndentKt$$ExternalSyntheticLambda0`

import kotlinx.atomicfu.AtomicFU
import kotlinx.coroutines.internal.InlineList
import kotlinx.coroutines.selects.SelectImplementation

// Shared three-argument lambda; [kind] selects which body runs.

public class UiContentLambda(val captured0: Any?, val captured1: Any?, val captured2: Any?, val kind: Byte) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Secondary constructor that takes the list first but stores it as `captured1`, with the
     * second argument stored as `captured0`, and always selects kind 3. Kind 3 reads `captured0`
     * as the currently selected key, `captured1` as the list of key/label pairs and `captured2` as
     * the click callback.
     */
    public constructor(captured1: List<*>, captured0: Any?, captured2: Function2<*, *, *>) : this(captured0, captured1, captured2, 3)

    /**
     * Only the default branch reads `param0`, as the inner text-field composable. Every other
     * Compose kind uses `param1` as the composer and `param2` as an `Int` of change flags, and
     * kind 0 reads none of the parameters. The result is always `Unit`. The casts are unchecked,
     * so a mismatched captured value throws `ClassCastException` at the first cast of its branch.
     */
    override fun invoke(param0: Any?, param1: Any?, param2: Any?): Any? {
        // `Empty` is the sentinel that `rememberedValue()` returns for a slot that has never been
        // written; each remember block below compares against it by identity.
        val empty = Composer.Companion.Empty
        val setModifier = ComposeUiNode.Companion.SetModifier
        val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
        val setResolvedCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
        val nodeConstructor = LayoutNode.Constructor
        val modifierCompanion: Modifier.Companion = Modifier.Companion

        // Kinds 0 to 7 have their own branches; any other byte value falls through to the
        // text-field decoration in the `else` branch.
        return when (kind.toInt()) {
            2 -> {
                val captured3 = captured0 as AppRoutingListData
                val captured4 = captured1 as Function1<String, Unit>
                val captured5 = captured2 as String
                val composer = param1 as GapComposer
                val flags = param2 as Int
                // The body runs when `shouldExecute` says so; its second argument is false only
                // when bits 0 and 4 of the flags equal exactly 16. For example, flags 16 gives `16
                // != 16` = false, so the composer may skip, while flags 17 gives 17 and forces the
                // check to true.
                if (composer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    // Full-width box with 16 horizontal and 6 vertical padding that hosts the
                    // search bar.
                    val modifier = OffsetKt.padding_VpY3zN4(SizeKt.fillMaxWidth(modifierCompanion, 1.0f), 16.0f, 6.0f)
                    val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localScope = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    // A new `LayoutNode` is created only while the composer is inserting; on
                    // recomposition the existing node is reused. The node group opened here is
                    // closed by `composer.end(true)` below, so each path must reach that call.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    // The node properties are written in this fixed sequence: measure policy,
                    // composition locals, key hash, reconcile, modifier. The other node-emitting
                    // branches use the same sequence.
                    Updater.set_impl(composer, measurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, localScope, setResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)
                    // Search bar showing the query from the routing data. Edits go to the captured
                    // callback, and the placeholder is a localized string looked up with the
                    // captured language code.
                    RemoteIconKt.CupertinoSearchBar(
                        captured3.searchQuery,
                        captured4,
                        null,
                        AppStrings.get("app_search_placeholder_short", captured5),
                        composer, 0, 20)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            // Shows a horizontal history row, or a single message when the captured list has no
            // entries.
            4 -> {
                val captured3 = captured0 as List<*>
                val captured4 = captured1 as String
                val captured5 = captured2 as DateTimeFormatter
                val composer = param1 as GapComposer
                val flags = param2 as Int
                if (composer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    // An empty list takes the text branch. Each branch opens its own replace group
                    // with a distinct key, so switching between empty and non-empty replaces the
                    // content instead of reusing mismatched slots.
                    if (captured3.isEmpty()) {
                        composer.startReplaceGroup(-1497919362)
                        val text = AppStrings.get("node_detail_no_history", captured4)
                        val style = CharsKt.callout(composer)
                        val textColor = ColorKt.getLoonTextSecondary(composer)
                        TextKt.Text_Nvy7gAk(text, OffsetKt.padding_VpY3zN4(modifierCompanion, 16.0f, 10.0f),
                            textColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, style, composer, 48, 0, 131064)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1497601488)
                        val modifier = SizeKt.fillMaxWidth(modifierCompanion, 1.0f)
                        // Content padding is 16 left and right and 10 top and bottom, with 8
                        // between items in the row.
                        val contentPadding = PaddingValuesImpl(16.0f, 10.0f, 16.0f, 10.0f)
                        val spacing = Arrangement.SpacedAligned(8.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(9))
                        // `or` is used rather than `||` so all three change checks always run;
                        // each one reads a composer slot, so short-circuiting would shift the slot
                        // positions between passes.
                        val changed = composer.changedInstance(captured3) or composer.changed(captured4) or
                            composer.changedInstance(captured5)
                        var content = composer.rememberedValue()
                        // The item-content lambda is rebuilt only when the list instance, the
                        // string or the formatter changed, or when the slot is still `Empty` on
                        // first composition. Otherwise the stored lambda is reused.
                        if (changed || content === empty) {
                            content = `ThemeKt$$ExternalSyntheticLambda5`(captured3, captured4, captured5, 7)
                            composer.updateRememberedValue(content)
                        }
                        AtomicFU.LazyRow(modifier, null, contentPadding, spacing, null, null, false, null,
                            content as Function1<Any?, Any?>, composer, 24966, 490)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            // Vertical selectable group with one cell per key/label pair. Dividers are drawn
            // between cells but not after the last one.
            3 -> {
                val captured3 = captured1 as List<Pair<*, *>>
                val captured4 = captured2 as Function2<*, *, *>
                val composer = param1 as GapComposer
                val flags = param2 as Int
                if (composer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    // `selectableGroup` marks the column so accessibility services treat its cells
                    // as one set of options.
                    val groupModifier = SelectableKt.selectableGroup(modifierCompanion)
                    val measurePolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Companion.Start, composer, 0)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localScope = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, groupModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, localScope, setResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)
                    // The replace group wrapping the loop is closed by the first of the two `end`
                    // calls after the loop; the second call closes the column node.
                    composer.startReplaceGroup(-824305910)
                    // Every iteration reads its remembered slots in the same order: semantics
                    // block, accessory, click handler. Slot positions therefore line up when the
                    // list keeps the same size across recompositions.
                    captured3.forEachIndexed { index, item ->
                        val key = item.first
                        val value = item.second as String
                        // A cell is selected when its key equals `captured0` under `==`. A null
                        // `captured0` therefore selects only a null key, and duplicate keys would
                        // mark several cells as selected.
                        val selected = captured0 == key
                        val selectedChanged = composer.changed(selected)
                        var semanticsBlock = composer.rememberedValue()
                        // The semantics block depends only on `selected`, so it is rebuilt when
                        // that flag flips or on first composition.
                        if (selectedChanged || semanticsBlock === empty) {
                            semanticsBlock = `MainAppSubScreensKt$$ExternalSyntheticLambda6`(4, selected)
                            composer.updateRememberedValue(semanticsBlock)
                        }
                        val cellModifier = SemanticsModifierKt.semantics(modifierCompanion, true,
                            semanticsBlock as Function1<Any?, Any?>)
                        val accessory = Expect_jvmKt.rememberComposableLambda(-1460126144,
                            `ThemeKt$$ExternalSyntheticLambda6`(3, selected), composer)
                        // The click lambda captures the callback, the key and the label, and it is
                        // rebuilt when any of the three change. Clicking a cell reports that
                        // cell's own pair.
                        val clickChanged = composer.changed(captured4) or composer.changedInstance(key) or
                            composer.changed(value)
                        var onClick = composer.rememberedValue()
                        if (clickChanged || onClick === empty) {
                            onClick = `GapComposer$$ExternalSyntheticLambda0`(captured4, key, value, 15)
                            composer.updateRememberedValue(onClick)
                        }
                        RemoteIconKt.CupertinoCell_HY8N3ZM(cellModifier, value, null, null, 0L, null, false, accessory,
                            false, onClick as Function0<Any?>, composer, 100663296, 764)
                        // With 3 items, indices 0 and 1 satisfy `index < 2` and get a divider,
                        // while index 2 does not. The `else` branch still opens and closes an
                        // empty group with its own key, so both outcomes leave a group in that
                        // position.
                        if (index < captured3.size - 1) {
                            composer.startReplaceGroup(322360349)
                            RemoteIconKt.CupertinoIndentedDivider_ixp7dh8(16.0f, 0.0f, composer, 6, 2)
                            composer.end(false)
                        } else {
                            composer.startReplaceGroup(322442034)
                            composer.end(false)
                        }
                    }
                    composer.end(false)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            // Padded full-width box holding a segmented control over every `RequestProtocolFilter`
            // entry, with the captured filter as the current choice.
            6 -> {
                val captured3 = captured0 as RequestProtocolFilter
                val captured4 = captured1 as Function1<RequestProtocolFilter, Unit>
                val captured5 = captured2 as String
                val composer = param1 as GapComposer
                val flags = param2 as Int
                if (composer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    val modifier = OffsetKt.padding_VpY3zN4(SizeKt.fillMaxWidth(modifierCompanion, 1.0f), 16.0f, 2.0f)
                    val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localScope = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, localScope, setResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)
                    // The options come from `entries`, so their order and count follow the enum's
                    // declaration.
                    val options = RequestProtocolFilter.entries.toList()
                    val changed = composer.changed(captured5)
                    var labelFor = composer.rememberedValue()
                    // The label lambda depends only on the captured string, so it is rebuilt only
                    // when that string changes or on first composition.
                    if (changed || labelFor === empty) {
                        labelFor = `StringsKt__IndentKt$$ExternalSyntheticLambda0`(captured5, 6)
                        composer.updateRememberedValue(labelFor)
                    }
                    RemoteIconKt.CupertinoSegmentedControl(options, captured3, captured4,
                        labelFor as Function1<Any?, Any?>, null, composer, 0)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            // Emits an "all apps" option row followed by a divider. No layout node is opened here,
            // so both are placed directly into the caller's layout.
            7 -> {
                val captured3 = captured0 as String
                val captured4 = captured1 as RequestAppOption?
                val captured5 = captured2 as Function1<RequestAppOption?, Unit>
                val composer = param1 as GapComposer
                val flags = param2 as Int
                if (composer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    val title = AppStrings.get("requests_filter_all_apps", captured3)
                    // The row counts as selected exactly when no app option is captured, that is,
                    // when the current selection is null.
                    val isSelected = captured4 == null
                    val changed = composer.changed(captured5)
                    var onClick = composer.rememberedValue()
                    // The click lambda wraps only the selection callback, so it is rebuilt when
                    // that callback instance changes.
                    if (changed || onClick === empty) {
                        onClick = `LoonComponentsKt$$ExternalSyntheticLambda30`(captured5, 3)
                        composer.updateRememberedValue(onClick)
                    }
                    RequestLogsScreenKt.AppFilterOptionRow(title, null, isSelected, onClick as Function0<Any?>, composer, 48)
                    RemoteIconKt.CupertinoIndentedDivider_ixp7dh8(16.0f, 0.0f, composer, 6, 2)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            // Scrollable settings column for the proxies screen: view mode, column count, sort
            // mode and a group-icons switch, separated by thin dividers.
            5 -> {
                val captured3 = captured0 as String
                val captured4 = captured1 as ProxiesDisplayConfig
                val captured5 = captured2 as ProxiesCallbacks
                val composer = param1 as GapComposer
                val flags = param2 as Int
                if (composer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    // Scrolling is applied before the padding, so the 20 horizontal and 6 vertical
                    // padding sits inside the scrolling area. The scroll state is remembered
                    // through the composer, so the position survives recomposition.
                    val modifier = OffsetKt.padding_VpY3zN4(ImageKt.`verticalScroll$default`(SizeKt.fillMaxWidth(modifierCompanion,
                        1.0f), ImageKt.rememberScrollState(composer), false, 14), 20.0f, 6.0f)
                    // Children are spaced 16 apart from top to bottom. The same `SpacedAligned`
                    // arrangement shape appears in kind 4 with 8.
                    val measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.SpacedAligned(16.0f,
                        true, `ZslControlImpl$$ExternalSyntheticLambda1`(9)),
                        Alignment.Companion.Start, composer, 6)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localScope = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, localScope, setResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)

                    val viewModeTitle = AppStrings.get("proxies_view_mode", captured3)
                    val viewModes = CharsKt.listOf("TABS", "LIST")
                    // The three label lambdas each depend only on `captured3`, so all three
                    // refresh together when it changes. They differ only in the integer handed to
                    // the lambda constructor. Each `changed` call reads its own slot, so the three
                    // checks must stay in this order.
                    val viewModeChanged = composer.changed(captured3)
                    var viewModeLabel = composer.rememberedValue()
                    if (viewModeChanged || viewModeLabel === empty) {
                        viewModeLabel = `StringsKt__IndentKt$$ExternalSyntheticLambda0`(captured3, 1)
                        composer.updateRememberedValue(viewModeLabel)
                    }
                    // Each segment block gets its current value from the display config and its
                    // change callback from the callbacks object. The option lists are fixed here,
                    // for example `"TABS"` and `"LIST"`, so a config value outside a list has no
                    // matching segment.
                    ProxiesScreenKt.SettingsSegmentBlock(viewModeTitle, viewModes, captured4.currentViewMode,
                        captured5.onViewModeChanged, viewModeLabel as Function1<Any?, Any?>, composer, 48)
                    DividerKt.HorizontalDivider_9IZ8Weo(null, 0.5f, ColorKt.getLoonSeparator(composer), composer, 48, 1)

                    val columnsTitle = AppStrings.get("proxies_columns", captured3)
                    val columnOptions = CharsKt.listOf(1, 2, 3)
                    val columnsChanged = composer.changed(captured3)
                    var columnsLabel = composer.rememberedValue()
                    if (columnsChanged || columnsLabel === empty) {
                        columnsLabel = `StringsKt__IndentKt$$ExternalSyntheticLambda0`(captured3, 2)
                        composer.updateRememberedValue(columnsLabel)
                    }
                    ProxiesScreenKt.SettingsSegmentBlock(columnsTitle, columnOptions, captured4.nodeColumns,
                        captured5.onNodeColumnsChanged, columnsLabel as Function1<Any?, Any?>, composer, 48)
                    DividerKt.HorizontalDivider_9IZ8Weo(null, 0.5f, ColorKt.getLoonSeparator(composer), composer, 48, 1)

                    val sortTitle = AppStrings.get("proxies_sort", captured3)
                    val sortModes = CharsKt.listOf("DEFAULT", "DELAY", "NAME")
                    val sortChanged = composer.changed(captured3)
                    var sortLabel = composer.rememberedValue()
                    if (sortChanged || sortLabel === empty) {
                        sortLabel = `StringsKt__IndentKt$$ExternalSyntheticLambda0`(captured3, 3)
                        composer.updateRememberedValue(sortLabel)
                    }
                    ProxiesScreenKt.SettingsSegmentBlock(sortTitle, sortModes, captured4.nodeSortMode,
                        captured5.onNodeSortModeChanged, sortLabel as Function1<Any?, Any?>, composer, 48)
                    DividerKt.HorizontalDivider_9IZ8Weo(null, 0.5f, ColorKt.getLoonSeparator(composer), composer, 48, 1)

                    val iconsTitle = AppStrings.get("proxies_show_icons", captured3)
                    val iconsSubtitle = AppStrings.get("proxies_show_icons_desc", captured3)
                    // The switch reflects `showGroupIcons` and reports toggles through
                    // `onShowGroupIconsChanged`, with a localized subtitle under the title.
                    RemoteIconKt.CupertinoSwitchCell_3csKH6Y(iconsTitle, captured4.showGroupIcons,
                        captured5.onShowGroupIconsChanged, null, iconsSubtitle, null, 0L, false, composer, 0, 232)
                    // An 8-high spacer ends the column below the switch.
                    OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(modifierCompanion, 8.0f))
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            // Kind 0 emits no UI. It passes the captured element to the channel's
            // `onUndeliveredElement` handler, using the select's coroutine context.
            0 -> {
                val captured3 = captured1 as BufferedChannel<Any?>
                val captured4 = captured2 as SelectImplementation<*>
                // The closed-channel sentinel is compared by identity and is never passed to the
                // handler; any other captured value, null included, is passed on.
                if (captured0 !== BufferedChannelKt.CHANNEL_CLOSED) {
                    InlineList.callUndeliveredElement(captured3.onUndeliveredElement, captured0, captured4.context)
                }
                Unit
            }
            // Renders the update-dialog body for the captured check result. The two captured
            // strings are passed through unchanged.
            1 -> {
                val captured3 = captured0 as CheckResult
                val captured4 = captured1 as String
                val captured5 = captured2 as String
                val composer = param1 as GapComposer
                val flags = param2 as Int
                if (composer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    AboutScreenKt.AboutUpdateDialogContent(captured3, captured4, captured5, composer, 8)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            else -> {
                // Decoration box for a text field: a box that stacks an optional placeholder under
                // the inner field that the text-field API supplies as `param0`.
                val captured3 = captured0 as TextFieldValue
                val captured4 = captured1 as String
                val captured5 = captured2 as TextStyle
                val innerTextField = param0 as Function2<Any?, Any?, Any?>
                val composer = param1 as GapComposer
                var flags = param2 as Int
                // When bits 1 and 2 are both clear, the caller has not said whether
                // `innerTextField` changed, so the composer is asked directly. Bit 2 (value 4) is
                // set if it changed, otherwise bit 1 (value 2). For example, flags 0 with an
                // unchanged instance becomes 2.
                if ((flags and 6) == 0) {
                    flags = flags or (if (composer.changedInstance(innerTextField)) 4 else 2)
                }
                // This test covers bits 0, 1 and 4, so a changed inner field (bit 2 set, bit 1
                // clear) always makes the expression true. Flags 18 gives `18 != 18` = false and
                // may skip; flags 20 gives `16 != 18` = true.
                if (composer.shouldExecute((flags and 0x13) != 18, flags and 1)) {
                    val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localScope = composer.currentCompositionLocalScope()
                    // The box gets the bare `Modifier`, so it has no padding or size of its own.
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifierCompanion)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, localScope, setResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)
                    // Placeholder hint while the editor is empty
                    if (captured3.annotatedString.text.length == 0) {
                        composer.startReplaceGroup(-734535142)
                        // Hint text in the muted color with the captured style, so it matches the
                        // field's typography.
                        TextKt.Text_Nvy7gAk(AppStrings.get("scripts_editor_hint", captured4), null,
                            ColorKt.getLoonTextMuted(composer), 0L, null, 0L, null, 0L, 0, false, 0, 0, captured5,
                            composer, 0, 0, 131066)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-734294086)
                        composer.end(false)
                    }
                    // The inner field is invoked after the placeholder, so the box places it above
                    // the hint. Only bits 1 to 3 of the flags (`and 0xe`) are forwarded as its
                    // change flags.
                    innerTextField.invoke(composer, flags and 0xe)
                    // Closes the box node opened by `startReusableNode`; the placeholder groups
                    // above are already closed.
                    composer.end(true)
                } else {
                    // When skipping, the composer moves past the whole group, so `innerTextField`
                    // is not invoked on that pass.
                    composer.skipToGroupEnd()
                }
                Unit
            }
        }
    }
}
