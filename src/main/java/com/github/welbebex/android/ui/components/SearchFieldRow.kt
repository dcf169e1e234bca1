/*
 * Draws a one-line search input: a magnifier icon, a gap, then a box where a placeholder sits
 * beneath a borderless text field until the user types. All state comes in through the
 * constructor, and each keystroke goes out through onValueChange. The caller must pass the new
 * text back as query on the next composition for the field to show it.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.ui.theme.LoonInfoText
import com.github.welbebex.android.ui.theme.LoonTextMuted
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.base

internal class SearchFieldRow(
    private val height: Dp,
    private val query: String,
    private val placeholder: String,
    private val onValueChange: (String) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The row is at least height tall. Its end padding grows from 10.dp to 48.dp once query is
        // non-empty, which keeps that end strip clear of the field.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = height)
                .padding(
                    start = 10.dp,
                    end = if (query.isEmpty()) 10.dp else 48.dp,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_ms_search),
                contentDescription = null,
                modifier = Modifier.size(17.dp),
                tint = LoonTextSecondary,
            )
            Spacer(modifier = Modifier.width(7.dp))
            // weight(1f) gives this box all the width left after the 17.dp icon and the 7.dp
            // spacer. CenterStart starts the placeholder and the field at the same point.
            Box(modifier = Modifier.weight(1f).padding(vertical = 6.dp), contentAlignment = Alignment.CenterStart) {
                if (query.isEmpty()) {
                    // The placeholder appears only while query is empty. It is composed before the
                    // field, so the field is drawn over it, and it uses the same base arguments as
                    // the field's text.
                    Text(
                        text = placeholder,
                        color = LoonTextMuted,
                        style = base(14f, FontWeight.Normal, -0.18f, null),
                    )
                }
                // The typed text takes LoonTextPrimary on top of the shared base style. The cursor
                // is painted with LoonInfoText, and singleLine keeps the input on one line.
                BasicTextField(
                    value = query,
                    onValueChange = onValueChange,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = base(14f, FontWeight.Normal, -0.18f, null).copy(
                        color = LoonTextPrimary,
                        fontWeight = FontWeight.Normal,
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(LoonInfoText),
                )
            }
        }
    }
}
