/*
 * Supplies one of two row bodies, chosen by kind. Kind 0 lays out a button's optional icon and
 * title. The other kind, a text selection handle, was foundation's own code merged in here; the
 * library draws its handles itself, so that branch is left out and other kinds draw nothing.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.ui.theme.base

internal class RowContentLambda(
    val kind: Byte,
    val icon: Int?,
    val enabled: Boolean,
    val color: Color,
    val title: String,
    val minTouchTargetSize: DpSize,
    val isStartHandle: Boolean,
    val modifier: Modifier,
) {
    @Composable
    operator fun invoke() {
        if (kind.toInt() == 0) {
            // The row is at least 48.dp tall with centred content. A disabled row draws both icon
            // and title at 0.4 alpha of color, while an enabled row uses color as given.
            Row(
                modifier = Modifier.heightIn(min = 48.dp).padding(horizontal = 16.dp, vertical = 9.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (icon != null) {
                    Icon(
                        painter = painterResource(icon),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = if (enabled) color else color.copy(alpha = 0.4f),
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                }
                Text(
                    text = title,
                    color = if (!enabled) color.copy(alpha = 0.4f) else color,
                    style = base(14f, FontWeight.SemiBold, -0.2f, null),
                )
            }
        }
    }
}
