/*
 * Routes one two-argument call to one of twenty-nine behaviours chosen by classId, using the three
 * captured values first, second and third. Most branches treat p1 as the Compose composer and p2
 * as its changed bitmask. They either forward the captured values to a screen composable or emit a
 * small layout tree directly through the composer's node API. Two branches are not composable: one
 * feeds a nested scroll delta through ScrollingLogic and one moves a text cursor handle during a
 * drag, both keeping running totals in captured Ref holders shared across calls. Every call
 * returns Unit, so results leave only through captured state, refs or the composer.
 */
package com.github.welbebex.android.ui

import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.gestures.ScrollingLogic
import androidx.compose.foundation.gestures.`ScrollingLogic$nestedScrollScope$1`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.foundation.text.BasicTextKt
import androidx.compose.foundation.text.Handle
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.PlatformHapticFeedback
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.layout.RulerKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.platform.AndroidUriHandler
import androidx.compose.ui.platform.ComposeViewContext
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.platform.WrappedComposition
import androidx.compose.ui.platform.`WrappedComposition$setContent$1$2$1$1`
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.work.`Worker$$ExternalSyntheticLambda0`
import androidx.work.impl.WorkerWrapper

import com.github.kr328.clash.core.model.Proxy
import com.github.welbebex.android.R
import com.github.welbebex.android.data.AppFont
import com.github.welbebex.android.data.DnsRecord
import com.github.welbebex.android.data.RequestRecord
import com.github.welbebex.android.data.ThemeMode
import com.github.welbebex.android.data.UpdateChecker
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.ui.components.CupertinoButtonStyle
import com.github.welbebex.android.ui.components.IosHapticHelper
import com.github.welbebex.android.ui.components.RemoteIconKt
import com.github.welbebex.android.ui.screens.AboutOverlayState
import com.github.welbebex.android.ui.screens.AboutScreenKt
import com.github.welbebex.android.ui.screens.AboutUpdateUiState
import com.github.welbebex.android.ui.screens.CameraPermissionState
import com.github.welbebex.android.ui.screens.CoreScreenKt
import com.github.welbebex.android.ui.screens.DnsDiagnosticsCallbacks
import com.github.welbebex.android.ui.screens.DnsDiagnosticsState
import com.github.welbebex.android.ui.screens.DnsScreenKt
import com.github.welbebex.android.ui.screens.IndexedRule
import com.github.welbebex.android.ui.screens.NetworkShareCallbacks
import com.github.welbebex.android.ui.screens.NetworkShareInfoData
import com.github.welbebex.android.ui.screens.QrScanScreenKt
import com.github.welbebex.android.ui.screens.RequestFilterSheetCallbacks
import com.github.welbebex.android.ui.screens.RequestFilterUiState
import com.github.welbebex.android.ui.screens.RequestLogsScreenKt
import com.github.welbebex.android.ui.screens.RulesScreenKt
import com.github.welbebex.android.ui.screens.RulesSheetsCallbacks
import com.github.welbebex.android.ui.screens.RulesSheetsState
import com.github.welbebex.android.ui.screens.ScriptDialogsCallbacks
import com.github.welbebex.android.ui.screens.ScriptListDialogsState
import com.github.welbebex.android.ui.screens.ScriptsScreenKt
import com.github.welbebex.android.ui.screens.ShortcutDef
import com.github.welbebex.android.ui.screens.ShortcutDragGridCallbacks
import com.github.welbebex.android.ui.screens.ShortcutDragGridItemData
import com.github.welbebex.android.ui.theme.ColorKt
import com.github.welbebex.android.ui.theme.LoonThemeColors
import com.github.welbebex.android.ui.theme.ThemeKt

import kotlin.jvm.internal.Ref
import kotlin.text.CharsKt
import kotlin.uuid.UuidKt

import org.yaml.snakeyaml.tokens.`Token$ID$EnumUnboxingLocalUtility`

// 按 classId 分派的合并 lambda，三个捕获值依次为 first、second、third
class MainActivityExternalSyntheticLambda3(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val classId: Byte
) : Function2<Any?, Any?, Any?> {

    // 额外的 Int 参数不参与任何逻辑
    constructor(first: Any?, second: Any?, third: Any?, unused: Int, classId: Byte) : this(first, second, third, classId)

    /**
     * Casts first, second, third and the two arguments to the types the chosen branch expects, so
     * a value of the wrong type throws ClassCastException rather than being skipped; branches that
     * pass fixed flags never read p2.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Companion singletons are read once per call. empty is the sentinel that rememberedValue
        // returns for a slot never written, and the setters and node factory serve the inline node
        // emission in branches 4, 13, 16 and 21.
        val empty = Composer.Companion.Empty
        val emptyModifier = Modifier.Companion
        val setModifier = ComposeUiNode.Companion.SetModifier
        val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
        val setResolvedCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
        val nodeFactory = LayoutNode.Constructor
        // Branches 0 to 28 are matched exactly; every other byte value, including negative ones,
        // falls to the last branch and renders ScriptsDialogsHost.
        when (classId.toInt()) {
            0 -> {
                val activity = first as MainActivity
                val state = second as MutableState<ThemeMode>
                val fontState = third as MutableState<AppFont>
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // shouldExecute takes bit 0 of changed and whether the low two bits differ from 2;
                // when it returns false, skipToGroupEnd keeps the previous composition's output
                // and nothing in the branch is re-read.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val settingsManager = activity.settingsManager
                    // The open-logs callback is rebuilt only when the activity instance changed or
                    // the slot is still empty; otherwise the remembered object is reused, so
                    // MainAppScreen receives a stable reference.
                    val changedActivity = composer.changedInstance(activity)
                    var rememberedOpenLogs = composer.rememberedValue()
                    if (changedActivity || rememberedOpenLogs === empty) {
                        rememberedOpenLogs = `Worker$$ExternalSyntheticLambda0`(activity, 8.toByte())
                        composer.updateRememberedValue(rememberedOpenLogs)
                    }
                    val onOpenLogs = rememberedOpenLogs as () -> Unit
                    // Theme and font are read from their states during composition, so a change to
                    // either makes this scope recompose and pass the new value down.
                    val currentState = state.value
                    val currentFontKey = fontState.value
                    val changedActivity1 = composer.changedInstance(activity)
                    // The three rememberedValue reads happen in a fixed order on every composition
                    // because remembered slots are matched by position; reordering or skipping one
                    // would hand a callback to the wrong parameter.
                    var rememberedThemeMode = composer.rememberedValue()
                    if (changedActivity1 || rememberedThemeMode === empty) {
                        // The same class is built with tag 0 and the theme state here, and with
                        // tag 1 and the font state below; each result is cast to the matching
                        // setter type.
                        rememberedThemeMode = MainActivityExternalSyntheticLambda5(activity, state, 0.toByte())
                        composer.updateRememberedValue(rememberedThemeMode)
                    }
                    val onSetThemeMode = rememberedThemeMode as (ThemeMode) -> Unit
                    val changedActivity2 = composer.changedInstance(activity)
                    var rememberedFontKey = composer.rememberedValue()
                    if (changedActivity2 || rememberedFontKey === empty) {
                        rememberedFontKey = MainActivityExternalSyntheticLambda5(activity, fontState, 1.toByte())
                        composer.updateRememberedValue(rememberedFontKey)
                    }
                    val onSetFontKey = rememberedFontKey as (AppFont) -> Unit
                    MainAppStateKt.MainAppScreen(settingsManager, onOpenLogs, currentState, currentFontKey, onSetThemeMode, onSetFontKey, composer, 8)
                } else composer.skipToGroupEnd()
            }
            1 -> {
                // consumedTotal holds how much of the target has already been scrolled across
                // calls, so each call asks only for the remainder.
                val consumedTotal = first as Ref.FloatRef
                val logic = second as ScrollingLogic
                val scrollScope = third as `ScrollingLogic$nestedScrollScope$1`
                val target = p1 as Float
                // Example: a target of 30 with consumedTotal at 12 requests 18, which passes
                // through reverseIfNeeded and becomes an Offset along the scroll axis.
                val delta = logic.toOffset_tuRUvjQ(logic.reverseIfNeeded(target - consumedTotal.element))
                val outerLogic = scrollScope.`this$0`
                // performScroll runs on the outer ScrollingLogic with its outerStateScope. The
                // consumed Offset is converted back to a float and reversed again, so the running
                // sum stays in the target's direction.
                val consumed = logic.reverseIfNeeded(logic.toFloat_k_4lQ0M(outerLogic.performScroll_3eAAhYA(outerLogic.outerStateScope, delta, 1)))
                // If 10 of those 18 are consumed, consumedTotal becomes 22 and the next call asks
                // for 8; p2 is ignored and nothing is returned to the caller.
                consumedTotal.element += consumed
            }
            2 -> {
                val modifier = first as Modifier
                val alignment = second as BiasAlignment
                val content = third as ComposableLambdaImpl
                // Forwards the captured modifier, alignment and content with the composer from p1,
                // passing a fixed value through updateChangedFlags instead of p2. Branches 3, 6,
                // 8, 10 to 12, 14, 15, 17 to 20, 22 to 28 and the last branch all follow this same
                // forwarding shape.
                OffsetKt.BoxWithConstraints(modifier, alignment, content, p1 as GapComposer, Updater.updateChangedFlags(3079))
            }
            // The selection manager may be null and is forwarded as it is.
            3 -> BasicTextKt.CoreTextFieldRootBox(first as Modifier, second as TextFieldSelectionManager?, third as ComposableLambdaImpl, p1 as GapComposer, Updater.updateChangedFlags(385))
            4 -> {
                val modifier = first as Modifier
                val size = second as MutableState<*>
                val content = third as ComposableLambdaImpl
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // Remembered without any key, so this callback is built once for the slot's
                    // lifetime and keeps the size state captured at that first composition.
                    var rememberedOnSize = composer.rememberedValue()
                    if (rememberedOnSize === empty) {
                        rememberedOnSize = MainAppStateKtExternalSyntheticLambda9(size, 4.toByte())
                        composer.updateRememberedValue(rememberedOnSize)
                    }
                    // onGloballyPositioned hands the box's layout coordinates to the remembered
                    // callback each time the box is positioned.
                    val sizeModifier = RulerKt.onGloballyPositioned(modifier, rememberedOnSize as (Any?) -> Unit)
                    val boxMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, true)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val compositionLocalMap = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, sizeModifier)
                    // Node emission: createNode runs only while inserting new content, and useNode
                    // reuses the existing LayoutNode otherwise. The setters then apply the measure
                    // policy, composition locals and key hash; the modifier is set after
                    // reconcile_impl. Every startReusableNode needs exactly one end(true), or the
                    // slot table falls out of step.
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(nodeFactory) else composer.useNode()
                    Updater.set_impl(composer, boxMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, compositionLocalMap, setResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)
                    // Content runs inside the box node before end(true) closes it, so its children
                    // attach to this node.
                    content.invoke(composer, 0)
                    composer.end(true)
                } else composer.skipToGroupEnd()
            }
            5 -> {
                // dragTotalDistance sums every drag delta since the gesture began, and
                // dragBeginPosition holds where the gesture started. Both are packed Offset longs
                // shared across calls.
                val dragTotalDistance = first as Ref.LongRef
                val selectionState = second as TextFieldSelectionState
                val dragBeginPosition = third as Ref.LongRef
                val pointerInputChange = p1 as PointerInputChange
                val offset = p2 as Offset
                // Example: a start of (100, 40), a total of (3, 0) and a delta of (2, 1) give a
                // total of (5, 1) and a handle position of (105, 41).
                val resultOffset = Offset.plus_MK_Hz9U(dragTotalDistance.element, offset.packedValue)
                dragTotalDistance.element = resultOffset
                val plusVal = Offset.plus_MK_Hz9U(dragBeginPosition.element, resultOffset)
                // The cursor handle is placed at the start plus the summed total, not moved by the
                // raw delta, so its position depends only on those two values.
                selectionState.updateHandleDragging_Uv8p0NA(Handle.Cursor, plusVal)
                // The pointer change is consumed and feedback fires only when
                // placeCursorAtNearestOffset returns true; otherwise the change is left
                // unconsumed.
                if (selectionState.placeCursorAtNearestOffset_k_4lQ0M(selectionState.getHandleDragPosition_F1C5BW0())) {
                    pointerInputChange.consume()
                    val hapticFeedback = selectionState.hapticFeedBack
                    // With no haptic feedback set, nothing runs. Otherwise it is cast to
                    // PlatformHapticFeedback, and that cast throws for any other implementation.
                    if (hapticFeedback != null) {
                        (hapticFeedback as PlatformHapticFeedback).performHapticFeedback_CdsT49E(9)
                    }
                }
            }
            // Wraps the content in the common composition locals for the captured
            // AndroidComposeView and uri handler.
            6 -> CompositionLocalsKt.ProvideCommonCompositionLocals(first as AndroidComposeView, second as AndroidUriHandler, third as ComposableLambdaImpl, p1 as GapComposer, Updater.updateChangedFlags(1))
            7 -> {
                val thisObj = first as WrappedComposition
                val viewContext = second as ComposeViewContext
                val content = third as ComposableLambdaImpl
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // owner is both the key of the two LaunchedEffect calls and the view handed to
                    // ProvideCompositionLocals.
                    val hostParent = thisObj.owner
                    val changedThis = composer.changedInstance(thisObj)
                    // Each effect block is recreated when the WrappedComposition instance changes
                    // or its slot is empty. Tags 0 and 1 tell the two blocks apart, and both are
                    // built with a null second argument.
                    var launchKey1 = composer.rememberedValue()
                    if (changedThis || launchKey1 === empty) {
                        launchKey1 = `WrappedComposition$setContent$1$2$1$1`(thisObj, null, 0.toByte())
                        composer.updateRememberedValue(launchKey1)
                    }
                    // LaunchedEffect keeps its block running across recompositions while
                    // hostParent stays equal, and cancels and relaunches it when hostParent
                    // changes.
                    Updater.LaunchedEffect(composer, hostParent, launchKey1 as Function2<Any?, Any?, Any?>)
                    val changedThis1 = composer.changedInstance(thisObj)
                    var launchKey2 = composer.rememberedValue()
                    if (changedThis1 || launchKey2 === empty) {
                        launchKey2 = `WrappedComposition$setContent$1$2$1$1`(thisObj, null, 1.toByte())
                        composer.updateRememberedValue(launchKey2)
                    }
                    Updater.LaunchedEffect(composer, hostParent, launchKey2 as Function2<Any?, Any?, Any?>)
                    // The content is composed inside ProvideCompositionLocals, so it sees those
                    // locals; the two effects above sit outside that scope.
                    viewContext.`ProvideCompositionLocals$ui`(hostParent, content, composer, 0)
                } else composer.skipToGroupEnd()
            }
            // Shows the plain backup confirmation for the captured dialog state, text and
            // one-argument callback.
            8 -> MainAppStateKt.BackupPlainConfirmDialog(first as BackupDialogState, second as String, third as (Any?) -> Unit, p1 as GapComposer, Updater.updateChangedFlags(1))
            // Not composable: p1 is ignored and p2 must be the Proxy chosen within the group named
            // by second. The running flag compares the status captured when this object was built,
            // not any later status.
            9 -> (first as ProxiesViewModel).selectProxy(second as String, p2 as Proxy, (third as VpnState.Status) == VpnState.Status.RUNNING)
            10 -> RemoteIconKt.AlertDialogBody(first as String, second as String, third as ComposableLambdaImpl, p1 as GapComposer, Updater.updateChangedFlags(1))
            // The nullable first and third values are forwarded unchanged, and AboutScreenOverlays
            // decides what a null means.
            11 -> AboutScreenKt.AboutScreenOverlays(first as String?, second as AboutOverlayState, third as WorkerWrapper.Builder?, p1 as GapComposer, Updater.updateChangedFlags(1))
            12 -> AboutScreenKt.AboutUpdateDialogContent(first as UpdateChecker.CheckResult, second as String?, third as String?, p1 as GapComposer, Updater.updateChangedFlags(9))
            13 -> {
                val state = first as AboutUpdateUiState
                val localTag = second as String?
                val info = third as UpdateChecker.UpdateInfo?
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // Exactly one of four views is shown, checked in order: checking, downloading,
                // ready to install, then idle. A state with several flags set shows the earliest
                // match.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    when {
                        state.isCheckingUpdate -> {
                            // Each branch has its own replace group with a distinct key, so
                            // switching branches discards the old subtree instead of reusing its
                            // slots for different content.
                            composer.startReplaceGroup(-1933573856)
                            // A 16 dp blue activity indicator is shown while the update check
                            // runs.
                            RemoteIconKt.CupertinoActivityIndicator_PZ_HvWI(SizeKt.size_3ABfNKs(emptyModifier, 16f), 0f, ColorKt.IosBlue, 0, composer, 6, 10)
                            composer.end(false)
                        }
                        state.isDownloadingUpdate -> {
                            composer.startReplaceGroup(189111652)
                            val progress = state.updateDownloadProgress
                            // A progress of 42.7 shows as 42% because toInt drops the fraction; a
                            // null progress shows the downloading text localized for localTag.
                            val text = if (progress != null) {
                                "${progress.toInt()}%"
                            } else {
                                AppStrings.get("settings_update_downloading", localTag)
                            }
                            TextKt.Text_Nvy7gAk(text, null, ColorKt.getLoonTextSecondary(composer), 0L, null, 0L, null, 0L, 0, false, 0, 0, CharsKt.subtitle(composer), composer, 0, 0, 131066)
                            composer.end(false)
                        }
                        state.canInstallReady -> {
                            composer.startReplaceGroup(189439911)
                            // The ready text uses the info text color, which sets it apart from
                            // the secondary color of the downloading text.
                            TextKt.Text_Nvy7gAk(AppStrings.get("settings_update_ready", localTag), null, ColorKt.getLoonInfoText(composer), 0L, null, 0L, null, 0L, 0, false, 0, 0, CharsKt.subtitle(composer), composer, 0, 0, 131066)
                            composer.end(false)
                        }
                        else -> {
                            composer.startReplaceGroup(189674333)
                            val vertical = Alignment.Companion.CenterVertically
                            // Idle branch: a vertically centred row with 6 dp spacing that holds
                            // an optional dot and a chevron.
                            val rowMeasurePolicy = RowKt.rowMeasurePolicy(Arrangement.SpacedAligned(6f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(9.toByte())), vertical, composer, 54)
                            val groupHashCode = composer.compositeKeyHashCode.hashCode()
                            val compositionLocalMap = composer.currentCompositionLocalScope()
                            val materialized = AbsoluteAlignment.materializeModifier(composer, emptyModifier)
                            composer.startReusableNode()
                            if (composer.inserting) composer.createNode(nodeFactory) else composer.useNode()
                            Updater.set_impl(composer, rowMeasurePolicy, setMeasurePolicy)
                            Updater.set_impl(composer, compositionLocalMap, setResolvedCompositionLocals)
                            Updater.set_impl(composer, groupHashCode, setCompositeKeyHash)
                            Updater.reconcile_impl(composer)
                            Updater.set_impl(composer, materialized, setModifier)
                            // A blue 8 dp circle appears only when update info is present. The
                            // empty else group keeps one group at this position either way, so the
                            // chevron's slots stay aligned when info appears or disappears.
                            if (info != null) {
                                composer.startReplaceGroup(-1838090469)
                                BoxKt.Box(ImageKt.background_bw27NRU(ClipKt.clip(SizeKt.size_3ABfNKs(emptyModifier, 8f), RoundedCornerShapeKt.CircleShape), ColorKt.IosBlue, androidx.compose.ui.graphics.ColorKt.RectangleShape), composer, 0)
                                composer.end(false)
                            } else {
                                composer.startReplaceGroup(-1837827155)
                                composer.end(false)
                            }
                            // The chevron tint comes from LocalLoonColors, so it follows whatever
                            // theme colors are provided above this point.
                            val painter = UuidKt.painterResource(R.drawable.ic_ms_chevron_right, 0, composer)
                            val chevronTint = (composer.consume(ThemeKt.LocalLoonColors) as LoonThemeColors).chevronTint
                            IconKt.Icon_ww6aTOc(painter, null, SizeKt.size_3ABfNKs(emptyModifier, 16f), chevronTint, composer, 440)
                            // end(true) closes the row node and end(false) closes the idle replace
                            // group; swapping them would mismatch the open groups.
                            composer.end(true)
                            composer.end(false)
                        }
                    }
                } else composer.skipToGroupEnd()
            }
            14 -> AboutScreenKt.AboutUpdateCell(first as String, second as AboutUpdateUiState, third as () -> Unit, p1 as GapComposer, Updater.updateChangedFlags(1))
            15 -> CoreScreenKt.ShortcutDragGridItem(first as ShortcutDef, second as ShortcutDragGridItemData, third as ShortcutDragGridCallbacks, p1 as GapComposer, Updater.updateChangedFlags(1))
            16 -> {
                // Draws one shortcut row: a weighted inner row holding icon, title and subtitle on
                // the left, and an add button on the right.
                val localTag = first as String
                val onAdd = second as () -> Unit
                val def = third as ShortcutDef
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // The outer row fills the width, with 14 dp horizontal and 12 dp vertical
                    // padding, and SpaceBetween pushes the button to the far end.
                    val rowModifier = OffsetKt.padding_VpY3zN4(SizeKt.fillMaxWidth(emptyModifier, 1f), 14f, 12f)
                    val vertical = Alignment.Companion.CenterVertically
                    val rowMeasurePolicy = RowKt.rowMeasurePolicy(OffsetKt.SpaceBetween, vertical, composer, 54)
                    val groupHashCode = composer.compositeKeyHashCode.hashCode()
                    val compositionLocalMap = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, rowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(nodeFactory) else composer.useNode()
                    Updater.set_impl(composer, rowMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, compositionLocalMap, setResolvedCompositionLocals)
                    Updater.set_impl(composer, groupHashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)

                    // Weight 1 with fill true makes the inner row take all the width that the
                    // button leaves free.
                    val weightElement = LayoutWeightElement(1f, true)
                    val innerRowMeasurePolicy = RowKt.rowMeasurePolicy(OffsetKt.Start, vertical, composer, 48)
                    val groupHashCode2 = composer.compositeKeyHashCode.hashCode()
                    val compositionLocalMap2 = composer.currentCompositionLocalScope()
                    val materialized2 = AbsoluteAlignment.materializeModifier(composer, weightElement)
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(nodeFactory) else composer.useNode()
                    Updater.set_impl(composer, innerRowMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, compositionLocalMap2, setResolvedCompositionLocals)
                    `Token$ID$EnumUnboxingLocalUtility`.m(groupHashCode2, composer, setCompositeKeyHash, composer)
                    Updater.set_impl(composer, materialized2, setModifier)

                    // A 36 dp box centres the shortcut's own icon content, whatever its size.
                    val iconModifier = SizeKt.size_3ABfNKs(emptyModifier, 36f)
                    val boxMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.Center, false)
                    val groupHashCode3 = composer.compositeKeyHashCode.hashCode()
                    val compositionLocalMap3 = composer.currentCompositionLocalScope()
                    val materialized3 = AbsoluteAlignment.materializeModifier(composer, iconModifier)
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(nodeFactory) else composer.useNode()
                    Updater.set_impl(composer, boxMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, compositionLocalMap3, setResolvedCompositionLocals)
                    `Token$ID$EnumUnboxingLocalUtility`.m(groupHashCode3, composer, setCompositeKeyHash, composer)
                    Updater.set_impl(composer, materialized3, setModifier)
                    def.icon.invoke(composer, 0)
                    composer.end(true)

                    // A 12 dp gap separates the icon from the text column.
                    OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(emptyModifier, 12f))

                    val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Companion.Start, composer, 0)
                    val groupHashCode4 = composer.compositeKeyHashCode.hashCode()
                    val compositionLocalMap4 = composer.currentCompositionLocalScope()
                    val materialized4 = AbsoluteAlignment.materializeModifier(composer, emptyModifier)
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(nodeFactory) else composer.useNode()
                    Updater.set_impl(composer, columnMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, compositionLocalMap4, setResolvedCompositionLocals)
                    `Token$ID$EnumUnboxingLocalUtility`.m(groupHashCode4, composer, setCompositeKeyHash, composer)
                    Updater.set_impl(composer, materialized4, setModifier)
                    // The title keeps the base text style and replaces only the font weight with
                    // SemiBold.
                    val titleStyle = TextStyle.`copy_p1EtxEg$default`(CharsKt.value(composer), 0L, 0L, FontWeight.SemiBold, null, 0L, 0L, null, null, 16777211)
                    TextKt.Text_Nvy7gAk(def.title, null, ColorKt.getLoonTextPrimary(composer), 0L, null, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 0, 0, 131066)
                    TextKt.Text_Nvy7gAk(def.subtitle, null, ColorKt.getLoonTextSecondary(composer), 0L, null, 0L, null, 0L, 0, false, 0, 0, CharsKt.subtitle(composer), composer, 0, 0, 131066)
                    // The first end(true) closes the column and the second closes the weighted
                    // inner row. The button then joins the outer row, and the final end(true)
                    // closes that row.
                    composer.end(true)
                    composer.end(true)
                    // The label is the shortcuts_add string for localTag, and tapping the tinted
                    // add button calls onAdd.
                    RemoteIconKt.CupertinoButton(AppStrings.get("shortcuts_add", localTag), onAdd, null, CupertinoButtonStyle.Tinted, R.drawable.ic_ms_add, false, composer, 3072, 36)
                    composer.end(true)
                } else composer.skipToGroupEnd()
            }
            // Branches 17 to 20 forward record, diagnostics, log and network share data with their
            // captured callbacks or strings.
            17 -> DnsScreenKt.DnsDetailMetadataGrid(first as DnsRecord, second as String?, third as String, p1 as GapComposer, Updater.updateChangedFlags(1))
            18 -> DnsScreenKt.DnsDiagnosticsCard(first as String, second as DnsDiagnosticsState, third as DnsDiagnosticsCallbacks, p1 as GapComposer, Updater.updateChangedFlags(1))
            19 -> CoreScreenKt.LogDetailMessageCard(first as String, second as String, third as () -> Unit, p1 as GapComposer, Updater.updateChangedFlags(1))
            20 -> CoreScreenKt.NetworkShareListContent(first as NetworkShareInfoData, second as IosHapticHelper, third as NetworkShareCallbacks, p1 as GapComposer, Updater.updateChangedFlags(65))
            21 -> {
                val state = first as CameraPermissionState
                val localTag = second as String
                val onResult = third as (Any?) -> Unit
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // With permission granted, a full-size column shows a hint above the camera
                    // view. Without it, the denied card shows instead, with the request and
                    // settings actions and the permanently denied flag from state.
                    if (state.hasPermission) {
                        composer.startReplaceGroup(1216545401)
                        val fillElement = SizeKt.FillWholeMaxSize
                        val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Companion.Start, composer, 0)
                        val groupHashCode = composer.compositeKeyHashCode.hashCode()
                        val compositionLocalMap = composer.currentCompositionLocalScope()
                        val materialized = AbsoluteAlignment.materializeModifier(composer, fillElement)
                        composer.startReusableNode()
                        if (composer.inserting) composer.createNode(nodeFactory) else composer.useNode()
                        Updater.set_impl(composer, columnMeasurePolicy, setMeasurePolicy)
                        Updater.set_impl(composer, compositionLocalMap, setResolvedCompositionLocals)
                        Updater.set_impl(composer, groupHashCode, setCompositeKeyHash)
                        Updater.reconcile_impl(composer)
                        Updater.set_impl(composer, materialized, setModifier)
                        // The hint spans the full width, with 20 dp horizontal and 10 dp vertical
                        // padding.
                        TextKt.Text_Nvy7gAk(AppStrings.get("qr_scan_hint", localTag), OffsetKt.padding_VpY3zN4(SizeKt.fillMaxWidth(emptyModifier, 1f), 20f, 10f), ColorKt.getLoonTextSecondary(composer), 0L, null, 0L, null, 0L, 0, false, 0, 0, CharsKt.callout(composer), composer, 48, 0, 131064)
                        // Weight 1 gives the camera view all the height left below the hint, and
                        // scan results go to onResult.
                        QrScanScreenKt.QrCameraContent(LayoutWeightElement(1f, true), onResult, composer, 0)
                        composer.end(true)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(1217177398)
                        // The card takes the flags, the localTag and both actions in this argument
                        // order, with 0 as its first argument.
                        QrScanScreenKt.QrPermissionDeniedCard(0, composer, localTag, state.requestPermission, state.openSettings, state.permanentlyDenied)
                        composer.end(false)
                    }
                } else composer.skipToGroupEnd()
            }
            // Branches 22 to 26 forward the request log and rules screens' state, callback and
            // string captures unchanged.
            22 -> RequestLogsScreenKt.RequestLogsFilterSheets(first as String, second as RequestFilterUiState, third as RequestFilterSheetCallbacks, p1 as GapComposer, Updater.updateChangedFlags(1))
            23 -> RequestLogsScreenKt.RequestDetailTargetCard(first as RequestRecord, second as String, third as (Any?) -> Unit, p1 as GapComposer, Updater.updateChangedFlags(1))
            24 -> RequestLogsScreenKt.RequestDetailSourceCard(first as RequestRecord, second as String, third as String?, p1 as GapComposer, Updater.updateChangedFlags(1))
            25 -> RulesScreenKt.RulesSheetsHost(first as String, second as RulesSheetsState, third as RulesSheetsCallbacks, p1 as GapComposer, Updater.updateChangedFlags(1))
            26 -> RulesScreenKt.RuleAttributesCard(first as IndexedRule, second as String, third as (Any?) -> Unit, p1 as GapComposer, Updater.updateChangedFlags(1))
            // ScriptsScreen receives two no-argument callbacks and the unsaved-editor callback in
            // captured order, so this object must be built with them in that order.
            27 -> ScriptsScreenKt.ScriptsScreen(first as () -> Unit, second as () -> Unit, third as (Boolean) -> Unit, p1 as GapComposer, Updater.updateChangedFlags(1))
            28 -> ScriptsScreenKt.ScriptTemplatePickerSheet(first as String?, second as () -> Unit, third as (Any?) -> Unit, p1 as GapComposer, Updater.updateChangedFlags(1))
            else -> ScriptsScreenKt.ScriptsDialogsHost(first as ScriptListDialogsState, second as () -> Unit, third as ScriptDialogsCallbacks, p1 as GapComposer, Updater.updateChangedFlags(7))
        }
        // Every branch returns Unit, including the scroll, drag and proxy ones, so callers read
        // their effects only from refs, state or the view model.
        return Unit
    }
}
