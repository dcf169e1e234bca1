/*
 * Clears captured request records from the shared repository and confirms with a toast. Each
 * branch first runs the supplied callback. It then edits the record map and rebuilds the snapshot
 * while holding the repository lock. Only after releasing the lock does it publish, so observers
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
    private val function: Function0<Unit>,
    private val s: String,
    private val classId: Byte
) : Function0<Unit> {
    override fun invoke() {
        when (classId.toInt()) {
            0 -> {
                function.invoke()
                synchronized(RequestRepository.recordsLock) {
                    val iterator = RequestRepository.recordMap.entries.iterator()
                    while (iterator.hasNext()) {
                        // Removing through the iterator keeps the map walk valid, and records that
                        // are still active survive.
                        if (!iterator.next().value.isActive) iterator.remove()
                    }
                    // The snapshot lists the remaining records in reverse map iteration order, so
                    // kept records A then B become [B, A].
                    RequestRepository.currentRecordsSnapshot = RequestRepository.recordMap.values.reversed()
                }
                RequestRepository.publisher.publishNow()
                CupertinoToast.show(label = AppStrings.get("requests_cleared_closed_toast", s))
            }
            else -> {
                function.invoke()
                synchronized(RequestRepository.recordsLock) {
                    RequestRepository.recordMap.clear()
                    RequestRepository.currentRecordsSnapshot = emptyList()
                }
                // Only this branch resets the active count, since the closed-only branch keeps
                // every active record.
                RequestRepository._activeCountFlow.value = 0
                RequestRepository.publisher.publishNow()
                CupertinoToast.show(
                    label = AppStrings.get("requests_cleared_all_toast", s),
                    isDestructive = true,
                )
            }
        }
    }
}
