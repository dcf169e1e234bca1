/*
 * Writes a value picked on the request logs screen into the shared RequestLogsUiState, with
 * classId, fixed at construction, deciding which fields change. Picking a filter or an app also
 * hides the sheet it came from.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.ui.components.IosHapticHelper

internal class RequestLogsScreenLambda0(
    helper: IosHapticHelper,
    private val state: RequestLogsUiState,
    private val classId: Byte
) : Function1<Any?, Unit> {
    private val helper: IosHapticHelper = helper

    override fun invoke(p1: Any?) {
        when (classId) {
            0.toByte() -> {
                // The cast throws ClassCastException unless p1 is a non-null RequestFilter.
                val filter = p1 as RequestFilter
                state.selectedFilter = filter
                state.showFilterActionSheet = false
            }
            1.toByte() -> {
                state.activeDetailRecordId = p1 as Long
            }
            2.toByte() -> {
                // The nullable cast lets null through, and null is stored as the selected app.
                val option = p1 as RequestAppOption?
                state.selectedApp = option
                state.showAppFilterSheet = false
            }
            else -> {
                state.activeDetailRecordId = p1 as Long
            }
        }
    }
}
