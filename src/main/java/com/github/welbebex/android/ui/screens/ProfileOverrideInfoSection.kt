/*
 * Draws the profile-info group of the override screen on two levels, chosen by classId. With 0, it
 * renders a titled grouped section whose content is a remembered instance of this same class with
 * classId 1, and that instance renders the rows inside the section. invoke receives the scope,
 * composer and change bits that Compose hands to a composable lambda. The rows are the profile
 * name with a remote or local subtitle, a divider, and a second cell that is the only one given
 * function.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.internal.Expect_jvmKt

import com.github.welbebex.android.R
import com.github.welbebex.android.data.ProfileItem
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.RemoteIconKt
import com.github.welbebex.android.ui.theme.ColorKt

/**
 * 覆写信息和操作区
 */
class ProfileOverrideInfoSection(
    private val item: ProfileItem,
    private val s: String,
    private val function: () -> Unit,
    private val classId: Byte = 1,
) : (Any?, Any?, Any?) -> Any? {

    // 外层分组（classId 0）
    constructor(s: String, item: ProfileItem, function: () -> Unit) : this(item, s, function, 0)

    /**
     * o, o1 and o2 are cast to the receiver scope, the composer and the change bits; any other
     * type throws ClassCastException.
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
                // If the change bits do not force work and the composer can skip, the else branch
                // keeps the content emitted last time via skipToGroupEnd.
                if (composer.shouldExecute(intValue and 1, (intValue and 0x11) != 16 || z)) {
                    val zhAll = AppStrings.zhAll
                    // The nested lambda is built with the primary constructor, whose default
                    // classId 1 selects the rows branch. rememberComposableLambda keeps that
                    // instance across recompositions under its key.
                    RemoteIconKt.CupertinoGroupedSection(
                        null,
                        AppStrings.get("override_profile_info", s),
                        null,
                        null,
                        Expect_jvmKt.rememberComposableLambda(-68389670, ProfileOverrideInfoSection(item, s, function), composer),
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
                    val name = item.name
                    val s1: String
                    // A profile with a url gets the override_remote subtitle, and one whose url is
                    // null gets override_local. Both texts are looked up with s.
                    if (item.url != null) {
                        val zhAll = AppStrings.zhAll
                        s1 = AppStrings.get("override_remote", s)
                    } else {
                        val zhAll = AppStrings.zhAll
                        s1 = AppStrings.get("override_local", s)
                    }
                    RemoteIconKt.CupertinoCell_HY8N3ZM(
                        null,
                        name,
                        null,
                        R.drawable.ic_ms_folder_zip,
                        ColorKt.IosPurple,
                        s1,
                        false,
                        null,
                        false,
                        null,
                        composer,
                        12582912,
                        1829,
                    )
                    RemoteIconKt.CupertinoDivider_WMci_g0(null, 0.0f, 0.0f, composer, 0)
                    // function is attached only to this second cell; the name cell above gets null
                    // in the same argument position.
                    RemoteIconKt.CupertinoCell_HY8N3ZM(
                        null,
                        AppStrings.get("override_go_scripts", s),
                        null,
                        R.drawable.ic_ms_code,
                        ColorKt.IosIndigo,
                        null,
                        true,
                        null,
                        false,
                        function,
                        composer,
                        12582912,
                        869,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
