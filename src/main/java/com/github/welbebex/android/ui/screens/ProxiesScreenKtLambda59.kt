/*
 * Re-runs a group header's right slot, the built GroupHeaderTestButton, with the arguments captured
 * at construction, each time the composer restarts that scope. The changed value given to the
 * constructor is ignored; the Compose compiler passes the changed flags instead.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable

/** Restarts [GroupHeaderTestButton] with the captured arguments. */
class ProxiesScreenKtLambda59(
    private val activeNode: Boolean,
    private val activeNodeEmpty: Boolean,
    private val activeNodeHeader: String,
    private val progress: Float,
    private val selectActive: Boolean,
    private val latencyText: String,
    private val onClick: Function0<*>,
    @Suppress("UNUSED_PARAMETER") changed: Int,
) : @Composable () -> Unit {
    /**
     * The Compose compiler passes the composer and the changed flags of this restart lambda.
     */
    @Composable override fun invoke() {
        // The fields map by name onto GroupHeaderTestButton's parameters; the three flags and the
        // progress have no counterpart there, so the button is not testing and shows its icon.
        GroupHeaderTestButton(
            false,
            { this.onClick() },
            this.activeNodeHeader,
            this.latencyText,
            true,
        )
        return Unit
    }
}
