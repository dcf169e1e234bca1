/*
 * Serves as one Compose content lambda that draws either a group pill's health-check button or a
 * script row, depending on the tag fixed at construction. Each constructor stores the flags, the
 * language code and a payload whose type matches the tag, and invoke casts the payload back before
 * using it. The script branch emits a Row holding a type badge, a weighted Column with the name
 * and a "type · relative time" subtitle, and a spinner while loading, laid out by the Row and
 * Column calls.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.data.ScriptItem
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoActivityIndicator
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.cellTitle
import com.github.welbebex.android.ui.theme.subtitle

// classId 0: group pill health check button; otherwise: script row content
internal class ProxiesScreenLambda48 private constructor(
    private val classId: Byte,
    private val isRemote: Boolean,
    private val isLoading: Boolean,
    private val lang: String,
    private val payload: Any,
) : @Composable () -> Unit {
    /**
     * Builds the script-row variant with tag 1, and the item becomes the payload that the else
     * branch of invoke casts to ScriptItem.
     */
    constructor(isRemote: Boolean, isLoading: Boolean, item: ScriptItem, lang: String) : this(
        1,
        isRemote,
        isLoading,
        lang,
        item
    )

    /**
     * Builds the health-check variant with tag 0, and the click callback becomes the payload that
     * branch 0 casts to Function0.
     */
    constructor(isRemote: Boolean, isLoading: Boolean, lang: String, function: Function0<Unit>, i: Int) : this(
        0,
        isRemote,
        isLoading,
        lang,
        function
    )

    /**
     * The Compose compiler passes the composer and the changed flags, and skips the script row
     * while nothing it reads has changed.
     */
    @Composable override fun invoke() {
        when (classId.toInt()) {
            0 -> {
                val function = payload as Function0<Unit>
                // The built test button spins while isLoading and is labelled in lang; isRemote has
                // no counterpart there.
                GroupHeaderTestButton(
                    isLoading,
                    function,
                    AppStrings.get("proxies_test", lang),
                    "",
                    true
                )
            }

            else -> {
                val item = payload as ScriptItem
                    val companion = Modifier.Companion
                    // Full-width row at least 48 dp tall, with 16 dp and 13 dp padding.
                    val modifier = companion.fillMaxWidth().heightIn(min = 48.dp).padding(16.dp, 13.dp)
                    val arrangement = Arrangement.Start
                    val alignment = Alignment.CenterVertically
                    // Opens the row's layout node; the closing brace at the end of the branch
                    // closes it.
                    Row(modifier, arrangement, alignment) {
                    ScriptTypeIconBadge(isRemote)
                    Spacer(companion.width(13.dp))
                    // Weight 1 with fill set makes the text column take all the width left after
                    // the badge and spacer, which pushes the loading spinner to the row's end.
                    val modifier2 = Modifier.weight(1.0F, true)
                    // Opens the column node, which the brace right after the subtitle
                    // closes.
                    Column(modifier2) {
                    val titleStyle = cellTitle()
                    // Shows the script name in the primary text color, using the cell-title style
                    // with its weight changed to Medium.
                    Text(
                        item.name, color = LoonTextPrimary,
                        overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1,
                        style = titleStyle.copy(fontWeight = FontWeight.Medium)
                    )
                    Spacer(companion.height(2.dp))
                    // The label depends only on the captured isRemote flag, not on the item.
                    val scriptTypeLabel = if (isRemote) AppStrings.get("script_type_remote", lang)
                    else AppStrings.get("script_type_local", lang)
                    // Relative time since the script was last updated
                    val elapsed = System.currentTimeMillis() - item.updatedAt
                    // A negative elapsed time means updatedAt is ahead of the device clock, and it
                    // is shown as "just now" instead of a negative count.
                    val timeAgoStr = if (elapsed < 0L) {
                        AppStrings.get("time_just_now", lang)
                    } else {
                        // Each unit is floored from the one before it, and a month counts as 30
                        // days, so a year here is 360 days. For example, 90,000,000 ms gives
                        // 90,000 s, 1,500 min, 25 h and 1 day, so the days string is used with {n}
                        // = 1.
                        val seconds = elapsed / 1000L
                        val minutes = seconds / 60L
                        val hours = minutes / 60L
                        val days = hours / 24L
                        val months = days / 30L
                        // The first unit under its limit wins. For example, 400 days gives 13
                        // months, which is not under 12, so the years string is used with 13 / 12
                        // = 1.
                        when {
                            seconds < 60L -> AppStrings.get("time_just_now", lang)
                            minutes < 60L -> AppStrings.get("time_minutes_ago", lang)
                                .replace("{n}", minutes.toString())
                            hours < 24L -> AppStrings.get("time_hours_ago", lang)
                                .replace("{n}", hours.toString())
                            days < 30L -> AppStrings.get("time_days_ago", lang)
                                .replace("{n}", days.toString())
                            months < 12L -> AppStrings.get("time_months_ago", lang)
                                .replace("{n}", months.toString())
                            else -> AppStrings.get("time_years_ago", lang)
                                .replace("{n}", (months / 12L).toString())
                        }
                    }
                    // The subtitle joins the type label and the relative time with a middle dot,
                    // in the secondary color and subtitle style.
                    Text(
                        "$scriptTypeLabel · $timeAgoStr", color = LoonTextSecondary,
                        overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1, style = subtitle()
                    )
                    // Closes the column node opened for the name and subtitle.
                    }
                    // Toggling isLoading swaps the spinner in or out at the row's end.
                    if (isLoading) {
                        Spacer(companion.width(8.dp))
                        // A 16 dp spinner in the blue accent, placed after an 8 dp gap.
                        CupertinoActivityIndicator(
                            size = 16.dp, color = IosBlue
                        )
                    }
                    // Closes the row node opened at the top of the branch.
                    }
            }
        }
    }
}
