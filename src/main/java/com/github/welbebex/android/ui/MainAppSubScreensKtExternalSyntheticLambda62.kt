/*
 * Each call runs one of three three-argument callbacks chosen by type, and the captured values
 * change meaning from case to case. Case 0 handles new DNS settings: it writes the nameservers,
 * fallback servers and block flag to both the state holders and the settings manager, then reloads
 * the core with a rollback if flag is set. The other two cases are composable bodies that receive
 * the composer as the second argument and its change bits as the third. They emit a layout node by
 * hand: create or reuse it, set its measure policy, locals, key hash and modifier, then close it.
 * Case 1 shows a camera-permission notice with one button, and every other type draws a save
 * button.
 */
package com.github.welbebex.android.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.`SheetDefaultsKt$$ExternalSyntheticLambda2`
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.style.TextAlign
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.RemoteIconKt
import com.github.welbebex.android.ui.theme.ColorKt
import com.github.welbebex.android.ui.theme.IosContinuousCornerShape
import kotlin.text.CharsKt
import kotlinx.coroutines.CoroutineScope

/**
 * Three-argument lambdas of the main app sub-screens, selected by [type]; the captured
 * values [value], [second] and [third] mean different things per lambda.
 */
class MainAppSubScreensKtExternalSyntheticLambda62(
    val value: Any?,
    val flag: Boolean,
    val second: Any?,
    val third: Any?,
    val type: Byte
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(arg1: Any?, arg2: Any?, arg3: Any?): Any? {
        // The node setters and the node constructor are read once at the top and shared by both
        // composable branches.
        val setModifier = ComposeUiNode.SetModifier
        val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
        val setCompositionLocals = ComposeUiNode.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
        val nodeConstructor = LayoutNode.Constructor
        val companion = Modifier.Companion
        when (type.toInt()) {
            0 -> {
                // Stores the new DNS settings and, when requested, reloads the core with a rollback to the old ones.
                val state = value as MainAppState
                val scope = second as CoroutineScope
                val context = third as Context
                val nameservers = arg1 as String
                val fallbackServers = arg2 as String
                val blockThirdParty = arg3 as Boolean
                val nameserversState = state.`dnsNameservers$delegate`
                // The old values are read before anything is overwritten so that the rollback
                // below can restore them.
                val previousNameservers = nameserversState.value as String
                val fallbackServersState = state.`dnsFallbackServers$delegate`
                val previousFallbackServers = fallbackServersState.value as String
                val blockThirdPartyState = state.`blockThirdPartyDns$delegate`
                val previousBlockThirdParty = blockThirdPartyState.value as Boolean
                // The observable state and the persisted settings get the same three values, which
                // keeps them in step.
                nameserversState.value = nameservers
                fallbackServersState.value = fallbackServers
                blockThirdPartyState.value = blockThirdParty
                val settingsManager = state.settingsManager
                settingsManager.setDnsNameservers(nameservers)
                settingsManager.setDnsFallbackServers(fallbackServers)
                settingsManager.setBlockThirdPartyDns(blockThirdParty)
                // flag decides whether the running core is reloaded now; without it the new values
                // are only stored.
                if (flag) {
                    // The rollback callback captures the state and the three previous values, and
                    // the reload gets dns_servers as the label of what changed.
                    val rollback = `SheetDefaultsKt$$ExternalSyntheticLambda2`(state, previousNameservers, previousFallbackServers, previousBlockThirdParty, 1.toByte())
                    MainAppState.`reloadCoreWithRollback$default`(state, scope, "dns_servers", context, null, rollback, 40)
                }
                return Unit
            }
            1 -> {
                // Centered column with the camera permission message and a button to grant access or open settings.
                val language = value as String
                val onOpenSettings = second as () -> Unit
                val onGrantAccess = third as () -> Unit
                val composer = arg2 as GapComposer
                val changed = arg3 as Int
                // The change bits decide whether the body runs or the whole group is skipped with
                // skipToGroupEnd.
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    // Full width, with 16 of horizontal and 28 of vertical padding.
                    val modifier = OffsetKt.padding_VpY3zN4(SizeKt.fillMaxWidth(companion, 1.0f), 16.0f, 28.0f)
                    val measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.CenterHorizontally, composer, 48)
                    val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
                    val compositionLocals = composer.currentCompositionLocalScope()
                    val materializedModifier = AbsoluteAlignment.materializeModifier(composer, modifier)
                    // A node is created only while the composer is inserting; on recomposition the
                    // existing node is reused and the setters apply only values that changed.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, compositionLocals, setCompositionLocals)
                    Updater.set_impl(composer, compositeKeyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materializedModifier, setModifier)
                    val permissionDenied = AppStrings.get("qr_permission_denied", language)
                    val loonTextPrimary = ColorKt.getLoonTextPrimary(composer)
                    val textStyle = CharsKt.body(composer)
                    TextKt.Text_Nvy7gAk(permissionDenied, null, loonTextPrimary, 0L, null, 0L, TextAlign.Center, 0L, 0, false, 0, 0, textStyle, composer, 0, 0, 130042)
                    OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 16.0f))
                    // flag picks both the label and the action: when set, the button opens
                    // settings, otherwise it grants access.
                    RemoteIconKt.CupertinoButton(AppStrings.get(if (flag) "qr_open_settings" else "qr_grant_access", language), if (flag) onOpenSettings else onGrantAccess, null, null, null, false, composer, 0, 60)
                    // Closes the node opened by startReusableNode, and the two calls must stay
                    // paired.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                // Pressable save action in a box of at least 48 x 48.
                val shape = value as IosContinuousCornerShape
                val onSave = second as () -> Unit
                val language = third as String
                val composer = arg2 as GapComposer
                val changed = arg3 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    // The modifier chain applies a minimum size of 48 by 48, clips to shape, makes
                    // the button pressable with flag and onSave, then adds 8 of horizontal
                    // padding.
                    val modifier = OffsetKt.`padding_VpY3zN4$default`(RemoteIconKt.`iosPressable_sF6913U$default`(ClipKt.clip(SizeKt.`sizeIn_qDBjuR0$default`(companion, 48.0f, 48.0f, 0.0f, 12), shape), flag, 0.0f, shape, null, onSave, 26), 8.0f, 0.0f, 2)
                    // The label is centered inside the box.
                    val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                    val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
                    val compositionLocals = composer.currentCompositionLocalScope()
                    val materializedModifier = AbsoluteAlignment.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, compositionLocals, setCompositionLocals)
                    Updater.set_impl(composer, compositeKeyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materializedModifier, setModifier)
                    // The label is the localized action_save string for the captured language, in
                    // the info text colour and button style.
                    TextKt.Text_Nvy7gAk(AppStrings.get("action_save", language), null, ColorKt.getLoonInfoText(composer), 0L, null, 0L, null, 0L, 0, false, 0, 0, CharsKt.button(composer), composer, 0, 0, 131066)
                    composer.end(true)
                } else {
                    // With no changes to apply, the whole node group is skipped and the existing
                    // button stays as it is.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
