/*
 * Runs one of two composable bodies, chosen by classId and invoked with a composer and changed
 * flags. The private constructor keeps every argument in shared untyped slots. Each public
 * constructor fixes classId and decides which argument lands in which slot, and invoke casts the
 * slots back to the types its branch expects. Branch 0 reads three boolean states, remembers three
 * callbacks and renders DnsSettingsContent; any other classId renders RequestLogsExpandedTwoPane.
 * A constructor's slot layout and the casts in its branch must change together.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.`AndroidPopup_androidKt$$ExternalSyntheticLambda2`
import com.github.welbebex.android.data.RequestRecord
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.ui.theme.`ThemeKt$$ExternalSyntheticLambda5`
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope

/**
 * 按 classId 分派的 Composable 调用体:
 * 0 — 调用 DnsSettingsContent,并 remember 三个回调;
 * 1 — 调用 RequestLogsExpandedTwoPane。
 */
internal class DnsSettingsContentLambda private constructor(
    private val classId: Byte,
    private val title: String,
    private val state: Any?,
    private val manager: Any?,
    private val function: Function1<Any?, Unit>,
    private val scope: Any?,
    private val context: Any?,
    private val function1: Any?,
    private val title2: String,
    private val data: Any?,
    private val state1: Any?,
    private val state2: Any?,
) : Function2<Any?, Any?, Any?> {

    /**
     * Builds branch 0. The values of state, state2 and state1 become DnsSettingsContent's second,
     * third and fourth arguments, in that order. data is read back as the string lang and used as
     * a remember key.
     */
    constructor(
        title: String,
        state: MutableState<Boolean>,
        manager: SettingsManager,
        function: Function1<Any?, Unit>,
        scope: CoroutineScope,
        context: Context,
        function1: Function3<Any?, Any?, Any?, Unit>,
        title2: String,
        data: String,
        state1: MutableState<Boolean>,
        state2: MutableState<Boolean>,
    ) : this(0, title, state, manager, function, scope, context, function1, title2, data, state1, state2)

    /**
     * Builds branch 1 by reusing slots: record goes in state, formatter in state1, function1 in
     * state2, function2 in manager, function3 in scope, function4 in context and modifier in
     * function1. changed is not stored. invoke hands the callbacks on in their original argument
     * order.
     */
    constructor(
        title: String,
        title2: String,
        data: RequestLogsListData,
        record: RequestRecord,
        formatter: DateTimeFormatter,
        function: Function1<Any?, Unit>,
        function1: Function1<Any?, Unit>,
        function2: Function1<Any?, Unit>,
        function3: Function1<Any?, Unit>,
        function4: Function0<Unit>,
        modifier: Modifier,
        changed: Int,
    ) : this(1, title, record, function2, function, function3, function4, modifier, title2, data, formatter, function1)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Any classId other than 0 takes the RequestLogsExpandedTwoPane branch.
        when (classId.toInt()) {
            0 -> {
                val mutableState = state as MutableState<*>
                val settingsManager = manager as SettingsManager
                val coroutineScope = scope as CoroutineScope
                val appContext = context as Context
                val callback = function1 as Function3<Any?, Any?, Any?, Unit>
                val lang = data as String
                val mutableState1 = state1 as MutableState<*>
                val mutableState2 = state2 as MutableState<*>
                val composer = p1 as GapComposer
                val flags = p2 as Int
                // When the composer allows skipping, nothing is read or remembered, and
                // skipToGroupEnd keeps the previous output.
                if (composer.shouldExecute((flags and 3) != 2, flags and 1)) {
                    // Reading each state's value inside the body makes this body recompose when
                    // that state changes.
                    val booleanValue = mutableState.value as Boolean
                    val booleanValue1 = mutableState2.value as Boolean
                    val booleanValue2 = mutableState1.value as Boolean
                    // The non-short-circuit or makes every changed call run, so each key is
                    // compared and stored on every pass. With || a skipped call would misalign the
                    // slots read afterwards.
                    val changed = composer.changed(mutableState) or composer.changedInstance(settingsManager) or
                        composer.changed(function)
                    // rememberedValue returns the next slot, which is Composer.Empty on first
                    // composition, so the three remember blocks must keep this order. A new
                    // callback is built only when one of its keys changed.
                    var rememberedValue = composer.rememberedValue()
                    if (changed || rememberedValue === Composer.Empty) {
                        rememberedValue = `ThemeKt$$ExternalSyntheticLambda5`(settingsManager, function, mutableState, 4.toByte())
                        composer.updateRememberedValue(rememberedValue)
                    }
                    val changed1 = composer.changedInstance(settingsManager) or
                        composer.changedInstance(coroutineScope) or
                        composer.changedInstance(appContext) or
                        composer.changed(title)
                    var rememberedValue1 = composer.rememberedValue()
                    if (changed1 || rememberedValue1 === Composer.Empty) {
                        // The second callback is rebuilt only when settingsManager,
                        // coroutineScope, appContext or title changes.
                        rememberedValue1 = `AndroidPopup_androidKt$$ExternalSyntheticLambda2`(
                            settingsManager, coroutineScope, mutableState2, appContext, title, 7.toByte(),
                        )
                        composer.updateRememberedValue(rememberedValue1)
                    }
                    val changed2 = composer.changed(mutableState1) or composer.changedInstance(settingsManager) or
                        composer.changed(callback) or
                        composer.changed(title2) or
                        composer.changed(lang)
                    var rememberedValue2 = composer.rememberedValue()
                    if (changed2 || rememberedValue2 === Composer.Empty) {
                        // The third callback is rebuilt when mutableState1, settingsManager,
                        // callback, title2 or lang changes.
                        rememberedValue2 = `AndroidPopup_androidKt$$ExternalSyntheticLambda2`(
                            8.toByte(), settingsManager, callback, lang, mutableState1, title2,
                        )
                        composer.updateRememberedValue(rememberedValue2)
                    }
                    // The remembered values are cast to one-argument callbacks and passed with
                    // changed flags 0.
                    CoreScreenKt.DnsSettingsContent(
                        title,
                        booleanValue,
                        booleanValue1,
                        booleanValue2,
                        rememberedValue as Function1<Any?, Unit>,
                        rememberedValue1 as Function1<Any?, Unit>,
                        rememberedValue2 as Function1<Any?, Unit>,
                        composer,
                        0,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Slots are cast back in the layout set by the second constructor; a mismatch
                // fails here with ClassCastException.
                val listData = data as RequestLogsListData
                val record = state as RequestRecord
                val formatter = state1 as DateTimeFormatter
                val function2 = state2 as Function1<Any?, Unit>
                val function3 = manager as Function1<Any?, Unit>
                val function4 = scope as Function1<Any?, Unit>
                val function5 = context as Function0<Unit>
                val modifier = function1 as Modifier
                val composer = p1 as GapComposer
                // This branch does no skip check and forwards updateChangedFlags(1) instead of p2.
                val updateChangedFlags = Updater.updateChangedFlags(1)
                RequestLogsScreenKt.RequestLogsExpandedTwoPane(
                    title, title2, listData, record, formatter, function, function2,
                    function3, function4, function5, modifier, composer, updateChangedFlags,
                )
            }
        }
        // Both branches draw as a side effect, so the result is always Unit.
        return Unit
    }
}
