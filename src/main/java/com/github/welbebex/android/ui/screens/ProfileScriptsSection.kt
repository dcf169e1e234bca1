/*
 * Renders the script picker of the override screen as a two-level composable chosen by classId.
 * With 0, Content emits a grouped section titled override_select_scripts whose content is an
 * instance built by the secondary constructor with classId 1. That inner instance shows either a
 * centered placeholder text when list1 is empty, or one switch row per ScriptItem. A row is
 * checked when list contains the item's id, so list1 is the catalog being shown and list is the
 * selection read against it.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.github.welbebex.android.R
import com.github.welbebex.android.data.ScriptItem
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoDivider
import com.github.welbebex.android.ui.components.CupertinoGroupedSection
import com.github.welbebex.android.ui.components.CupertinoSwitchCell
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.IosGray
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.body

/**
 * 脚本选择区
 */
class ProfileScriptsSection(
    private val s: String,
    private val list1: List<ScriptItem>,
    private val list: List<String>,
    private val classId: Byte = 0,
) {

    // 分组内容（classId 1）
    constructor(list1: List<ScriptItem>, s: String, list: List<String>) : this(s, list1, list, 1)

    /**
     * The secondary constructor takes list1 before s, yet it still routes each value into its
     * matching field. The switches edit list, so the caller hands in a mutable (snapshot) list.
     */
    @Composable
    fun Content() {
        when (classId) {
            0.toByte() -> {
                val zhAll = AppStrings.zhAll
                CupertinoGroupedSection(
                    title = AppStrings.get("override_select_scripts", s),
                ) {
                    ProfileScriptsSection(list1, s, list).Content()
                }
            }
            else -> {
                if (list1.isEmpty()) {
                    // The placeholder box fills the width, is padded by 24 on every side, and
                    // centers its single child.
                    Box(
                        modifier = Modifier.fillMaxWidth().padding(24.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        val zhAll = AppStrings.zhAll
                        val s1 = AppStrings.get("override_no_scripts_title", s)
                        // The title uses the body text style with its weight changed to Medium,
                        // drawn in the primary text color.
                        val style = body().copy(fontWeight = FontWeight.Medium)
                        Text(
                            s1,
                            color = LoonTextPrimary,
                            style = style,
                        )
                    }
                } else {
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
                        val l = if (contains) IosBlue else IosGray
                        // The toggle callback is rebuilt only when list or this item changes
                        // instance.
                        val o4: (Boolean) -> Unit = remember(list, item) {
                            { checked ->
                                // The body of ClashCoreFunction1 kind 13 (out of the build): the
                                // contains check keeps ids unique, so selecting twice adds one entry.
                                val selectedScriptIds = list as MutableList<String>
                                if (checked) {
                                    if (!selectedScriptIds.contains(item.id)) selectedScriptIds.add(item.id)
                                } else {
                                    selectedScriptIds.remove(item.id)
                                }
                            }
                        }
                        CupertinoSwitchCell(
                            name,
                            contains,
                            o4,
                            icon = R.drawable.ic_ms_javascript,
                            iconTint = l,
                        )
                        if (i < list1.size - 1) {
                            CupertinoDivider()
                        }
                        i = i1
                    }
                }
            }
        }
    }
}
