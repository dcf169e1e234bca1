/*
 * Drives the swipe-back exit of a sub-screen. Edge drags and predictive-back events move
 * edgeOffset, and the gesture then ends in one of two ways: it commits, animating the offset to
 * full width and popping to the parent sub-screen or the primary screen, or it settles the offset
 * back to zero. Commit-time flags are set during a commit and cleared together by
 * clearGestureCommitState. activeCommitToken ensures only the newest commit clears them on exit.
 * Navigation always goes through state.navigateBackSubScreen, and each finish path waits up to 500
 * ms for the screen and visibleState to settle before restoring the visuals.
 */
package com.github.welbebex.android.ui

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.math.max
import kotlin.math.roundToInt
import java.util.concurrent.CancellationException

/**
 * Owns the local visual + coroutine state behind the sub-screen edge-swipe-back
 * flow, delegating the actual navigation to the hoisted [MainAppState].
 */
class SubScreenEdgeBackController(
    val state: MainAppState,
    val visibleState: MutableTransitionState<Boolean>,
    val coroutineScope: CoroutineScope,
) {
    /**
     * Horizontal pixel offset of the sub-screen; 0 means at rest, and drag updates clamp it to at
     * least 0.
     */
    val edgeOffset: Animatable<Float, AnimationVector1D> = Animatable(0f)
    /**
     * Snapped to 0 before a pop to a parent sub-screen and faded back to 1 over 150 ms once that
     * pop settles; every reset path snaps it to 1.
     */
    val overlayAlpha: Animatable<Float, AnimationVector1D> = Animatable(1f)

    /**
     * Stays 0 until assigned. In that case the commit target falls back to fallbackSweepWidthPx,
     * or to 1 px.
     */
    val containerWidthPx = mutableFloatStateOf(0f)
    val fallbackSweepWidthPx = mutableFloatStateOf(0f)
    val reduceMotion = mutableStateOf(false)
    val isEdgeDragging = mutableStateOf(false)
    val isPredictiveBackActive = mutableStateOf(false)
    /**
     * Set true when performGestureExitCommit begins. While true, new edge drags are refused and
     * predictive-back events are only drained.
     */
    var isCommittingGestureExit by mutableStateOf(false)
    val skipVisibilityExit = mutableStateOf(false)
    val skipNestedTransition = mutableStateOf(false)

    val gestureExitingFromScreen = mutableStateOf<SubScreen?>(null)
    val expectedPostBackScreen = mutableStateOf<SubScreen?>(null)
    var isBodyTransitionSettled: (SubScreen?) -> Boolean = { true }
    /**
     * Each launched commit takes the next value, and resetImmediately also increments it. A
     * commit's finally block clears the shared state only if its token is still current, so a
     * stale commit cannot wipe a newer one's flags.
     */
    var activeCommitToken = 0

    fun clearGestureCommitState() {
        isCommittingGestureExit = false
        skipVisibilityExit.value = false
        skipNestedTransition.value = false
        gestureExitingFromScreen.value = null
        expectedPostBackScreen.value = null
    }

    /**
     * The flags are set before navigating so they are already in place when the screen switches to
     * the parent.
     */
    suspend fun finishCommitToParentSubScreen(expectedPostBack: SubScreen) {
        expectedPostBackScreen.value = expectedPostBack
        skipNestedTransition.value = true
        overlayAlpha.snapTo(0f)
        state.navigateBackSubScreen()
        // Waits until the parent is current and either the visibility transition has settled at
        // visible or no sub-screen animation is running. A timeout simply continues.
        withTimeoutOrNull(500L) {
            snapshotFlow { Triple(state.currentSubScreen, visibleState.isIdle, visibleState.targetState) }
                .first { (currentScreen, isIdle, targetState) ->
                    val transitionFinished = isIdle && targetState
                    currentScreen == expectedPostBack && (transitionFinished || !state.isSubScreenAnimating)
                }
        }
        // If navigation ended up elsewhere, the offset and alpha are restored and the flags are
        // left as they are. The caller's finally block still clears the flags when its token matches.
        if (state.currentSubScreen != expectedPostBack) {
            edgeOffset.snapTo(0f)
            overlayAlpha.snapTo(1f)
            return
        }
        edgeOffset.snapTo(0f)
        clearGestureCommitState()
        overlayAlpha.animateTo(1f, animationSpec = tween(durationMillis = 150, easing = FastOutSlowInEasing))
    }

    suspend fun finishCommitToPrimaryScreen() {
        expectedPostBackScreen.value = null
        skipVisibilityExit.value = true
        // skipVisibilityExit is raised first so the pop to the primary screen happens with that
        // flag already set.
        state.navigateBackSubScreen()
        // Waits for the stack to empty and for the transition to be idle, heading to hidden, or no
        // longer animating.
        withTimeoutOrNull(500L) {
            snapshotFlow { Triple(state.currentSubScreen, visibleState.isIdle, visibleState.targetState) }
                .first { (currentScreen, isIdle, targetState) ->
                    currentScreen == null && (isIdle || !targetState || !state.isSubScreenAnimating)
                }
        }
        if (state.currentSubScreen != null) return
        edgeOffset.snapTo(0f)
        overlayAlpha.snapTo(1f)
    }

    /**
     * Edge-drag is accepted only when no predictive-back gesture is in progress and
     * no terminal commit is running.
     */
    val canAcceptEdgeDrag: Boolean get() = !isCommittingGestureExit &&
        !isPredictiveBackActive.value

    /**
     * Predictive-back drain loop. While a commit is running or motion is reduced the
     * events are only drained and the pop happens afterwards; otherwise progress is
     * routed to the edge-offset visual and the terminal case is chosen from the final
     * edge offset. Cancellation settles the offset back and is rethrown;
     * `isPredictiveBackActive` is reset here on every exit.
     */
    suspend fun handlePredictiveBack(backEvents: Flow<BackEventCompat>) {
        // While a commit runs or motion is reduced, events are drained without moving the offset.
        if (isCommittingGestureExit || reduceMotion.value) {
            backEvents.collect {}
            // The pop happens only after the stream completes normally. If a commit is running,
            // that commit performs the pop itself.
            if (!isCommittingGestureExit) {
                state.navigateBackSubScreen()
                resetImmediately()
            }
            return
        }
        isPredictiveBackActive.value = true
        try {
            backEvents.collect { event ->
                val dragProgress =
                    PredictiveBackMotionTokens.dragProgressFor(
                        event = event,
                        edgeOffsetPx = edgeOffset.value,
                        containerWidthPx = containerWidthPx.floatValue,
                        currentScreen = state.currentSubScreen,
                        isEdgeDragging = isEdgeDragging.value,
                        isCommittingGestureExit = isCommittingGestureExit,
                    )
                // The first event of a gesture snaps the offset into place; later events animate
                // toward the new position.
                if (PredictiveBackMotionTokens.isFreshGestureEvent(event)) {
                    edgeOffset.snapTo(dragProgress * containerWidthPx.floatValue)
                } else {
                    edgeOffset.animateTo(dragProgress * containerWidthPx.floatValue)
                }
            }
            // An offset of at most 1 px means the gesture barely moved, so it does a plain pop
            // with the offset snapped to 0. Otherwise the commit continues from the current
            // offset.
            when (
                if (edgeOffset.value <= 1f) {
                    PredictiveBackCompletionAction.STANDARD_EXIT_TRANSITION
                } else {
                    PredictiveBackCompletionAction.GESTURE_EXIT_CONTINUATION
                }
            ) {
                PredictiveBackCompletionAction.GESTURE_EXIT_CONTINUATION -> launchGestureExitCommit()
                PredictiveBackCompletionAction.INSTANT_NAVIGATE -> {
                    state.navigateBackSubScreen()
                    resetImmediately()
                }

                PredictiveBackCompletionAction.STANDARD_EXIT_TRANSITION -> {
                    state.navigateBackSubScreen()
                    edgeOffset.snapTo(0f)
                }
            }
        } catch (cancellation: CancellationException) {
            // A cancelled gesture settles back to zero unless a commit has already taken over. The
            // exception is rethrown so cancellation still propagates.
            if (!isCommittingGestureExit) launchSettleBackToZero()
            throw cancellation
        } finally {
            isPredictiveBackActive.value = false
        }
    }

    fun launchGestureExitCommit() {
        val currentSubScreen = state.currentSubScreen
        // Refuses to start when there is no sub-screen or a commit is already running, so at most
        // one commit is launched at a time.
        if (currentSubScreen == null || isCommittingGestureExit) return
        val token = ++activeCommitToken
        // UNDISPATCHED runs the commit up to its first suspension right away, so
        // isCommittingGestureExit is already true when this returns.
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            performGestureExitCommit(currentSubScreen, token)
        }
    }

    fun launchSettleBackToZero() {
        // Under reduced motion the reset starts immediately; otherwise it is dispatched normally.
        if (reduceMotion.value) {
            coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) { resetImmediately() }
        } else {
            coroutineScope.launch { resetImmediately() }
        }
    }

    /** Moves the edge offset to follow a drag, never below zero. */
    fun snapOffsetFromDrag(offsetPx: Float) {
        // Each drag update starts its own snap right away, so offsets are applied in order
        // without suspending the caller.
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            edgeOffset.snapTo(offsetPx.coerceAtLeast(0f))
        }
    }

    suspend fun performGestureExitCommit(
        screenAtGestureStart: SubScreen,
        commitToken: Int,
    ) {
        isCommittingGestureExit = true
        setEdgeDragging(false)
        gestureExitingFromScreen.value = screenAtGestureStart
        try {
            // Example: width 1080 and offset 300 give a target of 1080. remainingFraction is
            // 780/1080 ≈ 0.722, so 220 × 0.722 ≈ 159 ms. At offset 1000 the fraction gives 16 ms,
            // which is raised to 80. With no width and a fallback below 1, the target is 1 px.
            val targetOffsetPx =
                max(
                    containerWidthPx.floatValue.takeIf { it > 0f }
                        ?: fallbackSweepWidthPx.floatValue.takeIf { it >= 1f }
                        ?: 1f,
                    edgeOffset.value.coerceAtLeast(0f),
                )
            val startOffsetPx = edgeOffset.value.coerceAtLeast(0f)
            val durationMillis =
                if (targetOffsetPx <= 0f || startOffsetPx >= targetOffsetPx) {
                    0
                } else {
                    val remainingFraction =
                        ((targetOffsetPx - startOffsetPx) / targetOffsetPx).coerceIn(0f, 1f)
                    // Scale the reveal by the distance still to travel, within 80..220 ms.
                    (220 * remainingFraction)
                        .roundToInt()
                        .coerceIn(80, 220)
                }
            if (durationMillis > 0) {
                edgeOffset.animateTo(
                    targetValue = targetOffsetPx,
                    animationSpec = tween(durationMillis = durationMillis, easing = FastOutSlowInEasing),
                )
            } else {
                edgeOffset.snapTo(targetOffsetPx)
            }
            // If the screen changed while the offset animated, nothing is popped and the visuals
            // are reset instead.
            if (state.currentSubScreen == screenAtGestureStart) {
                val parentScreen =
                    if (state.subScreenStack.size >= 2) {
                        state.subScreenStack[state.subScreenStack.size - 2]
                    } else {
                        null
                    }
                if (parentScreen == null) {
                    finishCommitToPrimaryScreen()
                } else {
                    finishCommitToParentSubScreen(parentScreen)
                }
            } else {
                resetImmediately()
            }
        } finally {
            if (activeCommitToken == commitToken) clearGestureCommitState()
        }
    }

    suspend fun resetImmediately() {
        // Incrementing the token makes any commit still running skip its own cleanup, since this
        // call has already cleared the state.
        activeCommitToken += 1
        clearGestureCommitState()
        edgeOffset.snapTo(0f)
        overlayAlpha.snapTo(1f)
    }

    fun setEdgeDragging(value: Boolean) {
        isEdgeDragging.value = value
    }

    /** The overlay's horizontal offset as the shell's graphics layer reads it. */
    val dragOffsetPx: State<Float> get() = edgeOffset.asState()

    /**
     * Drag distance past which releasing an edge drag commits the back navigation; the shell
     * passes 200 dp. It also serves as the sweep width while the container is not measured yet.
     */
    fun syncTriggerThreshold(thresholdPx: Float) {
        fallbackSweepWidthPx.floatValue = thresholdPx
    }

    fun syncReduceMotion(value: Boolean) {
        reduceMotion.value = value
    }

    fun updateContainerWidth(widthPx: Int) {
        containerWidthPx.floatValue = widthPx.toFloat()
    }

    /**
     * Follows the overlay's screen-to-screen transition: while it or the visibility animation
     * runs, the state counts as animating, which the commit paths wait on.
     */
    fun syncVisibility(transition: Transition<SubScreen?>) {
        isBodyTransitionSettled = { screen -> transition.currentState == screen && transition.targetState == screen }
        state.isSubScreenAnimating = transition.isRunning || !visibleState.isIdle
    }

    /**
     * The stack changed: the overlay shows while a sub-screen is open. A change that no gesture
     * made (a tap, system back without progress) leaves no offset behind.
     */
    suspend fun onSubScreenChanged() {
        visibleState.targetState = state.currentSubScreen != null
        if (!isCommittingGestureExit && !isEdgeDragging.value && !isPredictiveBackActive.value) {
            edgeOffset.snapTo(0f)
            overlayAlpha.snapTo(1f)
        }
    }

    /** Once the overlay has settled hidden, the next opening starts from rest. */
    suspend fun syncSettledState() {
        if (visibleState.isIdle && !visibleState.currentState && !isCommittingGestureExit) {
            skipVisibilityExit.value = false
            edgeOffset.snapTo(0f)
            overlayAlpha.snapTo(1f)
        }
    }

    /** Runs the edge swipe-back detector in the overlay's pointer input scope. */
    suspend fun awaitEdgeBackDrag(scope: PointerInputScope, edgeWidthPx: Float, isRtl: Boolean) {
        with(SubScreenEdgeBackGestureHandler(state.currentSubScreen, true, this, edgeWidthPx, isRtl)) {
            scope.invoke()
        }
    }

    fun onEdgeDragActivated() {
        if (canAcceptEdgeDrag) setEdgeDragging(true)
    }

    fun onEdgeDragInactivated() {
        if (isEdgeDragging.value) reset()
    }

    /** Moves the overlay with the finger; a drag back past the edge keeps it at rest. */
    fun onEdgeDragUpdate(info: EdgeDragInfo) {
        if (!isEdgeDragging.value) return
        snapOffsetFromDrag(if (info.isRtl) -info.edgeDragPx else info.edgeDragPx)
    }

    /**
     * Releases an edge drag: past the trigger distance (or half the screen on narrow ones) the
     * back navigation commits, otherwise the overlay settles back.
     */
    fun onDragEnd() {
        if (!isEdgeDragging.value) return reset()
        setEdgeDragging(false)
        val width = containerWidthPx.floatValue
        val threshold =
            if (width > 0f) minOf(fallbackSweepWidthPx.floatValue, width / 2f) else fallbackSweepWidthPx.floatValue
        if (edgeOffset.value >= threshold && threshold > 0f) {
            launchGestureExitCommit()
        } else {
            launchSettleBackToZero()
        }
    }

    /** Abandons an edge drag that did not start at the edge or was cancelled. */
    fun reset() {
        setEdgeDragging(false)
        if (!isCommittingGestureExit) launchSettleBackToZero()
    }
}
