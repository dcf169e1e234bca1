/*
 * Clears captured request records from the shared repository and confirms with a toast. Each
 * branch first runs the supplied callback. The repository edits the record map and rebuilds the
 * snapshot while holding its lock. Only after releasing the lock does it publish, so observers
 * read the finished list.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.RequestRepository
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoToast
import com.github.welbebex.android.ui.components.IosHapticHelper

// classId 0 clears only closed requests, any other value clears all of them.
class RequestLogsClearAction(
    private val helper: IosHapticHelper,
    private val onDismiss: Function0<Unit>,
    private val lang: String,
    private val classId: Byte
) : Function0<Unit> {
    override fun invoke() {
        when (classId.toInt()) {
            0 -> {
                onDismiss.invoke()
                // Records that are still active survive.
                RequestRepository.clearClosed()
                CupertinoToast.show(AppStrings.get("requests_cleared_closed_toast", lang))
            }
            else -> {
                onDismiss.invoke()
                // Only this branch resets the active count, since the closed-only branch keeps
                // every active record.
                RequestRepository.clearAll()
                CupertinoToast.show(
                    AppStrings.get("requests_cleared_all_toast", lang),
                    isError = true,
                )
            }
        }
    }
}
