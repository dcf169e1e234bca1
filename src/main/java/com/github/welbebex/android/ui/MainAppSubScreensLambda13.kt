/*
 * A two-argument composable callback with two bodies chosen by kind. Kind 0 draws a sub-screen
 * destination inside a full-size box painted with the app background, or nothing when the screen
 * is null. Any other kind draws one request-log row with its time text and click handler. The
 * second argument is the item. Both bodies are skipped by the Compose compiler while the item is
 * unchanged.
 */
package com.github.welbebex.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import com.github.welbebex.android.data.RequestRecord
import com.github.welbebex.android.ui.screens.RequestLogsListData
import com.github.welbebex.android.ui.screens.RequestRecordCell
import com.github.welbebex.android.ui.theme.LoonBg
import java.time.Instant

class MainAppSubScreensLambda13(
    private val environmentOrListData: Any,
    private val callbacksOrRecordClick: Any,
    private val kind: Byte,
) : @Composable (Any?, Any?) -> Unit {
    @Composable override fun invoke(scope: Any?, item: Any?): Unit = when (kind.toInt()) {
        0 -> {
            val environment = environmentOrListData as SubScreenEnvironment
            val callbacks = callbacksOrRecordClick as SubScreenThemeCallbacks
            val screen = item as SubScreen?
            // The Compose compiler compares the screen and skips the body while it is unchanged.
                // A null screen draws nothing.
                if (screen != null) {
                    val background = Modifier.fillMaxSize().background(LoonBg, RectangleShape)
                    Box(background) {
                        SubScreenDestinationContent(screen, environment, callbacks)
                    }
                }
            Unit
        }

        else -> {
            // The time formatter comes from the list data shared by all rows.
            val timeFormat = (environmentOrListData as RequestLogsListData).timeFormat
            val onRecordClick = callbacksOrRecordClick as (RequestRecord) -> Unit
            val record = item as RequestRecord
            val timestamp = record.timestamp
            // As in kind 0, the Compose compiler compares the record and skips an unchanged row.
                // The formatted time is cached until the timestamp or the formatter changes
                // The two remembered values are read in a fixed order. Compose matches remembered
                // slots by position, so swapping them would hand each one the other's cached
                // value.
                val time = remember(timestamp, timeFormat) {
                    timeFormat.format(Instant.ofEpochMilli(timestamp))
                }
                // The handler is also rebuilt when the record changes, so the captured record
                // follows the current one.
                val onClick = remember(onRecordClick, record) { { onRecordClick(record) } }
                RequestRecordCell(record, time, onClick)
            Unit
        }
    }
}
