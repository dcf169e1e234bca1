/*
 * Readable twin of kind 1 of the R8-merged UiContentLambda (kotlinx/coroutines/channels): the
 * update dialog's body. It joins the build with AboutScreenKt.kt, whose AboutUpdateDialogContent it
 * draws.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import com.github.welbebex.android.data.UpdateChecker.CheckResult

// Renders the update-dialog body for the captured check result. The two captured
// strings are passed through unchanged (kind 1).
@Composable
fun UpdateDialogBody(result: CheckResult, language: String, installedVersion: String) {
    AboutUpdateDialogContent(result, language, installedVersion)
}
