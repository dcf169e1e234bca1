/*
 * The iOS search field: a rounded grey capsule with a magnifier, the placeholder while empty, and
 * a clear button once something is typed. The caller owns the query: each keystroke comes out
 * through onQueryChange and must come back as query.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.ui.theme.LocalLoonColors
import com.github.welbebex.android.ui.theme.LoonTextMuted
import com.github.welbebex.android.ui.theme.RoundedCornerShape

/**
 * A search field for [query].
 *
 * @param placeholder shown while the query is empty
 * @param clearLabel accessibility label of the clear (✕) button
 * @param topDivider draws a hairline above the bar
 * @param bottomDivider draws a hairline below the bar
 */
@Composable
fun CupertinoSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    clearLabel: String? = null,
    topDivider: Boolean = false,
    bottomDivider: Boolean = false,
) {
    Column(modifier.fillMaxWidth()) {
        if (topDivider) CupertinoDivider(startPadding = 0.dp)
        Box(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(LocalLoonColors.current.tertiaryBg),
        ) {
            SearchFieldRow(36.dp, query, placeholder.orEmpty(), onQueryChange)()
            if (query.isNotEmpty()) {
                SearchClearButton(Modifier.align(Alignment.CenterEnd), clearLabel) { onQueryChange("") }
            }
        }
        if (bottomDivider) CupertinoDivider(startPadding = 0.dp)
    }
}

/**
 * The ✕ at the end of a non-empty search field, in the 48dp strip SearchFieldRow leaves free, with
 * its word ([contentDescription], else "Clear") under it, since the ✕ is a placeholder shape.
 */
@Composable
internal fun SearchClearButton(
    modifier: Modifier,
    contentDescription: String?,
    onClick: () -> Unit,
) {
    Box(
        modifier
            .widthIn(min = 48.dp)
            .height(36.dp)
            .iosPressable(shape = CircleShape, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        IconWithWord(
            painter = painterResource(R.drawable.ic_ms_clear),
            contentDescription = contentDescription,
            tint = LoonTextMuted,
            modifier = Modifier.size(14.dp),
            word = contentDescription ?: AppStrings.get("clear", LocalAppLanguage.current),
        )
    }
}
