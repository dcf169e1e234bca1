/*
 * Recomposition callback that calls DnsSettingsContent again with the string, three flags and
 * three callbacks it captured.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

/**
 * DnsSettingsContent 的重组回调。
 */
internal class DnsSettingsContentWrapper(
    private val lang: String,
    private val flag: Boolean,
    private val flag1: Boolean,
    private val flag2: Boolean,
    private val onChange: Function1<Any?, Unit>,
    private val onChange1: Function1<Any?, Unit>,
    private val onChange2: Function1<Any?, Unit>,
    changed: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        // The forwarded flags come from Updater.updateChangedFlags(1); neither p2 nor the
        // constructor's changed is read.
        val updateChangedFlags = Updater.updateChangedFlags(1)
        CoreScreenKt.DnsSettingsContent(
            lang, flag, flag1, flag2, onChange, onChange1, onChange2, composer, updateChangedFlags,
        )
        return Unit
    }
}
