/*
 * Runs updateScriptMetadata with the edited name and URL on the IO dispatcher. When that succeeds, it
 * clears the editing dialog, refreshes the list and shows a saved toast.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import com.github.welbebex.android.data.ScriptItem
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoToast
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveScriptEditInfo(
    dialogs: ScriptListDialogsState,
    onRefresh: () -> Unit,
    lang: String,
    context: Context,
    target: ScriptItem,
    finalName: String,
    finalUrl: String,
) {
    try {
        withContext(Dispatchers.IO) {
            com.github.welbebex.android.data.ScriptManager.updateScriptMetadata(context, target.id, finalName, finalUrl).getOrThrow()
        }
        dialogs.editingInfoScript = null
        onRefresh()
        CupertinoToast.show(AppStrings.get("saved_toast", lang))
    } catch (e: CancellationException) {
        // Rethrowing cancellation lets the coroutine stop normally, and a cancelled save never
        // shows an error toast.
        throw e
    } catch (e: Exception) {
        // On any other failure the dialog stays open, because editingInfoScript is not cleared.
        // The toast shows the exception message, or the localized fallback when the message is
        // null.
        CupertinoToast.show(e.message ?: AppStrings.get("unknown_error", lang), isError = true)
    }
}
