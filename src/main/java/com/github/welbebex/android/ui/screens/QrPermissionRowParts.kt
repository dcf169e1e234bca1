/*
 * The row pieces of the camera-permission card (CameraPermissionRequiredRows): a settings-style row
 * with a custom icon slot, its icon, the divider between rows and the shield painter. They follow
 * the grouped cells of the components package, which take a drawable id instead of a slot.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.ui.components.CupertinoCellLabels
import com.github.welbebex.android.ui.components.CupertinoCellTrailing
import com.github.welbebex.android.ui.components.CupertinoIndentedDivider
import com.github.welbebex.android.ui.components.iosHighlightPressable
import com.github.welbebex.android.ui.theme.RoundedCornerShape

/**
 * A grouped row: [icon] at the start, [title] over [subtitle], a chevron when [showChevron]. With
 * a null [onClick] the row does not react to taps.
 */
@Composable
internal fun SettingsRow(
    title: String,
    subtitle: String?,
    showChevron: Boolean,
    icon: @Composable () -> Unit,
    onClick: (() -> Unit)?,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.iosHighlightPressable(onClick = onClick) else Modifier)
            .heightIn(min = 48.dp)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon()
        Spacer(Modifier.width(12.dp))
        CupertinoCellLabels(title, subtitle, true, Modifier.weight(1f))
        CupertinoCellTrailing(null, showChevron, null)
    }
}

/**
 * The icon of a settings row: a white glyph on a rounded square of [tint]. [symbolName] names the
 * iOS symbol the design uses; Android has no such font, so [fallbackPainter] is drawn.
 */
@Composable
internal fun SettingsSymbolIcon(
    @Suppress("UNUSED_PARAMETER") symbolName: String,
    fallbackPainter: Painter,
    contentDescription: String?,
    tint: Color,
) {
    Box(
        Modifier
            .clip(RoundedCornerShape(7.dp))
            .background(tint)
            .padding(5.5.dp),
        contentAlignment = Alignment.Center,
    ) {
        Icon(fallbackPainter, contentDescription, tint = Color.White, modifier = Modifier.size(18.dp))
    }
}

/** The divider between settings rows, lined up with the row text after the icon. */
@Composable
internal fun SettingsDivider() = CupertinoIndentedDivider()

/** The shield-with-lock glyph of the camera permission row. */
@Composable
internal fun icIosShieldLock(): Painter = painterResource(R.drawable.ic_ms_security)
