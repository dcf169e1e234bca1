/*
 * Single-argument callback that stores either a search query or a protocol filter in
 * RequestLogsUiState, with classId choosing which. The argument must be a String or a
 * RequestProtocolFilter to match, or the cast throws.
 */
package com.github.welbebex.android.ui.screens

internal class RequestLogsScreenLambda15(
    private val state: RequestLogsUiState,
    private val classId: Byte
) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        when (classId) {
            0.toByte() -> {
                state.searchQuery = p1 as String
            }
            1.toByte() -> {
                state.selectedProtocol = p1 as RequestProtocolFilter
            }
            2.toByte() -> {
                state.searchQuery = p1 as String
            }
            else -> {
                state.selectedProtocol = p1 as RequestProtocolFilter
            }
        }
    }
}
