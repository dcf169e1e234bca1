/*
 * Readable twin of kind 7 of the R8-merged UiContentLambda (kotlinx/coroutines/channels): the
 * request log app filter's "all apps" row. It joins the build with RequestLogsScreen.kt, whose
 * AppFilterOptionRow it draws.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoIndentedDivider

// Emits an "all apps" option row followed by a divider. No layout node is opened here,
// so both are placed directly into the caller's layout (kind 7).
@Composable
fun AllAppsFilterRow(language: String, selectedApp: RequestAppOption?, onSelect: (RequestAppOption?) -> Unit) {
    val title = AppStrings.get("requests_filter_all_apps", language)
    // The row counts as selected exactly when no app option is captured, that is,
    // when the current selection is null.
    val isSelected = selectedApp == null
    AppFilterOptionRow(title, null, isSelected) { onSelect(null) }
    CupertinoIndentedDivider(16.dp, 0.dp)
}
