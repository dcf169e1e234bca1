/*
 * Small status pieces the Dashboard and Proxies screens animate: the transition used when a
 * status text or value changes, and the tappable latency label of a proxy node.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.data.SpeedTestState
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.LoonDangerText
import com.github.welbebex.android.ui.theme.LoonSuccessText
import com.github.welbebex.android.ui.theme.LoonTextMuted
import com.github.welbebex.android.ui.theme.LoonWarningText
import com.github.welbebex.android.ui.theme.RoundedCornerShape
import com.github.welbebex.android.ui.theme.base

/**
 * The transition of an AnimatedContent showing a status: the new content fades in while the old
 * fades out; with [slide] the new one also rises from below ([upward]) or drops from above, a
 * quarter of its height, so a changing value reads as moving up or down.
 */
fun statusFadeTransform(
    scope: AnimatedContentTransitionScope<*>,
    upward: Boolean,
    slide: Boolean,
): ContentTransform {
    val enter = fadeIn(tween(220))
    val exit = fadeOut(tween(160))
    val transform =
        if (slide) {
            val direction = if (upward) 1 else -1
            (enter + slideInVertically(tween(220)) { direction * it / 4 }) togetherWith
                (exit + slideOutVertically(tween(160)) { -direction * it / 4 })
        } else {
            enter togetherWith exit
        }
    // The size follows the new content without clipping, so a wider value is not cut off
    // during the change.
    return with(scope) { transform using SizeTransform(clip = false) }
}

/**
 * A proxy node's latency: a spinner while [isTesting], otherwise the measured delay in ms coloured
 * by speed (green up to 250, orange up to 600, red beyond), "×" for a timeout or failure, or a
 * lightning bolt when the node was not tested. Tapping it (when [enabled]) calls [onClick] to test
 * again.
 */
@Composable
fun CupertinoLatencyText(
    speedTestState: SpeedTestState?,
    isTesting: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(8.dp)
    Box(
        Modifier
            .widthIn(min = 44.dp)
            .heightIn(min = 32.dp)
            .iosPressable(enabled = enabled && !isTesting, shape = shape, onClick = onClick)
            .padding(horizontal = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        val style = base(12.5f, FontWeight.SemiBold, 0f)
        when {
            isTesting -> CupertinoActivityIndicator(size = 14.dp)
            speedTestState is SpeedTestState.Success -> {
                val delay = speedTestState.delayMs
                val color = when {
                    delay <= 250 -> LoonSuccessText
                    delay <= 600 -> LoonWarningText
                    else -> LoonDangerText
                }
                Text("$delay ms", color = color, style = style, maxLines = 1)
            }
            speedTestState != null -> Text("\u00d7", color = LoonDangerText, style = style)
            else -> Icon(
                painterResource(R.drawable.ic_ms_bolt),
                contentDescription = null,
                tint = if (enabled) IosBlue else LoonTextMuted,
                modifier = Modifier.size(16.dp),
            )
        }
    }
}
