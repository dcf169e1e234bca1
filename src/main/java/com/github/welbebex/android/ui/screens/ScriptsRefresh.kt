/*
 * Suspends while the given list controller refreshes, handing all the work to its reload call.
 */
package com.github.welbebex.android.ui.screens

internal suspend fun refreshScripts(controller: ScriptsListController) {
    controller.reload()
}
