/*
 * Dismiss callback for the request logs screen. classId picks one field of RequestLogsUiState to
 * reset: it hides the filter, app filter or clear sheet, or sets activeDetailRecordId to null.
 */
package com.github.welbebex.android.ui.screens

internal class RequestLogsScreenLambda2(
    private val state: RequestLogsUiState,
    private val classId: Byte
) : Function0<Unit> {

    override fun invoke() {
        when (classId) {
            0.toByte() -> {
                state.showFilterActionSheet = false
            }
            1.toByte() -> {
                state.showAppFilterSheet = false
            }
            2.toByte() -> {
                state.showClearActionSheet = false
            }
            3.toByte() -> {
                // A classId of 3 or higher clears the active detail record.
                state.activeDetailRecordId = null
            }
            else -> {
                state.activeDetailRecordId = null
            }
        }
    }
}
