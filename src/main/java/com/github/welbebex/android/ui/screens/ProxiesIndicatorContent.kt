/*
 * Content run in an animated-content scope with a Boolean state. While the state is true it shows
 * a Cupertino-style activity indicator, otherwise a bolt icon, and both use the captured color and
 * modifier.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.animation.AnimatedContentScopeImpl
import androidx.compose.material3.IconKt
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier

import com.github.welbebex.android.R
import com.github.welbebex.android.ui.components.CupertinoActivityIndicator_PZ_HvWI

import kotlin.uuid.UuidKt

class ProxiesIndicatorContent(private val color: Long, private val modifier: Modifier) : Function4<AnimatedContentScopeImpl, Boolean, GapComposer, Int, Unit> {
    override fun invoke(animatedContentScope: AnimatedContentScopeImpl, bl: Boolean, composer: GapComposer, int2: Int) {
        var changed = int2
        // If the caller gave no change information for bl, the composer is asked whether bl
        // changed, and the answer is merged into the flags so the skip check below reflects the
        // current value.
        if (changed and 48 == 0) {
            changed = changed or if (composer.changed(bl)) 32 else 16
        }
        if (composer.shouldExecute(changed and 1, changed and 145 != 144)) {
            // Each state has its own replace group, so toggling bl swaps the indicator and the
            // icon without sharing slots.
            if (bl) {
                composer.startReplaceGroup(-1023480868)
                CupertinoActivityIndicator_PZ_HvWI(modifier, 0.0f, color, 0, composer, 0, 10)
                composer.end(false)
            } else {
                composer.startReplaceGroup(-1023293194)
                IconKt.Icon_ww6aTOc(UuidKt.painterResource(R.drawable.ic_ms_bolt, 0, composer), null, modifier, color, composer, 56)
                composer.end(false)
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
