/*
 * The grouped-list building blocks of the iOS settings look: sections drawn as rounded cards on
 * the page background, the hairline dividers between their rows, the same card built from lazy
 * list items, switch rows and label/value detail rows.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.LoonCard
import com.github.welbebex.android.ui.theme.LoonSeparator
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.RoundedCornerShape
import com.github.welbebex.android.ui.theme.body
import com.github.welbebex.android.ui.theme.callout
import com.github.welbebex.android.ui.theme.subtitle
import com.github.welbebex.android.ui.theme.subtitleStrong

/** A hairline (0.5dp) separator in the theme's separator colour, inset by the two paddings. */
@Composable
fun CupertinoDivider(
    modifier: Modifier = Modifier,
    startPadding: Dp = 16.dp,
    endPadding: Dp = 0.dp,
) {
    Box(
        modifier
            .fillMaxWidth()
            .padding(start = startPadding, end = endPadding)
            .height(0.5.dp)
            .background(LoonSeparator),
    )
}

/**
 * The divider between grouped rows; the default start indent lines it up with the text of cells
 * that have a leading icon.
 */
@Composable
fun CupertinoIndentedDivider(
    startIndent: Dp = 57.dp,
    endIndent: Dp = 0.dp,
) {
    CupertinoDivider(Modifier, startIndent, endIndent)
}

/**
 * A grouped section: an optional [title] (section header) and [subtitle] above a rounded card
 * holding [content] (rows and dividers, top to bottom), and an optional [footer] below it. The
 * section keeps 16dp from both screen edges; space between sections is the caller's.
 */
@Composable
fun CupertinoGroupedSection(
    modifier: Modifier = Modifier,
    title: String? = null,
    subtitle: String? = null,
    footer: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        if (title != null) {
            Text(
                text = title,
                color = LoonTextSecondary,
                style = subtitleStrong(),
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = if (subtitle == null) 6.dp else 2.dp),
            )
        }
        if (subtitle != null) {
            Text(
                text = subtitle,
                color = LoonTextSecondary,
                style = subtitle(),
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 6.dp),
            )
        }
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(LoonCard),
            content = content,
        )
        if (footer != null) {
            Text(
                text = footer,
                color = LoonTextSecondary,
                style = subtitle(),
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 6.dp),
            )
        }
    }
}

/**
 * A grouped section built from lazy-list items, for long lists: an optional [title] header, then
 * one item per element of [items], drawn by [itemContent] (index, element) as rows of one rounded
 * card with dividers between them. [key] gives each element a stable key.
 */
fun <T> LazyListScope.cupertinoGroupedItems(
    items: List<T>,
    title: String? = null,
    key: ((T) -> Any)? = null,
    itemContent: @Composable (Int, T) -> Unit,
) {
    if (title != null) {
        item {
            Text(
                text = title,
                color = LoonTextSecondary,
                style = subtitleStrong(),
                modifier = Modifier.padding(start = 32.dp, end = 32.dp, bottom = 6.dp),
            )
        }
    }
    itemsIndexed(items, key = key?.let { itemKey -> { _: Int, item: T -> itemKey(item) } }) { index, _ ->
        GroupedItemsIndexedContent(items, items.lastIndex, itemContent)(this, index)
    }
}

/**
 * A grouped row with a [title] (and an optional [subtitle] below it) and a switch at its end;
 * [icon] (drawable id) shows in a rounded square of [iconTint] at the start. Tapping the switch
 * calls [onCheckedChange] with the new value.
 */
@Composable
fun CupertinoSwitchCell(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    icon: Int? = null,
    iconTint: Color = IosBlue,
    enabled: Boolean = true,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            CupertinoCellLeading(icon, iconTint)
            Spacer(Modifier.width(12.dp))
        }
        CupertinoCellLabels(title, subtitle, enabled, Modifier.weight(1f))
        Spacer(Modifier.width(12.dp))
        CupertinoSwitch(checked, onCheckedChange, enabled = enabled)
    }
}

/**
 * A label/value row of a detail sheet: [key] at the start, [value] at the end in [accent] (the
 * primary text colour when unspecified). [copyable] marks values meant to be copied (hosts,
 * payloads): they show in a monospaced font. With [onClick] the row is tappable.
 */
@Composable
fun CupertinoDetailRow(
    key: String,
    value: String,
    modifier: Modifier = Modifier,
    accent: Color = Color.Unspecified,
    copyable: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.iosHighlightPressable(onClick = onClick) else Modifier)
            .heightIn(min = 44.dp)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(key, color = LoonTextSecondary, style = callout())
        Text(
            text = value,
            color = accent.takeOrElse { LoonTextPrimary },
            style = if (copyable) callout().copy(fontFamily = FontFamily.Monospace) else callout(),
            textAlign = TextAlign.End,
            modifier = Modifier.weight(1f),
        )
    }
}

/** The leading icon of a grouped row: [resId] in white on a 29dp rounded square of [color]. */
@Composable
internal fun CupertinoCellLeading(
    resId: Int?,
    color: Color,
) {
    Box(
        Modifier
            .clip(RoundedCornerShape(7.dp))
            .background(color)
            .padding(5.5.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (resId != null) {
            Icon(
                painter = painterResource(resId),
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(18.dp),
            )
        }
    }
}

/** Title and optional subtitle of a grouped row, dimmed when not [enabled]. */
@Composable
internal fun CupertinoCellLabels(
    title: String?,
    subtitle: String?,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    Column(modifier) {
        if (title != null) {
            Text(title, color = if (enabled) LoonTextPrimary else LoonTextSecondary, style = body())
        }
        if (!subtitle.isNullOrEmpty()) {
            Spacer(Modifier.height(2.dp))
            Text(subtitle, color = LoonTextSecondary, style = subtitle())
        }
    }
}
