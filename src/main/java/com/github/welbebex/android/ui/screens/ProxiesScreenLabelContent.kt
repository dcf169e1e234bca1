/*
 * Holds a text and an accent flag and renders one of two contents, chosen by which constructor
 * built it. One is a box-centered label whose color depends on the accent flag. The other is
 * RequestDetailTrailingStatus, fed with the same two values. The label path draws the text inside
 * a Box that centers it.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

import com.github.welbebex.android.ui.theme.LoonOnAccent
import com.github.welbebex.android.ui.theme.LoonInfoText

import com.github.welbebex.android.ui.theme.actionLabelStrong

// Shared content: kind 0 draws a centered label, kind 1 renders a request detail's trailing status
class ProxiesScreenLabelContent : @Composable () -> Unit {
    /**
     * Set only by the constructors: the three-argument one sets 1 and the two-argument one sets 0.
     * Any value other than 0 takes the trailing-status path.
     */
    private val kind: Byte
    private val text: String
    private val accent: Boolean

    constructor(spare: Int, text: String, accent: Boolean) {
        kind = 1
        this.accent = accent
        this.text = text
    }

    constructor(text: String, accent: Boolean) {
        kind = 0
        this.text = text
        this.accent = accent
    }

    @Composable override fun invoke() {
        when (kind.toInt()) {
            0 -> {
                // When the Compose compiler finds nothing to redo, the label is skipped
                // and the existing node stays as it is.
                    // A new node is created only while inserting. On recomposition the existing
                    // node is reused, and the Box updates its properties.
                    Box(Modifier, contentAlignment = Alignment.Center) {
                    val color: Color
                    // Each branch opens its own replace group, so flipping accent swaps the group
                    // and does not mismatch slots. The accent branch closes its group and then
                    // takes the fixed LoonOnAccent color, while the other reads the theme color
                    // inside its group.
                    if (accent) {
                        color = LoonOnAccent
                    } else {
                        color = LoonInfoText
                    }
                    val style: TextStyle = actionLabelStrong()
                    Text(text, color = color, style = style)
                    // Closes the Box, after the text has
                    // been emitted into it.
                    }
            }
            else -> {
                RequestDetailTrailingStatus(accent, text)
            }
        }
    }
}
