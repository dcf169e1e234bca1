/*
 * Draws the script template picker. With classId 0 it builds a full-width, vertically scrollable,
 * padded column node and places a grouped section inside it. That section's content is a second
 * instance of this same class with classId 1. The inner instance walks SCRIPT_TEMPLATES and emits
 * one tappable cell per template, with the name and description looked up by lang and a divider
 * before every cell except the first. Tapping a cell runs a remembered lambda that holds
 * onSelectTemplate and that template.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.compose.ui.Modifier
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoCell
import com.github.welbebex.android.ui.components.CupertinoGroupedSection
import com.github.welbebex.android.ui.components.CupertinoIndentedDivider

// 脚本列表：Column content lambda
class ScriptsScreenColumnLambda(
    val lang: String,
    val onSelectTemplate: Function1<*, *>,
    val classId: Byte,
) : @Composable (ColumnScope) -> Unit {
    @Composable override fun invoke(scope: ColumnScope) {
        when (classId.toInt()) {
            0 -> {
                    // Only top (4) and bottom (8) padding are given; start and end keep their
                    // defaults.
                    val modifier = Modifier.fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(top = 4.dp, bottom = 8.dp)
                    // Opens a full-width, vertically scrollable column laid out from the top start.
                    Column(modifier) {
                    // The section content is another ScriptsScreenColumnLambda with classId 1,
                    // remembered for lang and onSelectTemplate so recompositions
                    // keep the same composable lambda.
                    CupertinoGroupedSection(
                        content = remember(lang, onSelectTemplate) {
                            ScriptsScreenColumnLambda(lang, onSelectTemplate, 1.toByte())
                        }
                    )
                    }
            }
            else -> {
                    SCRIPT_TEMPLATES.forEachIndexed { index, template ->
                        // 第一项之前不画分隔线
                        if (index > 0) {
                            CupertinoIndentedDivider(16.dp)
                        }
                        val name = AppStrings.get(template.nameKey, lang)
                        val desc = AppStrings.get(template.descKey, lang)
                        // The click lambda is rebuilt only when onSelectTemplate or this template
                        // changed, or when nothing is stored yet; otherwise the stored one is
                        // reused.
                        val remembered = remember(onSelectTemplate, template) {
                            { (onSelectTemplate as (ScriptTemplate) -> Unit)(template) }
                        }
                        // The remembered lambda passed near the end is what the cell calls when
                        // tapped.
                        CupertinoCell(
                            title = name, subtitle = desc,
                            onClick = remembered
                        )
                    }
            }
        }
    }
}
