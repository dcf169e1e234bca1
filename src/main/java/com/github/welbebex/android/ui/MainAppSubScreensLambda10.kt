/*
 * A composable three-argument callback with two unrelated bodies, chosen by a kind code fixed at
 * construction. Kind 0 passes a transition instance and edge-back state on to the animated
 * sub-screen body. Kind 1 emits a row holding an optional profile-update button and an add button,
 * both circular 48-dp targets tinted iOS blue. The scope argument arrives untyped, and both bodies
 * return Unit. Each button is a Box centring its icon inside the Row.
 */
package com.github.welbebex.android.ui

import androidx.compose.animation.core.Transition
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.IosHapticHelper
import com.github.welbebex.android.ui.components.CupertinoActivityIndicator
import com.github.welbebex.android.ui.components.iosPressable
import com.github.welbebex.android.ui.screens.DnsScreenLambda19
import com.github.welbebex.android.ui.theme.IosBlue

/**
 * Both kinds share these fields, so each field holds a different type per kind and is cast only
 * inside the matching branch. Only the public constructors pair a kind with its field types.
 */
class MainAppSubScreensLambda10 private constructor(
    private val kind: Int,
    private val transitionOrHelper: Any?,
    private val enabledFlag: Boolean,
    private val busyFlag: Boolean,
    private val controllerOrUpdateClick: Any?,
    private val environmentOrAddClick: Any?,
    private val callbacksOrLanguage: Any?,
) : @Composable (Any) -> Unit {
    /**
     * Kind 0: enabledFlag holds whether back swipe can be used and busyFlag whether a back drag is
     * in progress.
     */
    constructor(
        state: Transition<SubScreen?>,
        canUseBackSwipe: Boolean,
        draggingBack: Boolean,
        edgeBackController: SubScreenEdgeBackController,
        environment: com.github.welbebex.android.ui.SubScreenEnvironment,
        themeCallbacks: com.github.welbebex.android.ui.SubScreenThemeCallbacks,
    ) : this(kind = 0, transitionOrHelper = state, enabledFlag = canUseBackSwipe, busyFlag = draggingBack, controllerOrUpdateClick = edgeBackController, environmentOrAddClick = environment, callbacksOrLanguage = themeCallbacks)

    /**
     * Kind 1: enabledFlag shows the update button and busyFlag marks a running profile update. The
     * haptic helper, both click callbacks and the language string fill the remaining slots.
     */
    constructor(
        showUpdateButton: Boolean,
        profileUpdating: Boolean,
        hapticHelper: com.github.welbebex.android.ui.components.IosHapticHelper,
        onProfileUpdateClick: () -> Unit,
        onAddClick: () -> Unit,
        language: String,
    ) : this(kind = 1, transitionOrHelper = hapticHelper, enabledFlag = showUpdateButton, busyFlag = profileUpdating, controllerOrUpdateClick = onProfileUpdateClick, environmentOrAddClick = onAddClick, callbacksOrLanguage = language)

    @Composable override fun invoke(p1: Any) {
        when (kind) {
            0 -> {
                // These casts depend on the fields having been filled by the kind 0 constructor.
                val instance = transitionOrHelper as Transition<SubScreen?>
                val controller = controllerOrUpdateClick as SubScreenEdgeBackController
                val environment = environmentOrAddClick as SubScreenEnvironment
                val callbacks = callbacksOrLanguage as SubScreenThemeCallbacks
                    // The nested transition is skipped when asked here or by the edge-back controller
                    val skipTransition = busyFlag || controller.skipNestedTransition.value
                    // The slide is mirrored by the layout direction, as in MainAppState, and the
                    // skipped transition counts as reduced motion.
                    SubScreenAnimatedBody(instance, LocalLayoutDirection.current == LayoutDirection.Rtl, skipTransition, environment, callbacks)
            }

            else -> {
                // Any kind other than 0 takes this branch, and the constructors only ever produce
                // 1.
                val helper = transitionOrHelper as IosHapticHelper
                val onUpdateClick = controllerOrUpdateClick as () -> Unit
                val onAddClick = environmentOrAddClick as () -> Unit
                val language = callbacksOrLanguage as String
                // Both buttons centre their icon in a box that uses this alignment.
                val center = Alignment.Companion.Center
                    // Row holding the optional update button and the add button
                    Row(verticalAlignment = Alignment.Companion.CenterVertically) {
                    // The update button is emitted only when shown, in its own group, so showing
                    // or hiding it does not shift the remembered slots of the add button that
                    // follows.
                    if (enabledFlag) {
                        // Minimum size of 48 by 48, then a circular clip, so the press area stays
                        // round.
                        val updateShape = Modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp).clip(CircleShape)
                        val updateEnabled = !busyFlag
                        // The click handler is rebuilt only when the haptic helper instance or the
                        // update callback changes.
                        val updateClick = remember(helper, onUpdateClick) { DnsScreenLambda19(helper, onUpdateClick, 13.toByte()) }
                        // The press modifier is enabled only while no update is running.
                        val updateModifier = updateShape.iosPressable(enabled = updateEnabled, onClick = updateClick)
                        Box(updateModifier, contentAlignment = center) {
                        // While an update runs, an 18-dp spinner replaces the 22-dp refresh icon.
                        // Each gets its own group key, so switching between them is tracked as a
                        // replacement.
                        if (busyFlag) {
                            CupertinoActivityIndicator(Modifier.size(18.dp), color = IosBlue)
                        } else {
                            val painter = painterResource(R.drawable.ic_ms_refresh)
                            // The content description is looked up in the localized string table
                            // for the current language.
                            val description = AppStrings.get("profile_update", language)
                            Icon(painter, description, Modifier.size(22.dp), IosBlue)
                        }
                        }
                    }
                    // The add button is always emitted and, unlike the update button, is not tied
                    // to the updating flag.
                    val addShape = Modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp).clip(CircleShape)
                    // Same remember rule as the update handler, keyed here on the add callback.
                    val addClick = remember(helper, onAddClick) { DnsScreenLambda19(helper, onAddClick, 14.toByte()) }
                    // The enabled argument is left at its default rather than the updating flag,
                    // so the add button is always enabled.
                    val addModifier = addShape.iosPressable(onClick = addClick)
                    Box(addModifier, contentAlignment = center) {
                    // This icon is drawn at 24 dp, slightly larger than the 22-dp refresh icon.
                    val painter = painterResource(R.drawable.ic_ms_add)
                    val description = AppStrings.get("action_add", language)
                    Icon(painter, description, Modifier.size(24.dp), IosBlue)
                    }
                    }
            }
        }
        return Unit
    }
}
