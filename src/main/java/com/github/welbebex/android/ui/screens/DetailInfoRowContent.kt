/*
 * Restart lambda that calls DetailInfoRow again with its label, value and color; the default mask
 * is kept but not read.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class DetailInfoRowContent(private val label: String, private val value: String, private val color: Long, `$changed`: Int, `$default`: Int) : @Composable () -> Unit {
    /**
     * Stored as a Byte, so only the low eight bits of the default mask are kept.
     */
    private val defaults: Byte = `$default`.toByte()

    @Composable override fun invoke() {
        // The Compose compiler passes the composer and the changed flags of this restart lambda.
        DetailInfoRow(label, value, Color(color.toULong()))
    }
}
