/*
 * Supplies window-width information through a composition local and a wrapper that caps content
 * width and centres it horizontally. The wrapper fills its space, and an inner box is limited to
 * maxWidth. Content is top-aligned inside that inner box.
 */
package com.github.welbebex.android.ui.theme

import android.content.res.Resources
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The default from windowWidthClass() is used only where no provider supplies a value. Because the
 * local is static, providing a new value recomposes the whole subtree.
 */
val LocalWindowWidthClass = staticCompositionLocalOf { windowWidthClass() }

@Composable
fun LoonResponsiveContent(
    modifier: Modifier = Modifier,
    maxWidth: Dp = 680.dp,
    content: @Composable () -> Unit,
) {
    // Only an untouched default Modifier fills the whole screen. A caller-supplied modifier gets
    // fillMaxWidth only, so its height is left to the caller.
    val wrapper = if (modifier == Modifier) Modifier.fillMaxSize() else modifier.fillMaxWidth()
    Box(modifier = wrapper, contentAlignment = Alignment.TopCenter) {
        // widthIn comes before fillMaxWidth, so filling stops at the cap. With the 680dp default,
        // a 1000dp window shows 680dp of content centred, and a 400dp window uses all 400dp.
        Box(
            modifier =
                Modifier
                    .fillMaxHeight()
                    .widthIn(max = maxWidth)
                    .fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }
    }
}

/**
 * The width class of a window [widthDp] wide (the device's screen where no width is given):
 * COMPACT below 600dp, MEDIUM below 840dp, EXPANDED from there (the Material breakpoints).
 */
fun windowWidthClass(widthDp: Int = Resources.getSystem().configuration.screenWidthDp): WindowWidthClass =
    when {
        widthDp < 600 -> WindowWidthClass.COMPACT
        widthDp < 840 -> WindowWidthClass.MEDIUM
        else -> WindowWidthClass.EXPANDED
    }
