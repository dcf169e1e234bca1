/*
 * Composes a tappable save label shown in a row and wires it to ProfileOverrideSave. On each
 * recomposition, the seven captured values are checked against the composer. Only when one has
 * changed, or on first composition, is a new ProfileOverrideSave created and stored; otherwise the
 * pressable modifier keeps the same action object. The label is a centered box holding the
 * action_save text, emitted as a reusable layout node.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode

import com.github.welbebex.android.data.ProfileItem
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.RemoteIconKt
import com.github.welbebex.android.ui.theme.ColorKt

import kotlin.io.CloseableKt
import kotlin.text.CharsKt

import kotlinx.coroutines.CoroutineScope

/**
 * 覆写页保存按钮 — 使用 AppStrings 统一管理文案
 */
class ProfileSaveButton(
    private val item: ProfileItem,
    private val list: SnapshotStateList<*>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val function: () -> Any?,
    private val function1: (Any?) -> Any?,
    private val s: String,
) : (Any?, Any?, Any?) -> Any? {

    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        val instance = o as RowScopeInstance
        val composer = o1 as GapComposer
        val intValue = o2 as Int
        instance.javaClass
        // When the change bits allow skipping and the composer is skipping, the previous output is
        // kept through skipToGroupEnd in the else branch.
        if (composer.shouldExecute(intValue and 1, (intValue and 0x11) != 16)) {
            // The area is at least 48 by 48 and is clipped to a shape with corner radius 6. The
            // clip comes first in the chain, and the pressable modifier and padding follow it.
            val modifier = ClipKt.clip(SizeKt.`sizeIn_qDBjuR0$default`(Modifier.Companion, 48.0f, 48.0f, 0.0f, 12), CloseableKt.RoundedCornerShape_0680j_4(6.0f))
            // item, scope and context are compared by instance, while list, the two functions and
            // s use changed. Any of them reporting a change makes z5 true.
            val changedInstance = composer.changedInstance(item)
            val z = changedInstance or composer.changed(list)
            val z1 = z or composer.changedInstance(scope)
            val z2 = z1 or composer.changedInstance(context)
            val z3 = z2 or composer.changed(function)
            val z4 = z3 or composer.changed(function1)
            val z5 = z4 or composer.changed(s)
            var o3 = composer.rememberedValue()
            // Composer.Companion.Empty marks an unused slot, so the first composition always
            // creates the action.
            if (z5 || o3 == Composer.Companion.Empty) {
                val overrideSave = ProfileOverrideSave(item, list, scope, context, function, function1, s)
                composer.updateRememberedValue(overrideSave)
                o3 = overrideSave
            }

            // The cast holds because the only value stored in this slot here is a
            // ProfileOverrideSave, which implements () -> Unit.
            val function0 = o3 as () -> Unit
            // Padding of 8 horizontally and 6 vertically is chained after the pressable modifier,
            // so it sits inside the tappable area around the text.
            val modifier1 = OffsetKt.padding_VpY3zN4(
                RemoteIconKt.`iosPressable_sF6913U$default`(
                    modifier,
                    false,
                    0.0f,
                    null,
                    null,
                    function0,
                    31,
                ),
                8.0f,
                6.0f,
            )
            val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
            val hashCode = composer.compositeKeyHashCode.hashCode()
            val map = composer.currentCompositionLocalScope()
            val modifier2 = AbsoluteAlignment.materializeModifier(composer, modifier1)
            val invoke = ComposeUiNode.Companion.javaClass
            // A new node is created only while inserting; otherwise the existing node is reused
            // and the setters below update it.
            composer.startReusableNode()
            if (composer.inserting) {
                val constructor = LayoutNode.Companion.Constructor
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
            Updater.set_impl(composer, map, ComposeUiNode.Companion.SetResolvedCompositionLocals)
            Updater.set_impl(composer, hashCode, ComposeUiNode.Companion.SetCompositeKeyHash)
            Updater.reconcile_impl(composer)
            Updater.set_impl(composer, modifier2, ComposeUiNode.Companion.SetModifier)
            val zhAll = AppStrings.zhAll
            val s1 = AppStrings.get("action_save", s)
            TextKt.Text_Nvy7gAk(
                s1,
                null,
                ColorKt.getLoonInfoText(composer),
                0L,
                null,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                CharsKt.actionLabelStrong(composer),
                composer,
                0,
                0,
                131066,
            )
            // Closes the reusable node started above; no replace group was opened in this
            // function, so nothing else needs ending.
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
