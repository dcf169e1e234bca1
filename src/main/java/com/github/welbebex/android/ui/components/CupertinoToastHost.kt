/*
 * Shows CupertinoToast's current toast: a pill at the top of the screen with a ✓ (or a red ✕ for
 * errors) and the message. The host times each toast out after its durationMs (0 keeps it until
 * it is replaced or tapped away), so everything that calls CupertinoToast.show appears here.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.ui.theme.LocalLoonColors
import com.github.welbebex.android.ui.theme.LoonDangerText
import com.github.welbebex.android.ui.theme.LoonSuccessText
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.base
import kotlinx.coroutines.delay

/**
 * Shows the toast of CupertinoToast.currentToast as a pill at the top centre, below the status
 * bar, sliding in and out; removes it after its durationMs, or when tapped. Place it once, last
 * in the app's root Box, so it draws above every screen.
 */
@Composable
fun CupertinoToastHost(modifier: Modifier = Modifier) {
    val toast by CupertinoToast.currentToast.collectAsState()
    // The pill keeps showing the last toast while it slides out after the slot was cleared.
    val lastToast = remember { arrayOfNulls<CupertinoToastData>(1) }
    toast?.let { lastToast[0] = it }
    LaunchedEffect(toast?.id) {
        val current = toast ?: return@LaunchedEffect
        if (current.durationMs > 0) {
            delay(current.durationMs)
            CupertinoToast.dismiss(current.id)
        }
    }
    Box(modifier.fillMaxWidth().statusBarsPadding().padding(top = 8.dp), contentAlignment = Alignment.TopCenter) {
        AnimatedVisibility(
            visible = toast != null,
            enter = fadeIn() + slideInVertically { -it },
            exit = fadeOut() + slideOutVertically { -it },
        ) {
            lastToast[0]?.let { shown ->
                Box(Modifier.iosPressable(pressedScale = 0.97f) { CupertinoToast.dismiss(shown.id) }) {
                    CupertinoToastPill(shown)
                }
            }
        }
    }
}

/** One toast as a pill: the status icon and the message on the raised background. */
@Composable
fun CupertinoToastPill(data: CupertinoToastData) {
    val colors = LocalLoonColors.current
    Box(
        Modifier
            .padding(horizontal = 24.dp)
            .widthIn(max = 420.dp)
            .shadow(10.dp, CircleShape)
            .background(colors.elevatedBg, CircleShape)
            .border(0.5.dp, colors.cardBorder, CircleShape),
    ) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                painter = painterResource(if (data.isDestructive) R.drawable.ic_ms_clear else R.drawable.ic_ms_check),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = if (data.isDestructive) LoonDangerText else LoonSuccessText,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = data.message,
                color = LoonTextPrimary,
                style = base(13.5f, FontWeight.Medium, -0.15f),
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
