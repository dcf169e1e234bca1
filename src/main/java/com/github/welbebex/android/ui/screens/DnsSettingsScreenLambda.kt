/*
 * Recomposition callback that, given a composer, calls DnsSettingsScreen when classId is 0 and
 * RequestLogsNavBar otherwise. Each public constructor fixes classId and maps its arguments into
 * shared slots, which invoke casts back. A constructor's slot mapping and its branch must
 * therefore change together.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable

/**
 * 按 classId 分派的重组回调:0 — DnsSettingsScreen;1 — RequestLogsNavBar。
 */
internal class DnsSettingsScreenLambda private constructor(
    private val classId: Byte,
    private val flag: Boolean,
    private val target: Any?,
    private val text: String,
    private val extra: Any?,
    private val flag2: Boolean,
    private val function: Function<*>,
    private val onAction: Function0<Unit>,
) : @Composable () -> Unit {

    /**
     * Builds branch 1: filter goes in target, function1 in extra, function2 in function and
     * function in onAction. invoke passes them to RequestLogsNavBar as function, function1,
     * function2, in that order.
     */
    constructor(
        text: String,
        filter: RequestFilter,
        flag: Boolean,
        flag2: Boolean,
        function: Function0<Unit>,
        function1: Function0<Unit>,
        function2: Function0<Unit>,
        changed: Int,
    ) : this(1, flag, filter, text, function1, flag2, function2, function)

    /**
     * Builds branch 0: the callback goes in target, text2 in extra and function1 in function;
     * changed is not stored.
     */
    constructor(
        flag: Boolean,
        function: Function1<Any?, Unit>,
        text: String,
        text2: String,
        flag2: Boolean,
        function1: Function3<Any?, Any?, Any?, Unit>,
        function2: Function0<Unit>,
        changed: Int,
    ) : this(0, flag, function, text, text2, flag2, function1, function2)

    @Suppress("UNCHECKED_CAST")
    @Composable override fun invoke() {
        when (classId.toInt()) {
            0 -> {
                val function1 = target as Function1<Any?, Unit>
                val text2 = extra as String
                val function2 = function as Function3<Any?, Any?, Any?, Unit>
                // In both branches the Compose compiler passes the composer and the changed flags
                // of this restart lambda.
                DnsSettingsScreen(
                    flag, function1, text, text2, flag2, function2, onAction,
                )
            }
            else -> {
                val filter = target as RequestFilter
                val function1 = extra as Function0<Unit>
                val function2 = function as Function0<Unit>
                RequestLogsNavBar(
                    text, filter, flag, flag2, onAction, function1, function2,
                )
            }
        }
        return Unit
    }
}
