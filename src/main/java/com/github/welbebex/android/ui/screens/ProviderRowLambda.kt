/*
 * Restart lambda for a provider row. It keeps the row's index, color, provider, updating flag and
 * update callback, and calls ProviderRow_sW7UJKQ again with them on recomposition.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

import com.github.welbebex.android.data.WelbebexApi.ApiProvider

/** 重组时以捕获的参数重新调用提供者行。 */
class ProviderRowLambda(
    val index: Int,
    val color: Long,
    val provider: ApiProvider,
    val updating: Boolean,
    val onUpdate: () -> Unit,
    changedFlags: Int
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, flags: Int) {
        // The flags argument is ignored. The changed bits come from Updater.updateChangedFlags(1).
        val updateChangedFlags = Updater.updateChangedFlags(1)
        CoreScreenKt.ProviderRow_sW7UJKQ(
            index, color, provider, updating, onUpdate,
            composer, updateChangedFlags
        )
    }
}
