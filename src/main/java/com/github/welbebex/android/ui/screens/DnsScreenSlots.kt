/*
 * Wraps existing composables in function-type objects that capture their inputs when constructed
 * and pass them on when Compose invokes them. This lets them be passed as content lambdas for text
 * fields and lazy list items.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoTextFieldDecorator

// Compose content lambdas for text fields and empty list states.

internal class CupertinoTextFieldDecoratorSlot(
    private val value: String,
    private val placeholder: String,
) : @Composable (@Composable () -> Unit) -> Unit {

    /**
     * innerTextField is the inner text field that the decorator draws around. It uses isEmpty, not
     * isBlank, so a value made only of spaces already hides the placeholder.
     */
    @Composable
    override fun invoke(innerTextField: @Composable () -> Unit) {
        // Placeholder is shown only while the field is empty
        CupertinoTextFieldDecorator(value.isEmpty(), placeholder, innerTextField)
    }
}

/**
 * A non-blank query picks logs_no_match and a blank one picks logs_none. This separates "nothing
 * matches the filter" from "no logs at all".
 */
internal class LogsEmptyItem(
    private val query: String,
    private val lang: String,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(p1: LazyItemScope) {
        LogsEmptyState(
            if (query.isNotBlank())
                AppStrings.get("logs_no_match", lang)
            else
                AppStrings.get("logs_none", lang),
        )
    }
}

/**
 * Unlike LogsEmptyItem, this wrapper chooses no message itself: it passes the query and language
 * on to RequestLogsEmptyState as given.
 */
internal class RequestLogsEmptyItem(
    private val query: String,
    private val lang: String,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(p1: LazyItemScope) {
        RequestLogsEmptyState(query, lang)
    }
}

/**
 * Passes the query and language on unchanged, so any choice of message is made by
 * RulesEmptyPlaceholder.
 */
internal class RulesEmptyItem(
    private val query: String,
    private val lang: String,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(p1: LazyItemScope) {
        RulesEmptyPlaceholder(query, lang)
    }
}
