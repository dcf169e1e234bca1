/*
 * Content run in an animated-content scope with a Boolean state. While the state is true it shows
 * a Cupertino-style activity indicator, otherwise a bolt icon, and both use the captured color and
 * modifier.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.github.welbebex.android.R
import com.github.welbebex.android.ui.components.CupertinoActivityIndicator

import androidx.compose.ui.res.painterResource

class ProxiesIndicatorContent(private val color: Long, private val modifier: Modifier) : @Composable (AnimatedContentScope, Boolean) -> Unit {
    @Composable override fun invoke(animatedContentScope: AnimatedContentScope, bl: Boolean) {
        // The Compose compiler passes the composer and the changed flags, and skips the content
        // while bl is unchanged.
            // Each state has its own replace group, so toggling bl swaps the indicator and the
            // icon without sharing slots.
            if (bl) {
                CupertinoActivityIndicator(modifier, color = Color(color))
            } else {
                Icon(painterResource(R.drawable.ic_ms_bolt), null, modifier, Color(color))
            }
    }
}
