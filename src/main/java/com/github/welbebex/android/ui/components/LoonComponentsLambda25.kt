/*
 * Packs a callback and a modifier into a @Composable () -> Unit function that calls one of two
 * composables again. The constructor chosen decides which: function first gives classId 0 and
 * ShortcutCardDeleteBadge, while modifier first gives classId 1 and SearchClearButton. Both
 * branches get the composer and changed flags the Compose compiler passes to invoke.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class LoonComponentsLambda25 private constructor(
    private val classId: Byte,
    private val function: () -> Unit,
    private val modifier: Modifier,
) : @Composable () -> Unit {
    /**
     * The two constructors differ only in the order of their parameters, and callers pick the
     * branch through that order.
     */
    constructor(modifier: Modifier, function: () -> Unit, changed: Int) : this(
        1,
        function,
        modifier,
    )

    constructor(function: () -> Unit, modifier: Modifier, changed: Int) : this(
        0,
        function,
        modifier,
    )

    // classId selects which composable this lambda re-invokes
    @Composable override fun invoke() {
        if (classId.toInt() == 0) {
            ShortcutCardDeleteBadge(
                modifier,
                function,
            )
        } else {
            SearchClearButton(
                modifier,
                null,
                function,
            )
        }
    }
}
