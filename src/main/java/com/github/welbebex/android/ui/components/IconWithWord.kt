/*
 * An icon with a short word under it, for buttons that have no text of their own. The drawables
 * under src/main/res/drawable are placeholders for missing art (one plain shape each), so a button
 * that showed only its icon would not say what it does; the word, in the user's language, does.
 * It is laid out as the tab bar lays out its items: the icon over the word, in the icon's colour.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.ui.theme.actionLabelStrong

/**
 * Draws [painter] as material3's Icon does (the same parameters in the same order, so a call site
 * changes only the name) with [word] under it in [tint].
 *
 * @param word the text shown under the icon: the description by default, or a shorter text of the
 *   same meaning where the description is long; none when null
 */
@Composable
fun IconWithWord(
    painter: Painter,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
    word: String? = contentDescription,
) {
    // With a word the column keeps clear of a round button's clipped corners.
    Column(Modifier.padding(horizontal = if (word != null) 6.dp else 0.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(painter, contentDescription, modifier, tint)
        if (word != null) {
            Spacer(Modifier.height(2.dp))
            Text(word, color = tint, style = actionLabelStrong(), maxLines = 1)
        }
    }
}
