/*
 * The app's main tab bar: a floating capsule with the Dashboard, Proxies and Settings tabs, each
 * an icon over a short label, the selected one in blue. The Proxies tab draws its cube icon
 * itself (StandardCubeIcon) so it takes the tab's colour like the drawable icons.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.LocalLoonColors
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.actionLabelStrong

/**
 * The floating tab bar. [selectedTab] is 0 Dashboard, 1 Proxies, 2 Settings (any other value
 * selects none); tapping a tab calls [onTabSelected] with its index. The caller places it (bottom
 * centre, above the navigation bar).
 */
@Composable
fun LoonFloatingBottomBar(
    selectedTab: Int,
    onTabSelected: (Int) -> Unit,
) {
    val colors = LocalLoonColors.current
    val language = LocalAppLanguage.current
    Row(
        modifier = Modifier
            .shadow(12.dp, CircleShape)
            .background(colors.barBg, CircleShape)
            .border(0.5.dp, colors.cardBorder, CircleShape)
            .padding(horizontal = 16.dp, vertical = 7.dp)
            .selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BottomNavItem(
            icon = R.drawable.ic_ms_speed,
            label = AppStrings.get("nav_dashboard", language),
            selected = selectedTab == 0,
            onClick = { onTabSelected(0) },
        )
        BottomNavItem(
            iconContent = { color -> StandardCubeIcon(color, Modifier.size(22.dp)) },
            label = AppStrings.get("nav_proxies", language),
            selected = selectedTab == 1,
            onClick = { onTabSelected(1) },
        )
        BottomNavItem(
            icon = R.drawable.ic_ms_settings_outlined,
            label = AppStrings.get("nav_settings", language),
            selected = selectedTab == 2,
            onClick = { onTabSelected(2) },
        )
    }
}

/**
 * One tab: a 22dp icon over [label], blue when [selected]. The icon is either the drawable [icon]
 * or [iconContent], which is handed the tab's current colour.
 */
@Composable
fun BottomNavItem(
    icon: Int? = null,
    iconContent: (@Composable (Color) -> Unit)? = null,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val tint = if (selected) IosBlue else LoonTextSecondary
    Column(
        modifier = Modifier
            .widthIn(min = 64.dp)
            .selectable(
                selected = selected,
                interactionSource = remember { MutableInteractionSource() },
                indication = IosPressIndication(0.92f, true),
                role = Role.Tab,
                onClick = onClick,
            )
            .padding(horizontal = 10.dp, vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (icon != null) {
            Icon(painterResource(icon), contentDescription = null, tint = tint, modifier = Modifier.size(22.dp))
        } else {
            iconContent?.invoke(tint)
        }
        Spacer(Modifier.height(2.dp))
        Text(label, color = tint, style = actionLabelStrong(), maxLines = 1)
    }
}

/** An outlined isometric cube in [color], the Proxies tab's icon. */
@Composable
fun StandardCubeIcon(
    color: Color,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        val stroke = Stroke(width = w * 0.085f, cap = StrokeCap.Round, join = StrokeJoin.Round)
        val top = Offset(w * 0.5f, h * 0.1f)
        val upperLeft = Offset(w * 0.14f, h * 0.3f)
        val upperRight = Offset(w * 0.86f, h * 0.3f)
        val centre = Offset(w * 0.5f, h * 0.5f)
        val lowerLeft = Offset(w * 0.14f, h * 0.7f)
        val lowerRight = Offset(w * 0.86f, h * 0.7f)
        val bottom = Offset(w * 0.5f, h * 0.9f)
        val outline = Path().apply {
            moveTo(top.x, top.y)
            lineTo(upperRight.x, upperRight.y)
            lineTo(lowerRight.x, lowerRight.y)
            lineTo(bottom.x, bottom.y)
            lineTo(lowerLeft.x, lowerLeft.y)
            lineTo(upperLeft.x, upperLeft.y)
            close()
        }
        drawPath(outline, color, style = stroke)
        // The three inner edges meet at the centre, which makes the hexagon read as a cube.
        drawLine(color, upperLeft, centre, stroke.width, StrokeCap.Round)
        drawLine(color, upperRight, centre, stroke.width, StrokeCap.Round)
        drawLine(color, centre, bottom, stroke.width, StrokeCap.Round)
    }
}
