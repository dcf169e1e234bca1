/*
 * Groups the handlers for the LAN-sharing toggle, password drafting, generation, saving and
 * clipboard copying.
 */
package com.github.welbebex.android.ui.screens

data class NetworkShareCallbacks(
    val onAllowLanChanged: (Boolean) -> Unit,
    val onPasswordDraftChange: (String) -> Unit,
    val onGeneratePassword: () -> Unit,
    val onSavePassword: () -> Unit,
    val copyToClipboard: (String) -> Unit
)
