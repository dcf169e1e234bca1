/*
 * Restart lambda for CoreVitalsSection. It keeps every argument of the section and, when Compose
 * recomposes this scope, calls CoreScreenKt.CoreVitalsSection again with the same values.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater

/**
 * 重组时以捕获的参数重新调用 CoreVitalsSection。
 */
class CoreVitalsSectionLambda(
    val title: String,
    val detail: String,
    val checked: Boolean,
    val count: Int,
    val optionalValue: Long?,
    val value: Long,
    val state: State<*>,
    val busy: Boolean,
    val onAction: () -> Unit,
    changedFlags: Int
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, flags: Int) {
        // The incoming flags argument is not used. The changed bits passed on come from
        // Updater.updateChangedFlags(1).
        val updateChangedFlags = Updater.updateChangedFlags(1)
        CoreScreenKt.CoreVitalsSection(
            title, detail, checked, count, optionalValue, value, state, busy, onAction,
            composer, updateChangedFlags
        )
    }
}
