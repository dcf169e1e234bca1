/*
 * Renders the script picker of the override screen as a two-level composable chosen by classId.
 * With 0, Content emits a grouped section titled override_select_scripts whose content is an
 * instance built by the secondary constructor with classId 1. That inner instance shows either a
 * centered placeholder text when scripts is empty, or one switch row per ScriptItem. A row is
 * checked when selectedIds contains the item's id, so scripts is the catalog being shown and selectedIds is the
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
    private val lang: String,
    private val scripts: List<ScriptItem>,
    private val selectedIds: List<String>,
    private val classId: Byte = 0,
) {

    // 分组内容（classId 1）
    constructor(scripts: List<ScriptItem>, lang: String, selectedIds: List<String>) : this(lang, scripts, selectedIds, 1)

    /**
     * The secondary constructor takes scripts before lang, yet it still routes each value into its
     * matching field. The switches edit selectedIds, so the caller hands in a mutable (snapshot) list.
     */
    @Composable
    fun Content() {
        when (classId) {
            0.toByte() -> {
                CupertinoGroupedSection(
                    title = AppStrings.get("override_select_scripts", lang),
                ) {
                    ProfileScriptsSection(scripts, lang, selectedIds).Content()
                }
            }
            else -> {
                if (scripts.isEmpty()) {
                    // The placeholder box fills the width, is padded by 24 on every side, and
                    // centers its single child.
                    Box(
                        modifier = Modifier.fillMaxWidth().padding(24.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        val emptyTitle = AppStrings.get("override_no_scripts_title", lang)
                        // The title uses the body text style with its weight changed to Medium,
                        // drawn in the primary text color.
                        val style = body().copy(fontWeight = FontWeight.Medium)
                        Text(
                            emptyTitle,
                            color = LoonTextPrimary,
                            style = style,
                        )
                    }
                } else {
                    var i = 0
                    // i tracks the row position for dividers. Example with three scripts:
                    // indices 0 and 1 get a divider after their row, and index 2 does not.
                    for (item in scripts) {
                        val i1 = i + 1
                        // Selection is matched by id, so if scripts holds two items with the
                        // same id, both rows show the same checked state.
                        val contains = selectedIds.contains(item.id)
                        val name = item.name
                        // Selected rows pass blue with the javascript icon and unselected rows
                        // pass gray.
                        val iconTint = if (contains) IosBlue else IosGray
                        // The toggle callback is rebuilt only when selectedIds or this item changes
                        // instance.
                        val onToggle: (Boolean) -> Unit = remember(selectedIds, item) {
                            { checked ->
                                // The body of ClashCoreFunction1 kind 13 (out of the build): the
                                // contains check keeps ids unique, so selecting twice adds one entry.
                                val selectedScriptIds = selectedIds as MutableList<String>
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
                            onToggle,
                            icon = R.drawable.ic_ms_javascript,
                            iconTint = iconTint,
                        )
                        if (i < scripts.size - 1) {
                            CupertinoDivider()
                        }
                        i = i1
                    }
                }
            }
        }
    }
}
