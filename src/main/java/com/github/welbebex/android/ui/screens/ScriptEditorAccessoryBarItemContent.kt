/*
 * Draws the list entry at a given index in one of two layouts, chosen by id. In the first layout
 * it draws a monospaced accessory key with a touch target of at least 48dp, and tapping it passes
 * the key's insert text and back offset to the callback. In the second layout it shows a latency
 * value, coloured by thresholds, above its formatted time. The fields are untyped and are cast
 * separately for each layout, so the contents of the list and the two extra fields must match the
 * id.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.iosFocusRing
import com.github.welbebex.android.ui.components.iosHighlightPressable
import com.github.welbebex.android.ui.theme.IosContinuousCornerShape
import com.github.welbebex.android.ui.theme.loonDangerText
import com.github.welbebex.android.ui.theme.loonSuccessText
import com.github.welbebex.android.ui.theme.loonTextPrimary
import com.github.welbebex.android.ui.theme.loonTextSecondary
import com.github.welbebex.android.ui.theme.LoonWarningText
import com.github.welbebex.android.ui.theme.micro
import com.github.welbebex.android.ui.theme.subtitleStrong
import java.time.Instant
import java.time.format.DateTimeFormatter

// id 0: accessory key (keyShape is the key shape, onInsertSymbol the insert callback);
// otherwise: latency history entry (keyShape is the language, onInsertSymbol the timestamp formatter)
private class ScriptEditorAccessoryBarItemContent(
	private val `$items`: List<*>,
	private val keyShape: Any?,
	private val onInsertSymbol: Any?,
	private val id: Byte
) {

	@Composable
	fun Item(index: Int) {
		when (id.toInt()) {
			0 -> {
				// Each entry must be Pair(label, Pair(insertText, backOffset)), and index must lie
				// inside the list.
				val (label, insert) = `$items`[index] as Pair<String, Pair<String, Int>>
				val (insertText, backOffset) = insert
				val shape = keyShape as IosContinuousCornerShape
				val onInsert = onInsertSymbol as (String, Int) -> Unit
				// Keyed on the callback and both insert values, so the same handler instance
				// survives recompositions and is rebuilt only when one of them changes.
				val onClick = remember(onInsert, insertText, backOffset) {
					ScriptEditorAccessoryBarInsertSymbol(onInsert, insertText, backOffset)
				}
				Box(
					modifier = Modifier
						.heightIn(min = 48.dp)
						.widthIn(min = 48.dp)
						.clip(shape)
						.iosFocusRing(shape)
						.iosHighlightPressable(onClick = onClick)
						.padding(horizontal = 10.dp),
					contentAlignment = Alignment.Center
				) {
					Text(
						text = label,
						color = loonTextPrimary,
						style = TextStyle(fontSize = 13.sp, fontFamily = FontFamily.Monospace, lineHeight = 20.sp)
							.copy(fontWeight = FontWeight.Medium)
					)
				}
			}
			else -> {
				val (timestamp, latency) = `$items`[index] as Pair<Long, Int>
				// Fills the {ms} placeholder of the localized template with the raw latency, so
				// 120 is inserted as "120".
				val latencyText = AppStrings.get("proxies_latency_ms_compact", keyShape as String)
					.replace("{ms}", latency.toString())
				// Thresholds in milliseconds: 0 or less shows a fixed marker in the danger colour,
				// 1–250 is success, 251–600 is warning and above 600 is danger. For example, 300
				// is shown as warning.
				val (color, text) = when {
					latency <= 0 -> loonDangerText to "\u00d7"
					latency <= 250 -> loonSuccessText to latencyText
					latency <= 600 -> LoonWarningText to latencyText
					else -> loonDangerText to latencyText
				}
				Column(horizontalAlignment = Alignment.CenterHorizontally) {
					Text(
						text = text,
						color = color,
						style = subtitleStrong()
					)
					// The timestamp is read as epoch milliseconds. Time-of-day fields need a zone
					// on the formatter, because an Instant carries none.
					Text(
						text = (onInsertSymbol as DateTimeFormatter).format(Instant.ofEpochMilli(timestamp)),
						color = loonTextSecondary,
						style = micro()
					)
				}
			}
		}
	}
}
