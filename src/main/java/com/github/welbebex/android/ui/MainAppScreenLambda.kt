/*
 * A single one-argument function object holds four captured values and uses a byte tag to pick one
 * of fifteen bodies to run. Some bodies launch coroutines: after a file pick, after a settings
 * toggle, for a geo-file update or for a profile save. Others step animations each frame
 * (Animatable clamping, InfiniteTransition ticks and mouse-wheel decay), start text input or close
 * a context menu, register a lifecycle observer, or fill LazyColumn content. Each constructor
 * decides which field holds which captured value, and invoke casts the fields back from those same
 * slots, so a tag and its slot layout must agree. The object's own fields never change after
 * construction, but the bodies do change the refs and states they capture.
 */
package com.github.welbebex.android.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.`BackHandlerKt$BackHandler$lambda$4$0$$inlined$onDispose$1`
import androidx.camera.camera2.impl.`UseCaseSurfaceManager$$ExternalSyntheticLambda0`
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.durationScale
import androidx.compose.animation.core.updateState
import androidx.compose.foundation.gestures.`DraggableNode$drag$2`
import androidx.compose.foundation.gestures.MouseWheelScrollingLogic
import androidx.compose.foundation.gestures.`ScrollingLogic$nestedScrollScope$1`
import androidx.compose.foundation.gestures.isLowScrollingDelta
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.`LazyListScope$items$1`
import androidx.compose.foundation.text.`BasicTextFieldKt$$ExternalSyntheticLambda6`
import androidx.compose.foundation.text.`CoreTextFieldKt$CoreTextField$lambda$18$0$$inlined$onDispose$1`
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuSession
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.foundation.text.input.internal.selection.TextToolbarState
import androidx.compose.runtime.`Latch$await$2$2`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.focus.`FocusOwnerImpl$$ExternalSyntheticLambda1`
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TextInputService
import androidx.compose.ui.text.input.TextInputSession
import androidx.compose.ui.window.`AndroidPopup_androidKt$$ExternalSyntheticLambda2`
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.`LifecycleEffectKt$$ExternalSyntheticLambda0`
import com.github.kr328.clash.core.model.Proxy
import com.github.welbebex.android.core.ClashCoreEnsureCoreLoaded2
import com.github.welbebex.android.data.GeoFile
import com.github.welbebex.android.data.GeoFileInfo
import com.github.welbebex.android.data.ProfileItem
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.receiver.BootReceiverOnReceive1
import com.github.welbebex.android.ui.components.IosHapticHelper
import com.github.welbebex.android.ui.screens.AboutScreenLocalState
import com.github.welbebex.android.ui.screens.AppRoutingScreenKtExternalSyntheticLambda16
import com.github.welbebex.android.ui.screens.CoreScreenKtCoreScreen21
import com.github.welbebex.android.ui.screens.CoreScreenKtExternalSyntheticLambda3
import com.github.welbebex.android.ui.screens.CoreScreenState
import com.github.welbebex.android.ui.screens.DashboardProxySummary
import com.github.welbebex.android.ui.screens.DnsScreenKtExternalSyntheticLambda24
import com.github.welbebex.android.ui.screens.ProfilesDialogActions
import com.github.welbebex.android.ui.screens.ProfilesModalState
import com.github.welbebex.android.ui.screens.ProxiesScreenKtProxyGroupListSectionInlinedItemsIndexed2
import com.github.welbebex.android.ui.screens.QrScanScreenKtExternalSyntheticLambda12
import com.github.welbebex.android.ui.screens.RequestAppOption
import com.github.welbebex.android.ui.screens.ScriptsScaffoldActions
import com.github.welbebex.android.ui.screens.ScriptsScreenKtScriptsListScaffoldItems4
import kotlin.jvm.internal.Ref
import kotlin.time.`InstantKt$$ExternalSyntheticLambda0`
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.`BufferedChannel$$ExternalSyntheticLambda2`
import kotlinx.coroutines.flow.internal.`ChannelFlow$collect$2`
import kotlinx.coroutines.launch
import org.yaml.snakeyaml.tokens.`Token$ID$EnumUnboxingLocalUtility`

/**
 * One class shared by several single-argument lambdas; [classId] selects which body runs
 * and the four captured values are read from [first]..[fourth].
 */
class MainAppScreenLambda : Function1<Any?, Any?> {
    /**
     * Set once by a constructor. Tags 0 to 13 each have their own branch in invoke, and any other
     * value falls through to the else branch, which builds the scripts list.
     */
    val classId: Byte
    /**
     * The four slots are untyped, and which value lands in which slot depends on the constructor.
     * A value stored in the wrong slot fails only when invoke casts it, as a ClassCastException.
     */
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    constructor(owner: LifecycleOwner, context: Context, state: MutableState<*>, state1: MutableState<*>) {
        // Tag 12 puts the context in third and the first state in second, which is exactly where
        // branch 12 reads them.
        this.classId = 12
        this.first = owner
        this.third = context
        this.second = state
        this.fourth = state1
    }

    /**
     * Tag 2 puts the coroutine scope in second and the float ref in fourth, matching the reads in
     * branch 2.
     */
    constructor(state: MutableState<*>, transition: InfiniteTransition, ref: Ref.FloatRef, scope: CoroutineScope) {
        this.classId = 2
        this.first = state
        this.third = transition
        this.fourth = ref
        this.second = scope
    }

    // z only tells this overload apart from the one taking the id last
    constructor(b: Byte, o: Any?, o1: Any?, o2: Any?, o3: Any?, z: Boolean) {
        // The slots here are not stored in argument order: o goes to second, o1 to third, o2 to
        // first and o3 to fourth. For example, (7, scope, context, path, coreState, false) gives
        // the layout branch 7 expects: second is the CoroutineScope, third the Context, first the
        // String and fourth the CoreScreenState.
        this.classId = b
        this.second = o
        this.third = o1
        this.first = o2
        this.fourth = o3
    }

    /**
     * Tag 6 puts the settings manager in fourth, the scope in second and the context in third.
     */
    constructor(state: AboutScreenLocalState, manager: SettingsManager, scope: CoroutineScope, context: Context) {
        this.classId = 6
        this.first = state
        this.fourth = manager
        this.second = scope
        this.third = context
    }

    /**
     * Tag 10 puts the actions in fourth and the context in third, matching branch 10.
     */
    constructor(state: ProfilesModalState, scope: CoroutineScope, actions: ProfilesDialogActions, context: Context) {
        this.classId = 10
        this.first = state
        this.second = scope
        this.fourth = actions
        this.third = context
    }

    /**
     * This is the only constructor that stores its arguments in order, with the tag passed last.
     */
    constructor(o: Any?, o1: Any?, o2: Any?, o3: Any?, b: Byte) {
        this.classId = b
        this.first = o
        this.second = o1
        this.third = o2
        this.fourth = o3
    }

    /**
     * Branches 4 and 12 return the object they build at their end; every other branch returns
     * Unit. If obj or a field does not have the type its branch expects, the cast throws.
     */
    override fun invoke(obj: Any?): Any? {
        when (classId.toInt()) {
            0 -> {
                val function0 = first as Function0<*>
                val coroutineScope = second as CoroutineScope
                val context = third as Context
                val proxiesViewModel = fourth as ProxiesViewModel
                val it = obj as Uri?
                if (it != null) {
                    // The string comes from the captured function only once a URI has arrived, so
                    // it reflects the value at pick time. It must really be a String, or the cast
                    // throws.
                    val s = function0.invoke() as String
                    // The work runs on Dispatchers.IO in the captured scope, so this call returns
                    // before that work is done.
                    coroutineScope.launch(
                        Dispatchers.IO,
                        block = `DraggableNode$drag$2`(context, it, proxiesViewModel, s, null, 10.toByte())
                    )
                }
                // A null URI, as from a cancelled pick, launches nothing.
                return Unit
            }
            1 -> {
                val animatable = first as Animatable<Any?, AnimationVector>
                val animationState = second as AnimationState<Any?, AnimationVector>
                val function1 = third as Function1<Any?, *>?
                val booleanRef = fourth as Ref.BooleanRef
                val it2 = obj as AnimationScope<Any?, AnimationVector>
                // The animation scope's current frame is copied into the Animatable's internal
                // state first, so the clamp and the callback see this frame's value.
                it2.updateState(animatable.internalState)
                val clamped = animatable.clampToBounds(it2.value)
                // Take bounds of 0 to 100. A frame value of 120 clamps to 100, which differs, so
                // the value is pinned, the animation is cancelled and the flag is set. A frame
                // value of 50 stays equal, so only the callback runs.
                if (clamped != it2.value) {
                    animatable.internalState.value = clamped
                    animationState.value = clamped
                    if (function1 != null) {
                        // The callback runs after both states hold the clamped value, so it never
                        // sees the out-of-range value.
                        function1.invoke(animatable)
                    }
                    it2.cancelAnimation()
                    // Setting this flag is the only sign, seen after the animation stops, that it
                    // ended by hitting a bound rather than by finishing.
                    booleanRef.element = true
                } else if (function1 != null) {
                    function1.invoke(animatable)
                }
                return Unit
            }
            2 -> {
                val mutableState = first as MutableState<State<*>?>
                val infiniteTransition = third as InfiniteTransition
                val floatRef = fourth as Ref.FloatRef
                val coroutineScope2 = second as CoroutineScope
                val frameTimeNanos = obj as Long
                // When the state holds a non-null State, that State's value replaces the frame
                // time as the play time. The frame time is still used for the start time.
                val playTimeOverride = mutableState.value
                val playTimeNanos =
                    if (playTimeOverride != null) (playTimeOverride.value as Number).toLong() else frameTimeNanos
                val startTimeNanos = infiniteTransition.startTimeNanos
                val mutableVector = infiniteTransition._animations
                // The transition restarts when it has never started (start time still
                // Long.MIN_VALUE) or when the coroutine context's duration scale differs from the
                // one recorded last frame.
                if (startTimeNanos == Long.MIN_VALUE ||
                    floatRef.element != coroutineScope2.coroutineContext.durationScale
                ) {
                    // The start time becomes this frame, and every child animation is flagged to
                    // take its own time offset on the next pass.
                    infiniteTransition.startTimeNanos = frameTimeNanos
                    val content = mutableVector.content
                    val size = mutableVector.size
                    for (i1 in 0 until size) {
                        (content[i1] as InfiniteTransition.TransitionAnimationState<*, *>).startOnTheNextFrame = true
                    }
                    floatRef.element = coroutineScope2.coroutineContext.durationScale
                }
                val scale = floatRef.element
                // A scale of zero means animations are off: every child animation jumps to its
                // target value and stays flagged to restart. isRunning is not touched in this
                // case.
                if (scale == 0.0f) {
                    // Animations are disabled: jump every animation to its target.
                    val content = mutableVector.content
                    val size = mutableVector.size
                    for (i in 0 until size) {
                        val transitionAnimationState =
                            content[i] as InfiniteTransition.TransitionAnimationState<Any?, AnimationVector>
                        val mutableTargetValue = transitionAnimationState.animation.mutableTargetValue
                        transitionAnimationState.value = mutableTargetValue
                        transitionAnimationState.startOnTheNextFrame = true
                    }
                } else {
                    // Elapsed time is divided by the scale. For example, a play time of 3,000,000
                    // ns, a start of 1,000,000 ns and a scale of 0.5 give 4,000,000 ns. A scale of
                    // 2 halves the elapsed time instead.
                    val playTime = ((playTimeNanos - infiniteTransition.startTimeNanos) / scale).toLong()
                    val content = mutableVector.content
                    val size = mutableVector.size
                    var allFinished = true
                    for (i1 in 0 until size) {
                        val transitionAnimationState =
                            content[i1] as InfiniteTransition.TransitionAnimationState<Any?, AnimationVector>
                        var isFinished = transitionAnimationState.isFinished
                        if (!isFinished) {
                            // refreshChildNeeded is cleared whenever any unfinished child is
                            // stepped.
                            infiniteTransition.refreshChildNeeded = false
                            if (transitionAnimationState.startOnTheNextFrame) {
                                transitionAnimationState.startOnTheNextFrame = false
                                // The offset is the transition time on the child's first frame, so
                                // each child's own play time begins at 0 no matter when it joined.
                                transitionAnimationState.playTimeNanosOffset = playTime
                            }
                            val animationPlayTime = playTime - transitionAnimationState.playTimeNanosOffset
                            transitionAnimationState.value =
                                transitionAnimationState.animation.getValueFromNanos(animationPlayTime)
                            // The finished state is saved on the child, so a child that has
                            // finished is skipped on later frames until something flags it again.
                            isFinished = transitionAnimationState.animation.isFinishedFromNanos(animationPlayTime)
                            transitionAnimationState.isFinished = isFinished
                        }
                        if (!isFinished) {
                            allFinished = false
                        }
                    }
                    // isRunning becomes false only when every child has finished. With no
                    // children, allFinished stays true and it becomes false.
                    infiniteTransition.isRunning = !allFinished
                }
                return Unit
            }
            3 -> {
                val floatRef2 = first as Ref.FloatRef
                val mouseWheelScrollingLogic = second as MouseWheelScrollingLogic
                val scrollingLogicNestedScrollScope1 = third as `ScrollingLogic$nestedScrollScope$1`
                val androidPopupLambda = fourth as `AndroidPopup_androidKt$$ExternalSyntheticLambda2`
                val animateDecay = obj as AnimationScope<*, *>
                // The float ref holds the total distance already handled, so this is the new
                // distance since the last frame. For example, a previous total of 10 and a value
                // of 25 give a delta of 15.
                val f3 = (animateDecay.value as Number).toFloat() - floatRef2.element
                if (!isLowScrollingDelta(f3)) {
                    // The dispatch returns what the scroll actually consumed. If a noticeable
                    // amount is left over, the scroll hit an edge, so the decay is cancelled and
                    // the total is left unchanged.
                    if (!isLowScrollingDelta(
                            f3 - mouseWheelScrollingLogic.dispatchMouseWheelScroll(scrollingLogicNestedScrollScope1, f3)
                        )
                    ) {
                        animateDecay.cancelAnimation()
                        return Unit
                    }
                    // The total grows only when the delta was consumed almost fully. In the
                    // example above, it becomes 25.
                    floatRef2.element += f3
                }
                // The captured predicate is checked on the running total on every frame, even when
                // the delta was too small to dispatch. The decay stops once it returns true.
                if (androidPopupLambda.invoke(floatRef2.element) as Boolean) {
                    animateDecay.cancelAnimation()
                }
                return Unit
            }
            4 -> {
                val legacyTextFieldState = first as LegacyTextFieldState
                val textInputService = second as TextInputService
                val textFieldValue = third as TextFieldValue
                val imeOptions = fourth as ImeOptions
                // Input starts only while the field is focused. Otherwise nothing is started, but
                // the same object is still returned.
                if (legacyTextFieldState.hasFocus) {
                    val processor = legacyTextFieldState.processor
                    val onValueChange = legacyTextFieldState.onValueChange
                    val onImeActionPerformed = legacyTextFieldState.onImeActionPerformed
                    // The edit-command callback captures this ref before any session exists. The
                    // ref is filled in after startInput, so the callback must not need the session
                    // until then.
                    val objectRef = Ref.ObjectRef<TextInputSession>()
                    val onEditCommand =
                        `FocusOwnerImpl$$ExternalSyntheticLambda1`(processor, onValueChange, objectRef, 12.toByte())
                    val platformTextInputService = textInputService.platformTextInputService
                    // The platform input starts first. Only then is the session object created and
                    // published as the service's current session and the field's session.
                    platformTextInputService.startInput(textFieldValue, imeOptions, onEditCommand, onImeActionPerformed)
                    val textInputSession = TextInputSession(textInputService, platformTextInputService)
                    textInputService._currentInputSession.set(textInputSession)
                    objectRef.element = textInputSession
                    legacyTextFieldState.inputSession = textInputSession
                }
                // The returned object is created with no arguments and keeps no reference to the
                // session started above.
                return `CoreTextFieldKt$CoreTextField$lambda$18$0$$inlined$onDispose$1`()
            }
            5 -> {
                val function02 = first as Function0<*>
                val basicTextFieldLambda = second as `BasicTextFieldKt$$ExternalSyntheticLambda6`?
                val textFieldSelectionState = third as TextFieldSelectionState
                val textToolbarState = fourth as TextToolbarState
                val session = obj as TextContextMenuSession
                // The captured function always runs first, whether or not the session is closed.
                function02.invoke()
                // With no predicate the menu session is always closed. With a predicate, it is
                // closed only when the predicate returns true.
                if (if (basicTextFieldLambda != null) basicTextFieldLambda.invoke() as Boolean else true) {
                    session.close()
                }
                // The toolbar state is set last, after any close, in both cases.
                textFieldSelectionState.textToolbarState = textToolbarState
                return Unit
            }
            6 -> {
                val aboutScreenLocalState = first as AboutScreenLocalState
                val settingsManager = fourth as SettingsManager
                val coroutineScope3 = second as CoroutineScope
                val context2 = third as Context
                val enabled = obj as Boolean
                // The screen state is updated first, then the value is saved under the key
                // "auto_check_update" through the preference helper.
                aboutScreenLocalState.autoCheckUpdate = enabled
                `Token$ID$EnumUnboxingLocalUtility`.m(settingsManager.prefs, "auto_check_update", enabled)
                if (enabled) {
                    // A launch happens only when the switch is turned on. Turning it off just
                    // saves false.
                    coroutineScope3.launch(block = ClashCoreEnsureCoreLoaded2(context2, null, 4.toByte()))
                }
                return Unit
            }
            7 -> {
                val coroutineScope4 = second as CoroutineScope
                val context3 = third as Context
                val str = first as String
                val coreScreenState = fourth as CoreScreenState
                val geoFileInfo = obj as GeoFileInfo
                // Both callbacks are bound to the same CoreScreenState. The second one refers to
                // its refreshGeoFiles method by name.
                val onReload = CoreScreenKtExternalSyntheticLambda3(coreScreenState, 0.toByte())
                val refreshGeoFiles = CoreScreenKtCoreScreen21(
                    0, coreScreenState, CoreScreenState::class.java,
                    "refreshGeoFiles", "refreshGeoFiles()V", 0, 2.toByte()
                )
                // The match is by file name against the known geo files, and only the first match
                // is used. An unknown name does nothing.
                val file = GeoFile.all.firstOrNull { it.fileName == geoFileInfo.fileName }
                if (file != null) {
                    coroutineScope4.launch(
                        block = BootReceiverOnReceive1(
                            onReload, geoFileInfo, context3, file, refreshGeoFiles, str, null, 7.toByte()
                        )
                    )
                }
                return Unit
            }
            8 -> {
                val function2 = second as Function2<Any?, Any?, *>
                val dashboardProxySummary = third as DashboardProxySummary
                val function04 = first as Function0<*>
                val mutableState2 = fourth as MutableState<String>
                val proxy = obj as Proxy
                // The chosen proxy is passed together with the summary's main group name. After
                // that, the text state is cleared to an empty string and then the second callback
                // runs, always in this order.
                function2.invoke(dashboardProxySummary.mainGroupName, proxy)
                mutableState2.value = ""
                function04.invoke()
                return Unit
            }
            9 -> {
                val list = first as List<*>
                val str2 = second as String
                val iosHapticHelper = third as IosHapticHelper
                val function13 = fourth as Function1<*, *>
                val lazyColumn = obj as LazyListIntervalContent
                // The key and content-type lambdas both read from the same list by index, so the
                // list must not change size while the column uses it.
                val keySelector = DnsScreenKtExternalSyntheticLambda24(23.toByte())
                val size = list.size
                val key = `Latch$await$2$2`(keySelector, list, 14.toByte())
                val contentType = ProxiesScreenKtProxyGroupListSectionInlinedItemsIndexed2(list, 2.toByte())
                val itemContent = ScriptsScreenKtScriptsListScaffoldItems4(list, str2, iosHapticHelper, function13)
                // This adds one item per list entry. An empty list simply adds no items; unlike
                // the else branch, there is no placeholder.
                lazyColumn.items(size, key, contentType, ComposableLambdaImpl(2039820996, true, itemContent))
                return Unit
            }
            10 -> {
                val profilesModalState = first as ProfilesModalState
                val coroutineScope5 = second as CoroutineScope
                val profilesDialogActions = fourth as ProfilesDialogActions
                val context4 = third as Context
                val profile = obj as ProfileItem
                // The editing profile is cleared right away, before the launched coroutine runs,
                // so the UI state no longer points at it during the save.
                profilesModalState.editingProfile = null
                coroutineScope5.launch(
                    block = `ChannelFlow$collect$2`(profilesDialogActions, profile, context4, null, 8.toByte())
                )
                return Unit
            }
            11 -> {
                val isPinchingPath = first as Ref.BooleanRef
                val onpinchMaxPath = second as Function1<Float, *>
                val state1Path = third as State<Function0<*>>
                val state2Path = fourth as State<Function0<*>>
                // The flag is set first, so code that checks it during the calls below sees a
                // pinch already under way.
                isPinchingPath.element = true
                // The callback is called with 0 as its argument.
                onpinchMaxPath.invoke(0.0f)
                // Each State's value is read when this runs, so the newest function stored in it
                // is called, not the one current at construction.
                state1Path.value.invoke()
                state2Path.value.invoke()
                return Unit
            }
            12 -> {
                val owner = first as LifecycleOwner
                val context5 = third as Context
                val state = second as MutableState<*>
                val state1 = fourth as MutableState<*>
                // The observer is built from the context and both states, then added to the
                // owner's lifecycle.
                val observer = `LifecycleEffectKt$$ExternalSyntheticLambda0`(context5, state, state1, 1.toByte())
                owner.lifecycle.addObserver(observer)
                // The returned object keeps the owner and the same observer instance.
                return `BackHandlerKt$BackHandler$lambda$4$0$$inlined$onDispose$1`(owner, observer, 8.toByte())
            }
            13 -> {
                val list = first as List<*>
                val str3 = second as String
                val requestAppOption = third as RequestAppOption
                val function14 = fourth as Function1<*, *>
                val lazyColumn = obj as LazyListIntervalContent
                val allAppsItem = `BufferedChannel$$ExternalSyntheticLambda2`(str3, requestAppOption, function14, 7.toByte())
                // A fixed item keyed "all_apps" always comes first, before the per-app rows, even
                // when the list is empty.
                lazyColumn.item("all_apps", null, ComposableLambdaImpl(1422885196, true, allAppsItem))
                val size = list.size
                val key = `UseCaseSurfaceManager$$ExternalSyntheticLambda0`(list, 1.toByte())
                val appItem = AppRoutingScreenKtExternalSyntheticLambda16(1.toByte(), list, requestAppOption, function14)
                val itemContent = ComposableLambdaImpl(959457045, true, appItem)
                // Every per-app row uses one shared content type, while the keys come from the
                // list.
                lazyColumn.items(size, key, `LazyListScope$items$1`.INSTANCE, itemContent)
                return Unit
            }
            else -> {
                // This branch handles every tag not matched above, so a constructor given an
                // unknown tag ends up here and casts its fields as a script list.
                val list = first as List<*>
                val str4 = second as String
                val set = third as Set<*>
                val scriptsScaffoldActions = fourth as ScriptsScaffoldActions
                val lazyColumn = obj as LazyListIntervalContent
                // An empty list gives a single item keyed "scripts_empty" built from the string.
                // Otherwise there is one item per script, with no placeholder.
                if (list.isEmpty()) {
                    val emptyItem = QrScanScreenKtExternalSyntheticLambda12(str4, 5.toByte())
                    lazyColumn.item("scripts_empty", null, ComposableLambdaImpl(2060228060, true, emptyItem))
                } else {
                    val keySelector = `InstantKt$$ExternalSyntheticLambda0`(18.toByte())
                    val size = list.size
                    val key = `Latch$await$2$2`(keySelector, list, 20.toByte())
                    val contentType = ProxiesScreenKtProxyGroupListSectionInlinedItemsIndexed2(list, 9.toByte())
                    // The row content receives the captured set together with the list, the string
                    // and the actions, so every row can use all of them.
                    val itemContent = ScriptsScreenKtScriptsListScaffoldItems4(list, set, str4, scriptsScaffoldActions)
                    lazyColumn.items(size, key, contentType, ComposableLambdaImpl(802480018, true, itemContent))
                }
                return Unit
            }
        }
    }
}
