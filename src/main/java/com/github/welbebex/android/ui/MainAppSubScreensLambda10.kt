/*
 * A composable three-argument callback with two unrelated bodies, chosen by a kind code fixed at
 * construction. Kind 0 passes a transition instance and edge-back state on to the animated
 * sub-screen body. Kind 1 emits a row holding an optional profile-update button and an add button,
 * both circular 48-dp targets tinted iOS blue. Arguments arrive untyped: the second is the
 * composer and the third holds the change bits, and both bodies return Unit. Each layout node is
 * built the same way: read the key hash and locals, create or reuse the node, then set policy,
 * locals, hash and modifier before emitting children.
 */
package com.github.welbebex.android.ui

import androidx.compose.animation.core.TransitionInstance
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.IconKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import com.github.welbebex.android.R
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.IosHapticHelper
import com.github.welbebex.android.ui.components.RemoteIconKt
import com.github.welbebex.android.ui.screens.DnsScreenLambda19
import com.github.welbebex.android.ui.theme.ColorKt
import kotlin.uuid.UuidKt
import org.yaml.snakeyaml.tokens.`Token$ID$EnumUnboxingLocalUtility`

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
) : (Any, Any, Any) -> Any {
    /**
     * Kind 0: enabledFlag holds whether back swipe can be used and busyFlag whether a back drag is
     * in progress.
     */
    constructor(
        state: androidx.compose.animation.core.TransitionInstance,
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

    override fun invoke(p1: Any, p2: Any, p3: Any): Any {
        when (kind) {
            0 -> {
                // These casts depend on the fields having been filled by the kind 0 constructor.
                val instance = transitionOrHelper as TransitionInstance
                val controller = controllerOrUpdateClick as SubScreenEdgeBackController
                val environment = environmentOrAddClick as SubScreenEnvironment
                val callbacks = callbacksOrLanguage as SubScreenThemeCallbacks
                val composer = p2 as GapComposer
                val changed = p3 as Int
                // The body runs unless the composer permits skipping and the masked change bits
                // equal 16, meaning nothing is forced and the argument slot is reported unchanged.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // The nested transition is skipped when asked here or by the edge-back controller
                    val skipTransition = busyFlag || controller.skipNestedTransition
                    // The trailing 0 passes no change bits, so the callee compares its arguments
                    // itself.
                    MainAppStateKt.SubScreenAnimatedBody(instance, enabledFlag, skipTransition, environment, callbacks, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            else -> {
                // Any kind other than 0 takes this branch, and the constructors only ever produce
                // 1.
                val helper = transitionOrHelper as IosHapticHelper
                val onUpdateClick = controllerOrUpdateClick as Function0<*>
                val onAddClick = environmentOrAddClick as Function0<*>
                val language = callbacksOrLanguage as String
                val composer = p2 as GapComposer
                val changed = p3 as Int
                // Both buttons centre their icon in a box that uses this alignment.
                val center = Alignment.Companion.Center
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // Row holding the optional update button and the add button
                    val rowPolicy = RowKt.rowMeasurePolicy(OffsetKt.Start, Alignment.Companion.CenterVertically, composer, 48)
                    val rowHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalScope()
                    val rowModifier = AbsoluteAlignment.materializeModifier(composer, Modifier.Companion)
                    // A node is created only while the composer is inserting new content. On
                    // recomposition the existing node is taken over and only the values below are
                    // pushed to it.
                    composer.startReusableNode()
                    val constructor = LayoutNode.Constructor
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                    Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                    Updater.set_impl(composer, rowLocals, setLocals)
                    val setHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    Updater.set_impl(composer, rowHash, setHash)
                    Updater.reconcile_impl(composer)
                    val setModifier = ComposeUiNode.Companion.SetModifier
                    Updater.set_impl(composer, rowModifier, setModifier)
                    val empty = Composer.Companion.Empty
                    // The update button sits in its own replace group with a distinct key, and the
                    // hidden case opens an empty group under another key. Showing or hiding the
                    // button therefore swaps groups instead of shifting the remembered slots of
                    // the add button that follows.
                    if (enabledFlag) {
                        composer.startReplaceGroup(-1017683532)
                        // Minimum size of 48 by 48, then a circular clip, so the press area stays
                        // round.
                        val updateShape = ClipKt.clip(SizeKt.`sizeIn_qDBjuR0$default`(Modifier.Companion, 48.0f, 48.0f, 0.0f, 12), RoundedCornerShapeKt.CircleShape)
                        val updateEnabled = !busyFlag
                        // The click handler is rebuilt only when the haptic helper instance or the
                        // update callback changes, or on first composition, when the slot still
                        // holds the empty marker.
                        val updateChanged = composer.changedInstance(helper) or composer.changed(onUpdateClick)
                        var updateClick = composer.rememberedValue()
                        if (updateChanged || updateClick === empty) {
                            updateClick = DnsScreenLambda19(helper, onUpdateClick, 13.toByte())
                            composer.updateRememberedValue(updateClick)
                        }
                        // The press modifier is enabled only while no update is running.
                        val updateModifier = RemoteIconKt.`iosPressable_sF6913U$default`(updateShape, updateEnabled, 0.0f, null, null, updateClick as Function0<*>, 30)
                        val updatePolicy = BoxKt.maybeCachedBoxMeasurePolicy(center, false)
                        val updateHash = composer.compositeKeyHashCode.hashCode()
                        val updateLocals = composer.currentCompositionLocalScope()
                        val updateMaterialized = AbsoluteAlignment.materializeModifier(composer, updateModifier)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, updatePolicy, setMeasurePolicy)
                        Updater.set_impl(composer, updateLocals, setLocals)
                        `Token$ID$EnumUnboxingLocalUtility`.m(updateHash, composer, setHash, composer)
                        Updater.set_impl(composer, updateMaterialized, setModifier)
                        // While an update runs, an 18-dp spinner replaces the 22-dp refresh icon.
                        // Each gets its own group key, so switching between them is tracked as a
                        // replacement.
                        if (busyFlag) {
                            composer.startReplaceGroup(605346853)
                            RemoteIconKt.CupertinoActivityIndicator_PZ_HvWI(SizeKt.size_3ABfNKs(Modifier.Companion, 18.0f), 0.0f, ColorKt.IosBlue, 0, composer, 6, 10)
                            composer.end(false)
                        } else {
                            composer.startReplaceGroup(605519306)
                            val painter = UuidKt.painterResource(R.drawable.ic_ms_refresh, 0, composer)
                            // The content description is looked up in the localized string table
                            // for the current language.
                            val description = AppStrings.get("profile_update", language)
                            IconKt.Icon_ww6aTOc(painter, description, SizeKt.size_3ABfNKs(Modifier.Companion, 22.0f), ColorKt.IosBlue, composer, 392)
                            composer.end(false)
                        }
                        // Closes the box node first, then the update button's replace group.
                        composer.end(true)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1016618744)
                        composer.end(false)
                    }
                    // The add button is always emitted and, unlike the update button, is not tied
                    // to the updating flag.
                    val addShape = ClipKt.clip(SizeKt.`sizeIn_qDBjuR0$default`(Modifier.Companion, 48.0f, 48.0f, 0.0f, 12), RoundedCornerShapeKt.CircleShape)
                    val addChanged = composer.changedInstance(helper) or composer.changed(onAddClick)
                    var addClick = composer.rememberedValue()
                    // Same remember rule as the update handler, keyed here on the add callback.
                    if (addChanged || addClick === empty) {
                        addClick = DnsScreenLambda19(helper, onAddClick, 14.toByte())
                        composer.updateRememberedValue(addClick)
                    }
                    // The enabled argument here is a constant rather than the updating flag, and
                    // the default mask is 31 instead of 30.
                    val addModifier = RemoteIconKt.`iosPressable_sF6913U$default`(addShape, false, 0.0f, null, null, addClick as Function0<*>, 31)
                    val addPolicy = BoxKt.maybeCachedBoxMeasurePolicy(center, false)
                    val addHash = composer.compositeKeyHashCode.hashCode()
                    val addLocals = composer.currentCompositionLocalScope()
                    val addMaterialized = AbsoluteAlignment.materializeModifier(composer, addModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, addPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, addLocals, setLocals)
                    `Token$ID$EnumUnboxingLocalUtility`.m(addHash, composer, setHash, composer)
                    Updater.set_impl(composer, addMaterialized, setModifier)
                    // This icon is drawn at 24 dp, slightly larger than the 22-dp refresh icon.
                    val painter = UuidKt.painterResource(R.drawable.ic_ms_add, 0, composer)
                    val description = AppStrings.get("action_add", language)
                    IconKt.Icon_ww6aTOc(painter, description, SizeKt.size_3ABfNKs(Modifier.Companion, 24.0f), ColorKt.IosBlue, composer, 392)
                    // The first end closes the add button's box node and the second closes the row
                    // node.
                    composer.end(true)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
