/*
 * Runs remote updates for the given scripts, clears the bulk-update flag, reloads the list and
 * shows a result toast.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.ScriptItem
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoToast

internal suspend fun ScriptsListController.updateAllRemote(updatable: List<ScriptItem>) {
    // Each script's spinner stops as soon as its own update ends; the counts make the toast.
    val (ok, fail) = runRemoteUpdates(context, updatable) { id -> updatingScriptIds -= id }
    isUpdatingAll = false
    reload()
    if (fail == 0) {
        CupertinoToast.show(AppStrings.get("scripts_updated_count", lang).replace("{n}", "$ok"))
    } else {
        CupertinoToast.show(
            AppStrings.get("scripts_update_summary", lang).replace("{ok}", "$ok").replace("{fail}", "$fail"),
            isError = ok == 0,
        )
    }
}
