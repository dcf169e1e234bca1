/*
 * The standard row of a grouped section: optional leading icon, title and subtitle, then a value,
 * custom trailing content and a disclosure chevron at the end. Tappable rows highlight while
 * pressed.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.LocalLoonColors
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.body

/**
 * A grouped row.
 *
 * @param title the row's label
 * @param subtitle a smaller second line under the title
 * @param icon drawable id shown in white on a rounded square of [iconTint] at the start
 * @param value text shown at the end, in secondary colour (a current setting, a count)
 * @param showChevron draws the disclosure chevron at the end (rows that open something)
 * @param trailing custom content at the end, after [value] (a badge, a progress text)
 * @param enabled when false the row is dimmed and ignores taps
 * @param onClick makes the row tappable, with the list highlight while pressed
 */
@Composable
fun CupertinoCell(
    modifier: Modifier = Modifier,
    title: String?,
    subtitle: String? = null,
    icon: Int? = null,
    iconTint: Color = IosBlue,
    value: String? = null,
    showChevron: Boolean = true,
    trailing: (@Composable () -> Unit)? = null,
    enabled: Boolean = true,
    onClick: (() -> Unit)? = null,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.iosHighlightPressable(enabled = enabled, onClick = onClick) else Modifier)
            .heightIn(min = 48.dp)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            CupertinoCellLeading(icon, iconTint)
            Spacer(Modifier.width(12.dp))
        }
        CupertinoCellLabels(title, subtitle, enabled, Modifier.weight(1f))
        CupertinoCellTrailing(value, showChevron, trailing)
    }
}

/** The end of a grouped row: value text, custom content, then the chevron. */
@Composable
internal fun CupertinoCellTrailing(
    value: String?,
    showChevron: Boolean,
    content: (@Composable () -> Unit)?,
) {
    if (value != null) {
        Spacer(Modifier.width(8.dp))
        Text(
            text = value,
            color = LoonTextSecondary,
            style = body(),
            textAlign = TextAlign.End,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.widthIn(max = 180.dp),
        )
    }
    if (content != null) {
        Spacer(Modifier.width(8.dp))
        content()
    }
    if (showChevron) {
        Spacer(Modifier.width(6.dp))
        Icon(
            painter = painterResource(R.drawable.ic_ms_chevron_right),
            contentDescription = null,
            tint = LocalLoonColors.current.chevronTint,
            modifier = Modifier.size(16.dp).alpha(0.9f),
        )
    }
}
