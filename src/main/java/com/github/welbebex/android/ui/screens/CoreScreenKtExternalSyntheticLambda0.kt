/*
 * Packs the arguments of eleven different callers into one two-argument callback object. Each
 * constructor stores a fixed kind plus one boolean and up to four values. invoke switches on that
 * kind and casts the slots back to their real types. Most kinds forward straight to a composable,
 * passing the composer taken from p1. Kind 1 moves a text-selection handle, kind 3 lays out a
 * shortcut card node by node, and kind 5 maps a drag on the shortcut grid to a hovered slot index.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.Handle
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.foundation.text.selection.SelectionAdjustment
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import com.github.welbebex.android.data.ScriptItem
import com.github.welbebex.android.data.UpdateChecker
import com.github.welbebex.android.ui.components.RemoteIconKt
import com.github.welbebex.android.ui.theme.ColorKt
import kotlin.jvm.internal.Ref
import kotlin.text.CharsKt
import org.yaml.snakeyaml.tokens.`Token$ID$EnumUnboxingLocalUtility`

// Shared two-argument callback; [kind] selects which call site an instance serves.
class CoreScreenKtExternalSyntheticLambda0 : Function2<Any?, Any?, Any?> {
    /**
     * Chosen by the constructor and never changed afterwards, so it decides which branch of invoke
     * runs. Values 0 to 10 each have their own branch. The ScriptItem constructor stores 11, which
     * matches none of them and reaches the else branch.
     */
    @JvmField
    val kind: Byte

    /**
     * Holds the one boolean each call site needs. Depending on the kind it means selected,
     * enabled, expanded, mirrored, editing or the start handle. The secure-field constructor
     * stores it as secure != 0, and kind 2 turns it back into 1 or 0.
     */
    @JvmField
    val flag: Boolean

    /**
     * The four value slots are untyped, and their meaning depends on kind. invoke must cast each
     * slot to the type its constructor stored there. Reading a slot under the wrong kind throws
     * ClassCastException.
     */
    @JvmField
    val firstValue: Any?

    @JvmField
    val secondValue: Any?

    @JvmField
    val thirdValue: Any?

    @JvmField
    val fourthValue: Any?

    constructor(item: ScriptItem, selected: Boolean, text: String, onClick: Function0<*>,
            onLongClick: Function0<*>, flags: Int) {
        // Kind 11 goes to the else branch of invoke, which renders ScriptListCard with the item,
        // flag, text and both callbacks.
        kind = 11
        thirdValue = item
        flag = selected
        firstValue = text
        secondValue = onClick
        fourthValue = onLongClick
    }

    /**
     * For composable kinds, p1 is the composer, and in kind 3 p2 is the changed-flags Int tested
     * by shouldExecute. For the drag kinds, p1 is a PointerInputChange or unused, and p2 is an
     * Offset. Every branch returns Unit.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        when (kind.toInt()) {
            // Rebuilds the CorePollingEffect call from the stored enabled flag, text and three
            // callbacks. Updater.updateChangedFlags(1) is passed as its changed flags.
            0 -> {
                val text = firstValue as String
                val function = secondValue as Function0<*>
                val function1 = thirdValue as Function1<*, *>
                val function2 = fourthValue as Function1<*, *>
                val composer = p1 as GapComposer
                val updateChangedFlags = Updater.updateChangedFlags(1)
                CoreScreenKt.CorePollingEffect(flag, text, function, function1, function2, composer, updateChangedFlags)
                return unit
            }
            // Runs on each drag step of a selection handle. The two LongRefs outlive the calls, so
            // one holds the running drag total and the other the position where the drag began.
            1 -> {
                val ref = firstValue as Ref.LongRef
                val state = secondValue as TextFieldSelectionState
                val handle = thirdValue as Handle
                val ref1 = fourthValue as Ref.LongRef
                val offset = p2 as Offset
                // Offset packs two floats into one Long, and plus_MK_Hz9U adds them componentwise.
                // After steps (2,0) and (3,1), ref holds (5,1).
                ref.element = Offset.plus_MK_Hz9U(ref.element, offset.packedValue)
                val textLayoutState = state.textLayoutState
                val textFieldState = state.textFieldState
                val layoutResult = textLayoutState.layoutResult
                // With no text layout yet, the drag total still grows but the selection is left
                // alone. A later step then sees the full distance.
                if (layoutResult != null) {
                    val multiParagraph = layoutResult.multiParagraph
                    // The handle is shown at drag start plus the running total, and that same
                    // position is mapped back to a character offset.
                    state.updateHandleDragging_Uv8p0NA(handle, Offset.plus_MK_Hz9U(ref1.element, ref.element))
                    val isStartHandle = flag
                    val startOffset: Int
                    val endOffset: Int
                    // TextRange packs start into the high 32 bits and end into the low 32 bits.
                    // Dragging the start handle to offset 1 with a selection of 3 to 10 gives
                    // start 1 and keeps end 10. The end handle instead keeps start 3 and takes the
                    // dragged offset as end.
                    if (isStartHandle) {
                        startOffset = multiParagraph.getOffsetForPosition_k_4lQ0M(state.getHandleDragPosition_F1C5BW0())
                        val selection = textFieldState.visualText.selection
                        endOffset = (selection and 0xffffffffL).toInt()
                    } else {
                        val selection = textFieldState.visualText.selection
                        endOffset = multiParagraph.getOffsetForPosition_k_4lQ0M(state.getHandleDragPosition_F1C5BW0())
                        startOffset = (selection shr 32).toInt()
                    }
                    val selection = textFieldState.visualText.selection
                    // Word-accelerated character adjustment decides the final range. isStartHandle
                    // tells updateSelection which end is moving.
                    val newSelection = state.`updateSelection_QkiN0lo$foundation`(textFieldState.visualText,
                            startOffset, endOffset, isStartHandle,
                            SelectionAdjustment.CharacterWithWordAccelerate, false, false,
                            HapticFeedbackType(9))
                    // The new range is applied unless the old selection was non-empty and the new
                    // one is collapsed. So a handle drag never shrinks a real selection down to a
                    // caret.
                    if (TextRange.getCollapsed_impl(selection) || !TextRange.getCollapsed_impl(newSelection)) {
                        textFieldState.selectCharsIn_5zc_tL8(newSelection)
                    }
                }
                return unit
            }
            // Forwards to CupertinoSecureTextField, turning the stored boolean back into the 1 or
            // 0 its fourth parameter takes.
            2 -> {
                val state = secondValue as TextFieldState
                val modifier = thirdValue as Modifier
                val text = firstValue as String
                val options = fourthValue as KeyboardOptions
                val composer = p1 as GapComposer
                val updateChangedFlags = Updater.updateChangedFlags(1)
                RemoteIconKt.CupertinoSecureTextField_GQwlE44(state, modifier, text, if (flag) 1 else 0, options, composer,
                        updateChangedFlags)
                return unit
            }
            // Builds a shortcut card inside a full-size Box. A title column sits top-start, a
            // trailing handle bottom-start and a 54-square icon bottom-end, with an optional
            // delete badge top-end.
            3 -> {
                val function = secondValue as Function0<*>?
                val title = firstValue as String
                val subtitle = thirdValue as String
                val icon = fourthValue as Function2<Any?, Any?, Any?>
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                // The composer decides from the low bits of p2 whether the body must run. When it
                // says no, skipToGroupEnd keeps the content from the previous pass.
                if (composer.shouldExecute((intValue and 3) != 2, intValue and 1)) {
                    val element = SizeKt.FillWholeMaxSize
                    val alignment = Alignment.TopStart
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(alignment, false)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val map = composer.currentCompositionLocalScope()
                    val modifier = AbsoluteAlignment.materializeModifier(composer, element)
                    // Every layout node follows the same order. startReusableNode comes first,
                    // then createNode when inserting or useNode when reusing. Next the measure
                    // policy, composition locals, key hash and modifier are set, then the children
                    // are emitted, and end(true) closes the node. Breaking this pairing corrupts
                    // the slot table.
                    composer.startReusableNode()
                    val inserting = composer.inserting
                    val nodeFactory = LayoutNode.Constructor
                    if (inserting) {
                        composer.createNode(nodeFactory)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    Updater.set_impl(composer, policy, setMeasurePolicy)
                    val setCompositionLocals = ComposeUiNode.SetResolvedCompositionLocals
                    Updater.set_impl(composer, map, setCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    Updater.set_impl(composer, hashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    val setModifier = ComposeUiNode.SetModifier
                    Updater.set_impl(composer, modifier, setModifier)
                    val instance = BoxScopeInstance.INSTANCE
                    val companion = Modifier
                    // Places the text column at the top start with padding 14, 14 and 56, leaving
                    // the bottom padding at its default.
                    val modifier1 = OffsetKt.`padding_qDBjuR0$default`(instance.align(companion, alignment),
                            14.0f, 14.0f, 56.0f, 0.0f, 8)
                    val policy1 = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Start, composer, 0)
                    val hashCode1 = composer.compositeKeyHashCode.hashCode()
                    val map1 = composer.currentCompositionLocalScope()
                    val modifier2 = AbsoluteAlignment.materializeModifier(composer, modifier1)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeFactory)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy1, setMeasurePolicy)
                    Updater.set_impl(composer, map1, setCompositionLocals)
                    `Token$ID$EnumUnboxingLocalUtility`.m(hashCode1, composer, setCompositeKeyHash, composer)
                    Updater.set_impl(composer, modifier2, setModifier)
                    // The title is drawn at 15.5 semibold in the primary text colour. The
                    // arguments 2 and 1 sit in the Text parameter positions for overflow and
                    // maximum lines.
                    TextKt.Text_Nvy7gAk(title, null, ColorKt.getLoonTextPrimary(composer), 0L, null, 0L, null, 0L, 2,
                            false, 1, 0, CharsKt.base(15.5f, FontWeight.SemiBold, -0.2f, null, composer, 24),
                            composer, 0, 24960, 110586)
                    // Both branches open a replace group, each with its own key, even when the
                    // blank-subtitle branch emits nothing. This keeps group structure consistent
                    // as the subtitle appears or disappears.
                    if (!subtitle.isBlank()) {
                        composer.startReplaceGroup(-1743068217)
                        OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 3.0f))
                        TextKt.Text_Nvy7gAk(subtitle, null, ColorKt.getLoonTextSecondary(composer), 0L, null, 0L, null,
                                0L, 2, false, 1, 0, CharsKt.subtitle(composer), composer, 0, 24960, 110586)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1742708803)
                        composer.end(false)
                    }
                    // Closes the column node opened for the title and subtitle.
                    composer.end(true)
                    // Starts a centered box at the bottom start, padded 14 on the leading and
                    // bottom sides, to hold the trailing handle.
                    val modifier3 = OffsetKt.`padding_qDBjuR0$default`(instance.align(companion,
                            Alignment.BottomStart), 14.0f, 0.0f, 0.0f, 14.0f, 6)
                    val policy2 = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                    val hashCode2 = composer.compositeKeyHashCode.hashCode()
                    val map2 = composer.currentCompositionLocalScope()
                    val modifier4 = AbsoluteAlignment.materializeModifier(composer, modifier3)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeFactory)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy2, setMeasurePolicy)
                    Updater.set_impl(composer, map2, setCompositionLocals)
                    `Token$ID$EnumUnboxingLocalUtility`.m(hashCode2, composer, setCompositeKeyHash, composer)
                    Updater.set_impl(composer, modifier4, setModifier)
                    // The handle receives the editing flag, so its look can follow edit mode.
                    RemoteIconKt.ShortcutCardTrailingHandle(flag, composer, 0)
                    composer.end(true)
                    val alignment1 = Alignment.BottomEnd
                    // The icon box is a 54-unit square inset 10 from the end and bottom edges.
                    val modifier5 = SizeKt.size_3ABfNKs(OffsetKt.`padding_qDBjuR0$default`(instance.align(companion,
                            alignment1), 0.0f, 0.0f, 10.0f, 10.0f, 3), 54.0f)
                    val policy3 = BoxKt.maybeCachedBoxMeasurePolicy(alignment1, false)
                    val hashCode3 = composer.compositeKeyHashCode.hashCode()
                    val map3 = composer.currentCompositionLocalScope()
                    val modifier6 = AbsoluteAlignment.materializeModifier(composer, modifier5)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeFactory)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy3, setMeasurePolicy)
                    Updater.set_impl(composer, map3, setCompositionLocals)
                    `Token$ID$EnumUnboxingLocalUtility`.m(hashCode3, composer, setCompositeKeyHash, composer)
                    Updater.set_impl(composer, modifier6, setModifier)
                    // The caller's icon content draws inside this box, called with the composer
                    // and 0 as its changed flags.
                    icon.invoke(composer, 0)
                    composer.end(true)
                    // The delete badge appears only while editing and when a delete callback was
                    // given. Otherwise an empty group with a different key takes its place.
                    if (flag && function != null) {
                        composer.startReplaceGroup(949120660)
                        RemoteIconKt.ShortcutCardDeleteBadge(0, composer,
                                instance.align(companion, Alignment.TopEnd), function)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(949292679)
                        composer.end(false)
                    }
                    // Closes the outer full-size Box opened at the start of this branch.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            // Forwards to AboutUpdateDialog, casting the action to its concrete lambda type rather
            // than a general function type.
            4 -> {
                val result = secondValue as UpdateChecker.CheckResult
                val text = firstValue as String
                val text1 = thirdValue as String
                val onAction = fourthValue as AboutScreenKtExternalSyntheticLambda7
                val composer = p1 as GapComposer
                val updateChangedFlags = Updater.updateChangedFlags(9)
                AboutScreenKt.AboutUpdateDialog(result, text, text1, flag, onAction, composer, updateChangedFlags)
                return unit
            }
            // Handles a drag step on one shortcut tile and works out which grid slot the tile's
            // centre is over.
            5 -> {
                val state = secondValue as ShortcutGridDragState
                val id = firstValue as String
                val items = thirdValue as MutableState<*>
                val metrics = fourthValue as ShortcutGridMetrics
                val change = p1 as PointerInputChange
                val offset = p2 as Offset
                // Marks the pointer change as consumed, so other pointer handlers can see the
                // event has been taken.
                change.consume()
                // Only the tile being dragged reacts. Every other tile receives the event,
                // consumes it and changes nothing.
                if (state.activeDraggedId == id) {
                    // The high 32 bits of the packed Offset are the x float. When the layout is
                    // mirrored, x is negated so the slot maths still runs left to right.
                    val dragX = Float.fromBits((offset.packedValue shr 32).toInt())
                    val x = if (flag) -dragX else dragX
                    val y = Float.fromBits((offset.packedValue and 0xffffffffL).toInt())
                    // Packs (x, y) into an Offset value, mirroring horizontally when flagged.
                    val delta = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
                    // Builds the running offset from the drag start by adding this step to the
                    // stored total and writing it back to the state.
                    val dragOffset = Offset.plus_MK_Hz9U(state.dragOffset.packedValue, delta)
                    state.dragOffset = Offset(dragOffset)
                    val startSlotX = state.startSlotX
                    // Gives the tile's current top-left in grid coordinates: its starting slot
                    // position plus the total drag.
                    val slotX = Float.fromBits((dragOffset shr 32).toInt()) + startSlotX
                    val startSlotY = state.startSlotY
                    val slotY = Float.fromBits((dragOffset and 0xffffffffL).toInt()) + startSlotY
                    val size = (items.value as List<*>).size
                    val itemWidthPx = metrics.itemWidthPx
                    val spacingPx = metrics.spacingPx
                    val itemHeightPx = metrics.itemHeightPx
                    // Slot choice uses the tile's centre, not its corner, so the hover switches
                    // once a tile is more than half way into the next cell.
                    val centerY = itemHeightPx / 2.0f + slotY
                    val lastIndex = size - 1
                    val columns = metrics.columns
                    // An empty list gives lastIndex -1, and with one column lastRow is -1, so it
                    // is clamped to 0 to keep the row range valid.
                    val lastRow = lastIndex / columns
                    val maxRow = if (lastRow < 0) 0 else lastRow
                    // Divides the centre x by the cell pitch of width plus spacing, truncates, and
                    // clamps to a real column. With width 100, spacing 20 and slotX 70,
                    // (50+70)/120 gives column 1. Truncation toward zero also sends small negative
                    // values to 0.
                    val column = ((itemWidthPx / 2.0f + slotX) / (itemWidthPx + spacingPx)).toInt()
                            .coerceIn(0, columns - 1)
                    // Computes row times columns plus column, clamped to the last item. With 7
                    // items in 3 columns, row 2 and column 2 give 8, which is clamped to 6.
                    val slotIndex = ((centerY / (itemHeightPx + spacingPx)).toInt().coerceIn(0, maxRow)
                            * columns + column).coerceIn(0, if (lastIndex < 0) 0 else lastIndex)
                    // The hover index is written only when it differs from the stored value, so
                    // unchanged drag steps leave the state untouched.
                    if (slotIndex != state.hoverSlotIndex) {
                        state.hoverSlotIndex = slotIndex
                    }
                }
                return unit
            }
            // Forwards to DnsCopyableFieldCard with three strings, the flag and the click
            // callback. Updater.updateChangedFlags(3073) is passed as its changed flags.
            6 -> {
                val text = firstValue as String
                val text1 = thirdValue as String
                val text2 = fourthValue as String
                val function = secondValue as Function0<*>
                val composer = p1 as GapComposer
                val updateChangedFlags = Updater.updateChangedFlags(3073)
                DnsScreenKt.DnsCopyableFieldCard(text, text1, text2, flag, function, composer, updateChangedFlags)
                return unit
            }
            // Forwards to LogsNavActions with the text, the current LogFilter, the flag and two
            // callbacks.
            7 -> {
                val text = firstValue as String
                val filter = thirdValue as LogFilter
                val function = secondValue as Function0<*>
                val function1 = fourthValue as Function0<*>
                val composer = p1 as GapComposer
                val updateChangedFlags = Updater.updateChangedFlags(1)
                CoreScreenKt.LogsNavActions(text, filter, flag, function, function1, composer, updateChangedFlags)
                return unit
            }
            // Forwards to LoonGroupHeaderCard. The flag holds the expanded state, next to the
            // click and long-click callbacks and the modifier.
            8 -> {
                val ui = firstValue as GroupHeaderUi
                val function = secondValue as Function0<*>
                val function1 = thirdValue as Function0<*>
                val modifier = fourthValue as Modifier
                val composer = p1 as GapComposer
                val updateChangedFlags = Updater.updateChangedFlags(1)
                ProxiesScreenKt.LoonGroupHeaderCard(ui, flag, function, function1, modifier, composer,
                        updateChangedFlags)
                return unit
            }
            // Forwards to GroupHeaderTitleBlock. The three strings come from the first three slots
            // in order.
            9 -> {
                val text = firstValue as String
                val text1 = secondValue as String
                val text2 = thirdValue as String
                val modifier = fourthValue as Modifier
                val composer = p1 as GapComposer
                val updateChangedFlags = Updater.updateChangedFlags(1)
                ProxiesScreenKt.GroupHeaderTitleBlock(text, text1, text2, flag, modifier, composer, updateChangedFlags)
                return unit
            }
            // Forwards to ScriptEditorNavBar, passing the flag between its two string arguments.
            10 -> {
                val text = firstValue as String
                val text1 = thirdValue as String
                val function = secondValue as Function0<*>
                val function1 = fourthValue as Function0<*>
                val composer = p1 as GapComposer
                val updateChangedFlags = Updater.updateChangedFlags(1)
                ScriptsScreenKt.ScriptEditorNavBar(text, flag, text1, function, function1, composer, updateChangedFlags)
                return unit
            }
            else -> {
                val item = thirdValue as ScriptItem
                val text = firstValue as String
                val function = secondValue as Function0<*>
                val function1 = fourthValue as Function0<*>
                val composer = p1 as GapComposer
                val updateChangedFlags = Updater.updateChangedFlags(1)
                ScriptsScreenKt.ScriptListCard(item, flag, text, function, function1, composer, updateChangedFlags)
                return unit
            }
        }
    }

    /**
     * Stores kind 2. The Int secure value is kept only as zero or non-zero.
     */
    constructor(state: TextFieldState, modifier: Modifier, text: String, secure: Int,
            options: KeyboardOptions, flags: Int) {
        kind = 2
        secondValue = state
        thirdValue = modifier
        firstValue = text
        flag = secure != 0
        fourthValue = options
    }

    /**
     * Stores kind 4 for the update dialog. The enabled value is handed to the dialog as its
     * boolean argument.
     */
    constructor(result: UpdateChecker.CheckResult, text: String, text1: String, enabled: Boolean,
            onAction: AboutScreenKtExternalSyntheticLambda7, flags: Int) {
        kind = 4
        secondValue = result
        firstValue = text
        thirdValue = text1
        flag = enabled
        fourthValue = onAction
    }

    /**
     * Stores kind 8 for the group header card, placing the modifier last in the fourth slot.
     */
    constructor(ui: GroupHeaderUi, expanded: Boolean, onClick: Function0<*>, onLongClick: Function0<*>,
            modifier: Modifier, flags: Int) {
        kind = 8
        firstValue = ui
        flag = expanded
        secondValue = onClick
        thirdValue = onLongClick
        fourthValue = modifier
    }

    /**
     * Stores kind 5. The drag state, tile id, items holder and metrics are shared with the
     * composable that built this handler, so each drag step reads the current item list.
     */
    constructor(state: ShortcutGridDragState, id: String, mirrored: Boolean, items: MutableState<*>,
            metrics: ShortcutGridMetrics) {
        kind = 5
        secondValue = state
        firstValue = id
        flag = mirrored
        thirdValue = items
        fourthValue = metrics
    }

    /**
     * Stores kind 7 for the log navigation actions.
     */
    constructor(text: String, filter: LogFilter, enabled: Boolean, onClick: Function0<*>,
            onSecondaryClick: Function0<*>, flags: Int) {
        kind = 7
        firstValue = text
        thirdValue = filter
        flag = enabled
        secondValue = onClick
        fourthValue = onSecondaryClick
    }

    /**
     * Stores kind 9. Unlike kind 6, the three strings fill slots one to three in order and the
     * modifier takes the fourth slot.
     */
    constructor(text: String, text1: String, text2: String, enabled: Boolean, modifier: Modifier, flags: Int) {
        kind = 9
        firstValue = text
        secondValue = text1
        thirdValue = text2
        flag = enabled
        fourthValue = modifier
    }

    /**
     * Stores kind 6. The strings go to the first, third and fourth slots, and the callback takes
     * the second slot.
     */
    constructor(text: String, text1: String, text2: String, enabled: Boolean, onClick: Function0<*>, flags: Int) {
        kind = 6
        firstValue = text
        thirdValue = text1
        fourthValue = text2
        flag = enabled
        secondValue = onClick
    }

    /**
     * Stores kind 10 for the script editor nav bar.
     */
    constructor(text: String, enabled: Boolean, text1: String, onClick: Function0<*>,
            onSecondaryClick: Function0<*>, flags: Int) {
        kind = 10
        firstValue = text
        flag = enabled
        thirdValue = text1
        secondValue = onClick
        fourthValue = onSecondaryClick
    }

    /**
     * Stores kind 1. Both LongRefs must stay shared across every call of one drag, because invoke
     * adds to the total and reads the start each time.
     */
    constructor(dragTotal: Ref.LongRef, state: TextFieldSelectionState, handle: Handle,
            dragStart: Ref.LongRef, isStartHandle: Boolean) {
        kind = 1
        firstValue = dragTotal
        secondValue = state
        thirdValue = handle
        fourthValue = dragStart
        flag = isStartHandle
    }

    /**
     * Stores kind 0 for the polling effect, with the two Function1 callbacks in the third and
     * fourth slots.
     */
    constructor(enabled: Boolean, text: String, onPoll: Function0<*>, onResult: Function1<*, *>,
            onError: Function1<*, *>, flags: Int) {
        kind = 0
        flag = enabled
        firstValue = text
        secondValue = onPoll
        thirdValue = onResult
        fourthValue = onError
    }

    /**
     * Stores kind 3. onDelete may be null, and then the card never shows a delete badge, even
     * while editing.
     */
    constructor(editing: Boolean, onDelete: Function0<*>?, title: String, subtitle: String,
            icon: Function2<*, *, *>) {
        kind = 3
        flag = editing
        secondValue = onDelete
        firstValue = title
        thirdValue = subtitle
        fourthValue = icon
    }
}
