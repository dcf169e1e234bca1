/*
 * A Dashboard shortcut tile: title and subtitle at the top, a handle at the bottom start, the
 * shortcut's icon at the bottom end, and in edit mode a red delete badge at the top end.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.ui.theme.LocalLoonColors
import com.github.welbebex.android.ui.theme.LoonCard
import com.github.welbebex.android.ui.theme.LoonRed
import com.github.welbebex.android.ui.theme.LoonTextMuted
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.RoundedCornerShape
import com.github.welbebex.android.ui.theme.base
import com.github.welbebex.android.ui.theme.subtitle

/**
 * A shortcut tile filling the size [modifier] gives it.
 *
 * @param title first line, up to two lines of text
 * @param subtitle second line; hidden when blank
 * @param icon the shortcut's icon, drawn in a 54dp box at the bottom end
 * @param editing edit mode: taps no longer open the shortcut, the handle becomes a drag grip,
 *   and [onDelete] (when given) shows as a delete badge
 * @param onClick opens the shortcut (outside edit mode)
 * @param onDelete removes the shortcut (edit mode only)
 */
@Composable
fun LoonShortcutCard(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String,
    icon: @Composable () -> Unit,
    editing: Boolean,
    onClick: (() -> Unit)?,
    onDelete: (() -> Unit)?,
) {
    val shape = RoundedCornerShape(18.dp)
    Box(
        modifier
            .clip(shape)
            .background(LoonCard)
            .then(if (onClick != null && !editing) Modifier.iosPressable(shape = shape, onClick = onClick) else Modifier),
    ) {
        Box(Modifier.fillMaxSize()) {
            Column(Modifier.align(Alignment.TopStart).padding(start = 14.dp, top = 14.dp, end = 56.dp)) {
                Text(
                    title,
                    color = LoonTextPrimary,
                    style = base(15.5f, FontWeight.SemiBold, -0.2f),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                if (subtitle.isNotBlank()) {
                    Spacer(Modifier.height(3.dp))
                    Text(subtitle, color = LoonTextSecondary, style = subtitle(), maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
            Box(Modifier.align(Alignment.BottomStart).padding(start = 14.dp, bottom = 14.dp), contentAlignment = Alignment.Center) {
                ShortcutCardTrailingHandle(editing)
            }
            Box(Modifier.align(Alignment.BottomEnd).padding(end = 10.dp, bottom = 10.dp).size(54.dp), contentAlignment = Alignment.BottomEnd) {
                icon()
            }
            if (editing && onDelete != null) {
                ShortcutCardDeleteBadge(Modifier.align(Alignment.TopEnd), onDelete)
            }
        }
    }
}

/** The tile's handle: a drag grip while editing, otherwise the chevron that says it opens. */
@Composable
internal fun ShortcutCardTrailingHandle(editing: Boolean) {
    if (editing) {
        Column {
            repeat(3) { index ->
                if (index > 0) Spacer(Modifier.height(3.dp))
                Box(Modifier.size(16.dp, 2.dp).background(LoonTextMuted, CircleShape))
            }
        }
    } else {
        Icon(
            painterResource(R.drawable.ic_ms_chevron_right),
            contentDescription = null,
            tint = LocalLoonColors.current.chevronTint,
            modifier = Modifier.size(16.dp),
        )
    }
}

/** The red "−" badge that deletes a shortcut in edit mode. */
@Composable
internal fun ShortcutCardDeleteBadge(
    modifier: Modifier,
    onClick: () -> Unit,
) {
    Box(
        modifier
            .offset(x = (-6).dp, y = 6.dp)
            .size(24.dp)
            .clip(CircleShape)
            .background(LoonRed)
            .iosPressable(shape = CircleShape, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Box(Modifier.size(10.dp, 2.dp).background(Color.White, CircleShape))
    }
}
