/*
 * Renders the script picker of the override screen as a two-level composable chosen by classId.
 * With 0, it emits a grouped section titled override_select_scripts whose content is a remembered
 * instance built by the secondary constructor with classId 1. That inner instance shows either a
 * centered placeholder text when list1 is empty, or one switch row per ScriptItem. A row is
 * checked when list contains the item's id, so list1 is the catalog being shown and list is the
 * selection read against it.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.font.FontWeight

import com.github.welbebex.android.R
import com.github.welbebex.android.core.`ClashCore$$ExternalSyntheticLambda6`
import com.github.welbebex.android.data.ScriptItem
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.RemoteIconKt
import com.github.welbebex.android.ui.theme.ColorKt

import kotlin.text.CharsKt

/**
 * 脚本选择区
 */
class ProfileScriptsSection(
    private val s: String,
    private val list1: List<ScriptItem>,
    private val list: List<String>,
    private val classId: Byte = 0,
) : (Any?, Any?, Any?) -> Any? {

    // 分组内容（classId 1）
    constructor(list1: List<ScriptItem>, s: String, list: List<String>) : this(s, list1, list, 1)

    /**
     * The secondary constructor takes list1 before s, yet it still routes each value into its
     * matching field. Casting o, o1 or o2 to a different type throws ClassCastException.
     */
    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        val unit = Unit
        val z = false
        when (classId) {
            0.toByte() -> {
                val impl = o as LazyItemScopeImpl
                val composer = o1 as GapComposer
                val intValue = o2 as Int
                impl.javaClass
                if (composer.shouldExecute(intValue and 1, (intValue and 0x11) != 16 || z)) {
                    val zhAll = AppStrings.zhAll
                    RemoteIconKt.CupertinoGroupedSection(
                        null,
                        AppStrings.get("override_select_scripts", s),
                        null,
                        null,
                        Expect_jvmKt.rememberComposableLambda(-1877522607, ProfileScriptsSection(list1, s, list), composer),
                        composer,
                        24576,
                        13,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val instance = o as ColumnScopeInstance
                val composer = o1 as GapComposer
                val intValue = o2 as Int
                instance.javaClass
                if (composer.shouldExecute(intValue and 1, (intValue and 0x11) != 16)) {
                    // The empty and non-empty cases open replace groups under different keys, so
                    // switching between them replaces the emitted content rather than reusing it.
                    if (list1.isEmpty()) {
                        composer.startReplaceGroup(83172084)
                        // The placeholder box fills the width, is padded by 24 on every side, and
                        // centers its single child.
                        val modifier = OffsetKt.padding_3ABfNKs(SizeKt.fillMaxWidth(Modifier.Companion, 1.0f), 24.0f)
                        val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                        val hashCode = composer.compositeKeyHashCode.hashCode()
                        val map = composer.currentCompositionLocalScope()
                        val modifier1 = AbsoluteAlignment.materializeModifier(composer, modifier)
                        ComposeUiNode.Companion.javaClass
                        // A new LayoutNode is created only while the composer is inserting. On
                        // recomposition the existing node is reused, and only the setters below
                        // apply changes.
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(LayoutNode.Companion.Constructor)
                        } else {
                            composer.useNode()
                        }
                        // The measure policy, composition locals and key hash are set before
                        // reconcile_impl, and the modifier after it. Each set pushes a value only
                        // when inserting or when it differs from the stored one.
                        Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                        Updater.set_impl(composer, map, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                        Updater.set_impl(composer, hashCode, ComposeUiNode.Companion.SetCompositeKeyHash)
                        Updater.reconcile_impl(composer)
                        Updater.set_impl(composer, modifier1, ComposeUiNode.Companion.SetModifier)
                        val zhAll = AppStrings.zhAll
                        val s1 = AppStrings.get("override_no_scripts_title", s)
                        // The title uses the body text style with its weight changed to Medium,
                        // drawn in the primary text color.
                        val style = CharsKt.body(composer).copy(fontWeight = FontWeight.Medium)
                        TextKt.Text_Nvy7gAk(
                            s1,
                            null,
                            ColorKt.getLoonTextPrimary(composer),
                            0L,
                            null,
                            0L,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            style,
                            composer,
                            0,
                            0,
                            131066,
                        )
                        // end(true) closes the box node opened by startReusableNode, and
                        // end(false) closes the replace group. Dropping either would leave the
                        // composer's group stack unbalanced.
                        composer.end(true)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(83760464)
                        var i = 0
                        // i tracks the row position for dividers. Example with three scripts:
                        // indices 0 and 1 get a divider after their row, and index 2 does not.
                        for (item in list1) {
                            val i1 = i + 1
                            // Selection is matched by id, so if list1 holds two items with the
                            // same id, both rows show the same checked state.
                            val contains = list.contains(item.id)
                            val name = item.name
                            // Selected rows pass blue with the javascript icon and unselected rows
                            // pass gray.
                            val l = if (contains) ColorKt.IosBlue else ColorKt.IosGray
                            // The toggle callback is cached in the composer slot. It is rebuilt
                            // only when list or this item changes instance, or when the slot still
                            // holds Empty on first composition.
                            val z1 = composer.changedInstance(list) or composer.changedInstance(item)
                            var o4 = composer.rememberedValue()
                            if (z1 || o4 == Composer.Companion.Empty) {
                                o4 = `ClashCore$$ExternalSyntheticLambda6`(list, item, 13)
                                composer.updateRememberedValue(o4)
                            }
                            RemoteIconKt.CupertinoSwitchCell_3csKH6Y(
                                name,
                                contains,
                                o4 as (Boolean) -> Unit,
                                null,
                                null,
                                R.drawable.ic_ms_javascript,
                                l,
                                false,
                                composer,
                                0,
                                152,
                            )
                            // Both branches open a replace group with distinct keys, and the one
                            // for the last row is empty. This keeps the group structure consistent
                            // when an item moves into or out of the last position.
                            if (i < list1.size - 1) {
                                composer.startReplaceGroup(1156680548)
                                RemoteIconKt.CupertinoDivider_WMci_g0(null, 0.0f, 0.0f, composer, 0)
                                composer.end(false)
                            } else {
                                composer.startReplaceGroup(1156751662)
                                composer.end(false)
                            }
                            i = i1
                        }
                        // Closes the replace group opened for the non-empty list.
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
