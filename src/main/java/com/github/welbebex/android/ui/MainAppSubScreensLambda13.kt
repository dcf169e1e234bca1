/*
 * A four-argument composable callback with two bodies chosen by kind. Kind 0 draws a sub-screen
 * destination inside a full-size box painted with the app background, or nothing when the screen
 * is null. Any other kind draws one request-log row with its time text and click handler. The
 * second argument is the item, the third the composer and the fourth the change bits. Both bodies
 * fill in undetermined change bits for the item before deciding whether to skip.
 */
package com.github.welbebex.android.ui

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import com.github.welbebex.android.data.RequestRecord
import com.github.welbebex.android.ui.screens.RequestLogsListData
import com.github.welbebex.android.ui.screens.RequestLogsScreenKt
import com.github.welbebex.android.ui.theme.ColorKt
import java.time.Instant
import kotlin.text.`Regex$$ExternalSyntheticLambda0`

class MainAppSubScreensLambda13(
    private val environmentOrListData: Any,
    private val callbacksOrRecordClick: Any,
    private val kind: Byte,
) : (Any?, Any?, Any?, Any?) -> Any {
    override fun invoke(p0: Any?, p1: Any?, p2: Any?, p3: Any?): Any = when (kind.toInt()) {
        0 -> {
            val environment = environmentOrListData as SubScreenEnvironment
            val callbacks = callbacksOrRecordClick as SubScreenThemeCallbacks
            val screen = p1 as SubScreen?
            val composer = p2 as GapComposer
            var changed = p3 as Int
            // Work out whether the screen argument changed when the caller left it undetermined
            if ((changed and 0x30) == 0) {
                // The screen is compared by its ordinal, with null as -1. A changed ordinal sets
                // 32 and an equal one sets 16; for example, change bits of 0 become 16 when the
                // same screen comes again.
                changed = changed or if (composer.changed(screen?.ordinal ?: -1)) 32 else 16
            }
            // Skipping is possible only when the masked bits equal 144, and bit 1 always forces
            // the body to run.
            if (composer.shouldExecute(changed and 1, (changed and 0x91) != 144)) {
                // A null screen emits an empty group under its own key, so group structure stays
                // matched between the two cases.
                if (screen != null) {
                    composer.startReplaceGroup(-667624854)
                    val background = ImageKt.background_bw27NRU(SizeKt.FillWholeMaxSize, ColorKt.getLoonBg(composer), androidx.compose.ui.graphics.ColorKt.RectangleShape)
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
                    val hash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val modifier = AbsoluteAlignment.materializeModifier(composer, background)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(LayoutNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, locals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, hash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, modifier, ComposeUiNode.Companion.SetModifier)
                    // Shifting right by 3 and masking with 0xe moves the screen's bits from
                    // positions 4 to 6 down to 1 to 3, the callee's first-argument slot. For
                    // example, 32 becomes 4 and 16 becomes 2.
                    MainAppStateKt.SubScreenDestinationContent(screen, environment, callbacks, composer, changed shr 3 and 0xe)
                    // Closes the box node first, then the replace group.
                    composer.end(true)
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(-667442264)
                    composer.end(false)
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }

        else -> {
            // The time formatter comes from the list data shared by all rows.
            val timeFormat = (environmentOrListData as RequestLogsListData).timeFormat
            val onRecordClick = callbacksOrRecordClick as Function1<*, *>
            val record = p1 as RequestRecord
            val composer = p2 as GapComposer
            var changed = p3 as Int
            val timestamp = record.timestamp
            // Same fill-in as kind 0, but the record itself is compared rather than an ordinal.
            if ((changed and 0x30) == 0) {
                changed = changed or if (composer.changed(record)) 32 else 16
            }
            if (composer.shouldExecute(changed and 1, (changed and 0x91) != 144)) {
                val empty = Composer.Companion.Empty
                // The formatted time is cached until the timestamp or the formatter changes
                val timeChanged = composer.changed(timestamp) or composer.changed(timeFormat)
                // The two remembered values are read in a fixed order. Compose matches remembered
                // slots by position, so swapping them would hand each one the other's cached
                // value.
                var formatted = composer.rememberedValue()
                if (timeChanged || formatted === empty) {
                    formatted = timeFormat.format(Instant.ofEpochMilli(timestamp))
                    composer.updateRememberedValue(formatted)
                }
                val time = formatted as String
                // The handler is also rebuilt when the record's bits equal 32, meaning the record
                // changed, so the captured record follows the current one.
                val clickChanged = composer.changed(onRecordClick) or ((changed and 0x70) == 32)
                var onClick = composer.rememberedValue()
                if (clickChanged || onClick === empty) {
                    onClick = `Regex$$ExternalSyntheticLambda0`(onRecordClick, record, 5.toByte())
                    composer.updateRememberedValue(onClick)
                }
                // The same shift as in kind 0 moves the record's change bits into the cell's
                // first-argument slot.
                RequestLogsScreenKt.RequestRecordCell(record, time, onClick as Function0<*>, composer, changed shr 3 and 0xe)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
    }
}
