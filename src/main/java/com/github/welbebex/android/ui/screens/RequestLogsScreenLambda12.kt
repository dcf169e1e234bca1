/*
 * Draws the trailing header controls of the request logs screen: a filter button that is always
 * shown, and a clear button shown only when showClear is true. Both buttons are clipped to the
 * shared shape and route taps through iosPressable to the callbacks passed in, so any change of
 * state happens in the caller. The filter icon turns IosBlue when isFiltered is set, and the label
 * of the current filter appears beside it unless filter is RequestFilter.ALL.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.iosPressable
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.IosContinuousCornerShape
import com.github.welbebex.android.ui.theme.LoonDangerText
import com.github.welbebex.android.ui.theme.LoonInfoText
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.button
import com.github.welbebex.android.ui.theme.calloutLarge

internal class RequestLogsScreenLambda12(
    private val shape: IosContinuousCornerShape,
    private val onFilterClick: () -> Unit,
    private val showClear: Boolean,
    private val onClearClick: () -> Unit,
    private val lang: String,
    private val isFiltered: Boolean,
    private val filter: RequestFilter
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        // A nested Row lays out both buttons and centers them vertically.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // sizeIn keeps the tap area at least 48 dp square even when only the icon shows. clip
            // comes before iosPressable so that anything drawn by later modifiers stays inside the
            // shape. padding comes last, so it sits inside the pressable area.
            Box(
                modifier = Modifier
                    .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                    .clip(shape)
                    .iosPressable(shape = shape, onClick = onFilterClick)
                    .padding(horizontal = 6.dp),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The tint follows isFiltered, which is passed separately from filter, so the
                    // icon can be blue even when filter is ALL.
                    Icon(
                        painter = painterResource(R.drawable.ic_ms_filter_list),
                        contentDescription = AppStrings.get("requests_filter_desc", lang),
                        modifier = Modifier.size(20.dp),
                        tint = if (isFiltered) IosBlue else LoonTextSecondary
                    )
                    // For RequestFilter.ALL the button holds only the icon; any other value also
                    // shows the text found under its labelKey.
                    if (filter != RequestFilter.ALL) {
                        Text(
                            text = AppStrings.get(filter.labelKey, lang),
                            color = LoonInfoText,
                            style = calloutLarge().copy(fontWeight = FontWeight.SemiBold)
                        )
                    }
                }
            }
            // When showClear is false, the clear button is left out entirely rather than disabled,
            // so the row shrinks to the filter button alone.
            if (showClear) {
                Box(
                    modifier = Modifier
                        .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                        .clip(shape)
                        .iosPressable(shape = shape, onClick = onClearClick)
                        .padding(horizontal = 6.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The button uses the danger text color. A tap only calls onClearClick, so any
                    // confirmation is up to the caller.
                    Text(
                        text = AppStrings.get("action_clear", lang),
                        color = LoonDangerText,
                        style = button()
                    )
                }
            }
        }
    }
}
