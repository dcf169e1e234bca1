/*
 * Describes one shortcut: a stable id, title and subtitle texts, a composable icon slot and a
 * click handler.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable

data class ShortcutDef(
    val id: String,
    val title: String,
    val subtitle: String,
    val icon: @Composable () -> Unit,
    val onClick: () -> Unit,
)
