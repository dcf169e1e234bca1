/*
 * Suspending helpers for the main screen's effects: one keeps a pager on the selected tab, one
 * runs a lazy item's fade-in, and one applies a subscription update and reports the outcome in a
 * toast. The pager helper shares a flag with its caller, so only the first sync jumps without
 * animation. The update helper bumps the profile epoch, cancels speed tests and clears cached
 * delays before it reloads profiles.
 */
package com.github.welbebex.android.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoToast

private suspend fun androidx.compose.foundation.pager.PagerState.syncPagerToTab(
    state: MainAppState,
    reduceMotion: Boolean,
    pagerSyncedToTab: androidx.compose.runtime.MutableState<Boolean>
) {
    // The first sync jumps straight to the tab; later ones may animate.
    if (!pagerSyncedToTab.value) {
        // The flag is set before the scroll suspends, so any later call takes the second branch.
        pagerSyncedToTab.value = true
        if (currentPage != state.currentTab) {
            scrollToPage(state.currentTab)
        }
    } else if (currentPage != state.currentTab) {
        // After the first sync the pager jumps when reduceMotion is set and otherwise slides over
        // 220 ms.
        if (reduceMotion) {
            scrollToPage(state.currentTab)
        } else {
            animateScrollToPage(state.currentTab, animationSpec = tween(220, easing = FastOutSlowInEasing))
        }
    }
}

private suspend fun androidx.compose.foundation.lazy.layout.LazyLayoutItemAnimation.animateAppearance(
    reduceMotion: Boolean,
    spec: androidx.compose.animation.core.TweenSpec<Float>,
    layer: androidx.compose.ui.graphics.layer.GraphicsLayer
) {
    try {
        if (reduceMotion) {
            // Snapping to 0 makes the fade start from fully hidden, not from the current value.
            visibilityAnimation.snapTo(0f)
        }
        visibilityAnimation.animateTo(
            targetValue = 1f,
            animationSpec = spec,
            frameListener = appearanceFrameListener(layer)
        )
    } finally {
        // This runs even when the animation is cancelled, so the item is never left marked as
        // appearing.
        isAppearanceAnimationInProgress = false
    }
}

private suspend fun updateSubscription(
    model: ProxiesViewModel,
    profile: com.github.welbebex.android.data.ProfileItem,
    input: String,
    reduceMotion: Boolean
) {
    val profileId = profile.id
    val result = ConfigManager.updateSubscription(model.application, profile.id, profile.name, input)
    result.onSuccess {
        // The epoch bump, speed-test cancel and delay-cache clear for this profile all happen
        // before the profile list is reloaded.
        model.profileScopeEpoch.incrementAndGet()
        model.cancelSpeedTests()
        model.invalidateDelayCache(profileId, clearVisibleStatus = true)
        model.reloadProfilesInternal()
        // For example, updating profile A while B is selected gives shouldRefresh false, so
        // refreshed stays true and the toast is shown.
        val shouldRefresh = model.selectedProfileId == profileId
        // Only a reload of the active profile can suppress the success toast.
        val refreshed = if (shouldRefresh && reduceMotion) {
            model.reloadActiveProfileWithRollback(profileId)
        } else {
            true
        }
        if (refreshed) {
            CupertinoToast.show(
                AppStrings.get("subscription_updated", model.settings.appLanguage)
            )
        }
    }.onFailure {
        // {msg} is filled with the exception message, or with nothing when that message is null.
        CupertinoToast.show(
            AppStrings.get("update_failed", model.settings.appLanguage).replace(
                "{msg}",
                it.message.orEmpty()
            ),
            isError = true
        )
    }
}
