/*
 * Restart lambda for a provider row. It keeps the row's index, color, provider, updating flag and
 * update callback, and calls ProviderRow again with them on recomposition.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import com.github.welbebex.android.i18n.LocalAppLanguage

import com.github.welbebex.android.data.WelbebexApi.ApiProvider

/** 重组时以捕获的参数重新调用提供者行。 */
class ProviderRowLambda(
    val index: Int,
    val color: Long,
    val provider: ApiProvider,
    val updating: Boolean,
    val onUpdate: () -> Unit,
    changedFlags: Int
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // The Compose compiler passes the composer and the changed flags of this restart lambda.
        ProviderRow(
            index, color, provider, updating, LocalAppLanguage.current, onUpdate
        )
    }
}
