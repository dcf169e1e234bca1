/*
 * Readable twins of four kinds of the R8-merged UiContentLambda (kotlinx/coroutines/channels),
 * composables other screens call: the app-routing search bar (kind 2), a single-select list
 * (kind 3), the request protocol filter (kind 6) and the script editor's placeholder box (the
 * `else` kind). Kind 1 (update dialog body) stands in UpdateDialogBody.kt, kind 7 (the "all apps"
 * row) in AllAppsFilterRow.kt, kinds 4 and 5 in ProxiesScreenParts.kt; kind 0 was the library's
 * own code.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.github.welbebex.android.R
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoCell
import com.github.welbebex.android.ui.components.CupertinoIndentedDivider
import com.github.welbebex.android.ui.components.CupertinoSearchBar
import com.github.welbebex.android.ui.components.CupertinoSegmentedControl
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.LoonTextMuted

// Search bar showing the query from the routing data (kind 2).
@Composable
fun AppRoutingSearchBar(data: AppRoutingListData, onQueryChange: (String) -> Unit, language: String) {
    // Full-width box with 16 horizontal and 6 vertical padding that hosts the
    // search bar.
    Box(Modifier.fillMaxWidth().padding(16.dp, 6.dp)) {
        // Search bar showing the query from the routing data. Edits go to the captured
        // callback, and the placeholder is a localized string looked up with the
        // captured language code.
        CupertinoSearchBar(
            data.searchQuery,
            onQueryChange,
            placeholder = AppStrings.get("app_search_placeholder_short", language),
        )
    }
}

// Vertical selectable group with one cell per key/label pair. Dividers are drawn
// between cells but not after the last one (kind 3).
@Composable
fun <K> SingleSelectList(selectedKey: K?, options: List<Pair<K, String>>, onSelect: (K, String) -> Unit) {
    // `selectableGroup` marks the column so accessibility services treat its cells
    // as one set of options.
    Column(Modifier.selectableGroup()) {
        options.forEachIndexed { index, item ->
            val key = item.first
            val value = item.second
            // A cell is selected when its key equals `captured0` under `==`. A null
            // `captured0` therefore selects only a null key, and duplicate keys would
            // mark several cells as selected.
            val selected = selectedKey == key
            // The click lambda captures the callback, the key and the label, and it is
            // rebuilt when any of the three change. Clicking a cell reports that
            // cell's own pair.
            CupertinoCell(
                modifier = Modifier.semantics { this.selected = selected },
                title = value,
                showChevron = false,
                trailing = {
                    if (selected) {
                        Image(
                            painterResource(R.drawable.ic_ms_check),
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            colorFilter = ColorFilter.tint(IosBlue),
                        )
                    }
                },
                onClick = { onSelect(key, value) },
            )
            // With 3 items, indices 0 and 1 satisfy `index < 2` and get a divider,
            // while index 2 does not.
            if (index < options.size - 1) {
                CupertinoIndentedDivider(16.dp, 0.dp)
            }
        }
    }
}

// Padded full-width box holding a segmented control over every `RequestProtocolFilter`
// entry, with the captured filter as the current choice (kind 6).
@Composable
fun RequestProtocolFilterBar(
    selected: RequestProtocolFilter,
    onSelect: (RequestProtocolFilter) -> Unit,
    language: String,
) {
    Box(Modifier.fillMaxWidth().padding(16.dp, 2.dp)) {
        // The options come from `entries`, so their order and count follow the enum's
        // declaration.
        val options = RequestProtocolFilter.entries.toList()
        CupertinoSegmentedControl(
            options,
            selected,
            onSelect,
            { if (it == RequestProtocolFilter.ALL) AppStrings.get("filter_all", language) else it.name },
        )
    }
}

// Decoration box for a text field: a box that stacks an optional placeholder under
// the inner field that the text-field API supplies as `innerTextField` (the `else` kind).
@Composable
fun ScriptEditorHintBox(
    value: TextFieldValue,
    language: String,
    style: TextStyle,
    innerTextField: @Composable () -> Unit,
) {
    // The box gets the bare `Modifier`, so it has no padding or size of its own.
    Box {
        // Placeholder hint while the editor is empty
        if (value.annotatedString.text.length == 0) {
            // Hint text in the muted color with the captured style, so it matches the
            // field's typography.
            Text(AppStrings.get("scripts_editor_hint", language), color = LoonTextMuted, style = style)
        }
        // The inner field is invoked after the placeholder, so the box places it above
        // the hint.
        innerTextField()
    }
}
