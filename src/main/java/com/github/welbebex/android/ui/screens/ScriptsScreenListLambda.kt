/*
 * Composes the scrollable script list as a full-size LazyColumn with bounce overscroll, 16 padding
 * on each side, 12 on top, a bottom padding that grows with bottomInset and 10 between items. The
 * item content is a remembered lambda built from scripts, lang, updatingIds and actions, and it is
 * rebuilt only when one of these changes.
 */
package com.github.welbebex.android.ui.screens

import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import com.github.welbebex.android.ui.`MainAppScreenKt$$ExternalSyntheticLambda7`
import com.github.welbebex.android.ui.components.RemoteIconKt
import kotlinx.atomicfu.AtomicFU

// 脚本列表：LazyColumn 列表 lambda
class ScriptsScreenListLambda(
    val bottomInset: Float,
    val scripts: List<*>,
    val lang: String,
    val updatingIds: Set<*>,
    val actions: ScriptsScaffoldActions,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, flags: Int) {
        // The mask here is 3 instead of 0x11: a masked value of exactly 2 with bit 1 clear skips
        // to the group end.
        if (composer.shouldExecute((flags and 3) != 2, flags and 1)) {
            val modifier = RemoteIconKt.`bounceOverscroll$default`(SizeKt.FillWholeMaxSize)
            // Example: a bottomInset of 24 gives a bottom padding of 56.
            val bottom = 32.0f + bottomInset
            val padding = PaddingValuesImpl(16.0f, 12.0f, 16.0f, bottom)
            val spacing = Arrangement.SpacedAligned(10.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(9.toByte()))
            // scripts and updatingIds are compared by identity, lang and actions by equality, so a
            // new list object with the same contents still rebuilds the content lambda.
            val changed = composer.changedInstance(scripts) or composer.changed(lang) or
                composer.changedInstance(updatingIds) or composer.changed(actions)
            var remembered = composer.rememberedValue()
            if (changed || remembered == Composer.Companion.Empty) {
                val content = `MainAppScreenKt$$ExternalSyntheticLambda7`(scripts, lang, updatingIds, actions, 14.toByte())
                composer.updateRememberedValue(content)
                remembered = content
            }
            // The remembered lambda is the LazyColumn content that declares the items.
            AtomicFU.LazyColumn(
                modifier, null, padding, spacing, null, null, false, null,
                remembered as Function1<*, *>, composer, 24576, 490
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
