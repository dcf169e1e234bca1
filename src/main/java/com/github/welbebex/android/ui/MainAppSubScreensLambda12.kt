/*
 * Chooses the animated-content transition between two sub-screens from how deep each one sits.
 * With skipAnimation set, it returns a transform with no enter and no exit. Otherwise the incoming
 * and outgoing screens both slide horizontally over a 300 ms fast-out-slow-in tween, and size
 * changes animate without clipping. Every slide takes its offset function from the same offset
 * value, with a different code for each direction and side.
 */
package com.github.welbebex.android.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterExitTransitionKt
import androidx.compose.animation.EnterTransitionImpl
import androidx.compose.animation.ExitTransitionImpl
import androidx.compose.animation.SizeTransformImpl
import androidx.compose.animation.core.ArcSplineKt
import androidx.compose.animation.core.EasingKt
import androidx.compose.ui.focus.`FocusTargetNode$$ExternalSyntheticLambda0`
import androidx.compose.ui.text.`SaversKt$$ExternalSyntheticLambda5`

class MainAppSubScreensLambda12(
    private val offset: Int,
    private val skipAnimation: Boolean,
) : (Any?) -> Any {
    override fun invoke(arg0: Any?): Any {
        val scope = arg0 as AnimatedContentTransitionScope<*>
        if (skipAnimation) {
            return ContentTransform(EnterTransitionImpl.None, ExitTransitionImpl.None)
        }
        // Both states, null included, go through the same depth helper, so the two depths can be
        // compared directly.
        val targetDepth = MainAppStateKt.`SubScreenAnimatedBody$lambda$0$0$depthOf`(scope, scope.targetState as SubScreen?)
        val initialDepth = MainAppStateKt.`SubScreenAnimatedBody$lambda$0$0$depthOf`(scope, scope.initialState as SubScreen?)
        // Only a strictly deeper target counts as going forward. Equal depths, for example 2 and
        // 2, fall through to the backward transition.
        if (targetDepth > initialDepth) {
            val easing = EasingKt.FastOutSlowInEasing
            val enter = EnterExitTransitionKt.slideInHorizontally(ArcSplineKt.`tween$default`(300, 0, easing, 2), `FocusTargetNode$$ExternalSyntheticLambda0`(offset, 2.toByte()))
            val exit = EnterExitTransitionKt.slideOutHorizontally(ArcSplineKt.`tween$default`(300, 0, easing, 2), `FocusTargetNode$$ExternalSyntheticLambda0`(offset, 3.toByte()))
            val transform = ContentTransform(enter, exit)
            // The forward and backward size transforms differ only in the code given to their spec
            // function.
            return scope.using(transform, SizeTransformImpl(false, `SaversKt$$ExternalSyntheticLambda5`(28.toByte())))
        }
        val easing = EasingKt.FastOutSlowInEasing
        val enter = EnterExitTransitionKt.slideInHorizontally(ArcSplineKt.`tween$default`(300, 0, easing, 2), `FocusTargetNode$$ExternalSyntheticLambda0`(offset, 4.toByte()))
        val exit = EnterExitTransitionKt.slideOutHorizontally(ArcSplineKt.`tween$default`(300, 0, easing, 2), `FocusTargetNode$$ExternalSyntheticLambda0`(offset, 5.toByte()))
        val transform = ContentTransform(enter, exit)
        val backTransform = scope.using(transform, SizeTransformImpl(false, `SaversKt$$ExternalSyntheticLambda5`(29.toByte())))
        // Going back, the incoming screen is drawn below the outgoing one
        backTransform.targetContentZIndex = -1.0f
        return backTransform
    }
}
