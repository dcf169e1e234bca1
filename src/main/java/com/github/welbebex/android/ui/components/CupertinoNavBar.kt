/*
 * The navigation bar at the top of a sub-screen: a back button at the start, the title centred
 * (or, with largeTitle, large under the bar), and the screen's actions at the end. It pads itself
 * below the status bar.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.LocalLoonColors
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.RoundedCornerShape
import com.github.welbebex.android.ui.theme.base
import com.github.welbebex.android.ui.theme.body
import com.github.welbebex.android.ui.theme.callout
import com.github.welbebex.android.ui.theme.navTitle

/**
 * A sub-screen's bar.
 *
 * @param title the screen title, centred in the bar (or large below it with [largeTitle])
 * @param leading text beside the back chevron (the previous screen's name); "Back" when null
 * @param showBack shows the back button, which calls [onBack]
 * @param trailing a short status text at the end of the bar, before [actions]
 * @param onBack called by the back button
 * @param actions the screen's buttons, laid out in a row at the end of the bar
 * @param largeTitle shows the title in large bold type under the bar, as iOS top-level lists do
 */
@Composable
fun CupertinoNavBar(
    title: String,
    modifier: Modifier = Modifier,
    leading: String? = null,
    showBack: Boolean = false,
    trailing: String? = null,
    onBack: () -> Unit = {},
    actions: @Composable () -> Unit = {},
    largeTitle: Boolean = false,
) {
    Column(
        modifier
            .fillMaxWidth()
            .background(LocalLoonColors.current.barBg)
            .statusBarsPadding(),
    ) {
        Box(Modifier.fillMaxWidth().height(48.dp).padding(horizontal = 8.dp)) {
            if (showBack) {
                val shape = RoundedCornerShape(10.dp)
                Row(
                    Modifier
                        .align(Alignment.CenterStart)
                        .heightIn(min = 44.dp)
                        .iosPressable(shape = shape, onClick = onBack)
                        .padding(horizontal = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The chevron drawable points right; mirrored it is the back chevron.
                    Icon(
                        painter = painterResource(R.drawable.ic_ms_chevron_right),
                        contentDescription = AppStrings.get("back", LocalAppLanguage.current),
                        tint = IosBlue,
                        modifier = Modifier.size(24.dp).scale(scaleX = -1f, scaleY = 1f),
                    )
                    // The chevron is a placeholder shape, so without a leading text the button
                    // says "Back" in the user's language.
                    Text(
                        leading ?: AppStrings.get("back", LocalAppLanguage.current),
                        color = IosBlue,
                        style = body(),
                        maxLines = 1,
                        modifier = Modifier.widthIn(max = 110.dp),
                    )
                }
            }
            if (!largeTitle) {
                Text(
                    text = title,
                    color = LoonTextPrimary,
                    style = navTitle(),
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.align(Alignment.Center).padding(horizontal = 96.dp),
                )
            }
            Row(Modifier.align(Alignment.CenterEnd), verticalAlignment = Alignment.CenterVertically) {
                if (trailing != null) {
                    Text(trailing, color = LoonTextSecondary, style = callout(), maxLines = 1)
                }
                actions()
            }
        }
        if (largeTitle) {
            Text(
                text = title,
                color = LoonTextPrimary,
                style = base(30f, FontWeight.Bold, 0.2f),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 8.dp),
            )
        }
    }
}
