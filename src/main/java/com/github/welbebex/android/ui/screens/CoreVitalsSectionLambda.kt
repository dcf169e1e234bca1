/*
 * Restart lambda for CoreVitalsSection. It keeps every argument of the section and, when Compose
 * recomposes this scope, calls CoreScreenKt.CoreVitalsSection again with the same values.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.github.welbebex.android.data.WelbebexApi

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
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // The Compose compiler passes the composer and the changed flags of this restart lambda.
        CoreVitalsSection(
            title, detail, checked, count, optionalValue, value, state as State<WelbebexApi.TrafficSnapshot>, busy, onAction,
        )
    }
}
