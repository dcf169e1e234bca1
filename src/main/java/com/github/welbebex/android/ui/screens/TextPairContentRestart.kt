/*
 * Stores the arguments of a RuleSyntaxCopyCard or ProxiesQuickFilterBar call so the runtime can
 * re-invoke it on recomposition; the constructor chosen fixes kind, and invoke dispatches on it.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable

/**
 * Recomposes [RuleSyntaxCopyCard] (kind 0) or [ProxiesQuickFilterBar] (kind 1) with the captured arguments.
 */
class TextPairContentRestart : @Composable () -> Unit {
    val kind: Byte
    val firstText: String
    val secondText: String
    val onTextAction: (String) -> Unit

    constructor(firstText: String, secondText: String, onTextAction: (String) -> Unit, changed: Int) {
        kind = 0
        this.firstText = firstText
        this.secondText = secondText
        this.onTextAction = onTextAction
    }

    /**
     * Told apart from the first constructor only by parameter order, since both take two strings
     * and a callback; calling the wrong one draws the other composable.
     */
    constructor(firstText: String, onTextAction: (String) -> Unit, secondText: String, changed: Int) {
        kind = 1
        this.firstText = firstText
        this.onTextAction = onTextAction
        this.secondText = secondText
    }

    @Composable override fun invoke() {
        when (kind.toInt()) {
            // Each target gets the values in its own constructor's parameter order.
            0 -> RuleSyntaxCopyCard(firstText, secondText, onTextAction)
            else -> ProxiesQuickFilterBar(firstText, onTextAction, secondText)
        }
    }
}
