/*
 * Opens one of the request logs action sheets by setting flags on the shared RequestLogsUiState,
 * with classId choosing which one.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.ui.components.IosHapticHelper

internal class RequestLogsScreenLambda1(
    helper: IosHapticHelper,
    private val state: RequestLogsUiState,
    private val classId: Byte
) : Function0<Unit> {
    private val helper: IosHapticHelper = helper

    override fun invoke() {
        when (classId) {
            0.toByte() -> {
                // The filter sheet is closed first, so this branch never leaves both sheets open.
                state.showFilterActionSheet = false
                state.showAppFilterSheet = true
            }
            1.toByte() -> {
                state.showFilterActionSheet = true
            }
            else -> {
                // Every classId other than 0 or 1 opens the clear sheet.
                state.showClearActionSheet = true
            }
        }
    }
}
