/*
 * Wraps one of three composable calls as a two-argument function that the runtime calls with a
 * composer. classId picks the call, and first, second and enabled supply its arguments. Each
 * branch casts first and second to the types its target needs, so a classId that does not match
 * its payload fails with a ClassCastException.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.text.selection.SimpleLayoutKt
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.text.style.ResolvedTextDirection
import com.github.welbebex.android.ui.components.CupertinoSingleSelectOption
import com.github.welbebex.android.ui.components.RemoteIconKt

class DashboardScreenLambda11(
    val classId: Byte,
    changed: Int,
    val first: Any?,
    val second: Any?,
    val enabled: Boolean,
) : Function2<Any?, Any?, Any> {
    /**
     * This constructor fixes classId to 2, so invoke always reaches SingleSelectOptionRow, with
     * option stored in first and onSelect in second.
     */
    constructor(option: CupertinoSingleSelectOption, enabled: Boolean, onSelect: Function0<*>, changed: Int) :
        this(2, changed, option, onSelect, enabled)

    /**
     * p0 must be the composer and p1 is ignored; each branch passes a changed value built by
     * Updater.updateChangedFlags instead of p1.
     */
    override operator fun invoke(p0: Any?, p1: Any?): Any {
        val composer = p0 as GapComposer
        when (classId.toInt()) {
            0 -> {
                CoreScreenKt.DashboardTrafficRow(
                    enabled,
                    first as MutableState<*>,
                    second as String,
                    composer,
                    Updater.updateChangedFlags(1),
                )
                return Unit
            }
            1 -> {
                SimpleLayoutKt.TextFieldSelectionHandle(
                    enabled,
                    first as ResolvedTextDirection,
                    second as TextFieldSelectionManager,
                    composer,
                    Updater.updateChangedFlags(7),
                )
                return Unit
            }
            else -> {
                // Any classId other than 0 or 1 ends up here, including the 2 set by the secondary
                // constructor.
                RemoteIconKt.SingleSelectOptionRow(
                    first as CupertinoSingleSelectOption,
                    enabled,
                    second as Function0<*>,
                    composer,
                    Updater.updateChangedFlags(1),
                )
                return Unit
            }
        }
    }
}
