/*
 * Renders one row of an indexed lazy list so that the rows together look like a single card. The
 * row's position against lastIndex picks its corner shape, and every row except the last ends with
 * an indented divider. lastIndex must match the last index of items.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.ui.theme.LoonCard
import androidx.compose.foundation.shape.RoundedCornerShape

internal class GroupedItemsIndexedContent<T>(
    val items: List<T>,
    val lastIndex: Int,
    val itemContent: @Composable (Int, T) -> Unit,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items, or this lookup throws.
        val item = items[index]
        val isFirst = index == 0
        val isLast = index == lastIndex
        // Only the outer corners of the first and last rows are rounded so the rows read as one card.
        val shape = if (isFirst) {
            // A single item, where index 0 is also lastIndex, gets all four corners at 14.dp.
            if (isLast) RoundedCornerShape(14.dp) else RoundedCornerShape(
                topStart = 14.dp,
                topEnd = 14.dp,
            )
        } else if (isLast) {
            RoundedCornerShape(
                bottomEnd = 14.dp,
                bottomStart = 14.dp,
            )
        } else RoundedCornerShape(0.dp)
        // Padding comes before clip, so the 16.dp margins stay outside the rounded card and only
        // the card area is clipped and filled.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .clip(shape)
                .background(
                    LoonCard,
                    RectangleShape,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            itemContent(index, item)
            if (!isLast) {
                // The end indent works out to 16.dp, since 16.dp <= 20.dp holds.
                CupertinoIndentedDivider(
                    16.dp,
                    if (16.dp <= 20.dp) 16.dp else 14.dp,
                )
            }
        }
    }
}
