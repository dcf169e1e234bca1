/*
 * Replays one of seven composable calls with arguments captured at construction. invoke() casts
 * the six untyped slots and flag back to each target's parameter types, passes the composer it
 * receives first, and ignores its second parameter. Three constructors fix classId at 0, 1 or 2,
 * and two take it from a trailing Byte. The slots are shared by all targets, so what a slot holds
 * depends on classId. A non-null value of the wrong type would only surface as a
 * ClassCastException when invoke() runs.
 */
package com.github.welbebex.android.ui

import androidx.compose.foundation.pager.DefaultPagerState
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import com.github.welbebex.android.data.RequestRecord
import com.github.welbebex.android.data.ThemeMode
import com.github.welbebex.android.ui.components.RemoteIconKt
import com.github.welbebex.android.ui.screens.CoreScreenKt
import com.github.welbebex.android.ui.screens.RequestLogsScreenKt
import java.time.format.DateTimeFormatter
import kotlin.Unit

// One class shared by several composable calls; classId selects which one invoke() runs.
class MainAppScreenLambda15 : Function2<Any?, Any?, Any?> {
    /**
     * Values 0 through 5 have their own branches, and any other value runs
     * RequestLogsDetailAndClearSheets.
     */
    val classId: Byte
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?
    val fifth: Any?
    val sixth: Any?
    val flag: Boolean

    constructor(
        state: DefaultPagerState?,
        environment: SubScreenEnvironment?,
        states: MainScrollStates?,
        state1: MutableState<*>?,
        mode: ThemeMode?,
        function: Function0<*>?,
        z: Boolean,
        i: Int
    ) {
        // The arguments go into the slots in the same order MainTabsPager reads them, with flag
        // holding z.
        classId = 0
        first = state
        second = environment
        third = states
        fourth = state1
        fifth = mode
        sixth = function
        flag = z
    }

    constructor(
        modifier: Modifier?,
        s: String?,
        s1: String?,
        function: Function2<*, *, *>?,
        z: Boolean,
        function1: Function0<*>?,
        function2: Function0<*>?,
        i: Int
    ) {
        classId = 1
        first = modifier
        second = s
        third = s1
        fourth = function
        flag = z
        // The two Function0 arguments are stored crosswise: function1 goes into sixth and
        // function2 into fifth. invoke() passes sixth before fifth, so LoonShortcutCard gets them
        // back in the constructor's order.
        sixth = function1
        fifth = function2
    }

    /**
     * This layout keeps a Function1 in fifth and the flag apart from the slots. That matches
     * branches 3 and 5, the only branches other than 2 that cast fifth to Function1.
     */
    constructor(
        first: Any?,
        second: Any?,
        z: Boolean,
        third: Any?,
        fourth: Any?,
        function: Function1<*, *>?,
        sixth: Any?,
        i: Int,
        b: Byte
    ) {
        classId = b
        this.first = first
        this.second = second
        flag = z
        this.third = third
        this.fourth = fourth
        fifth = function
        this.sixth = sixth
    }

    /**
     * Here fourth holds the Function1, and the two Function0 arguments are stored crosswise as in
     * the classId 1 constructor. Branch 4 and the fallback branch read exactly this layout.
     */
    constructor(
        s: String?,
        second: Any?,
        third: Any?,
        z: Boolean,
        function: Function1<*, *>?,
        function1: Function0<*>?,
        function2: Function0<*>?,
        i: Int,
        b: Byte
    ) {
        classId = b
        first = s
        this.second = second
        this.third = third
        flag = z
        fourth = function
        sixth = function1
        fifth = function2
    }

    constructor(
        s: String?,
        list: List<*>?,
        map: Map<*, *>?,
        s1: String?,
        z: Boolean,
        function: Function1<*, *>?,
        function1: Function0<*>?,
        i: Int
    ) {
        // The id is fixed at 2 and every slot is filled in the order GeoDatabaseSection takes its
        // parameters.
        classId = 2
        first = s
        second = list
        third = map
        fourth = s1
        flag = z
        fifth = function
        sixth = function1
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        when (classId.toInt()) {
            // Only this branch uses a mask other than 1: 65 is 64 + 1, so both bit 6 and bit 0 are
            // set.
            0 -> MainAppStateKt.MainTabsPager(
                first as DefaultPagerState?,
                second as SubScreenEnvironment?,
                third as MainScrollStates?,
                fourth as MutableState<*>?,
                fifth as ThemeMode?,
                sixth as Function0<*>?,
                flag,
                composer,
                Updater.updateChangedFlags(65)
            )
            // This call, branch 4 and the fallback all pass sixth before fifth, which undoes the
            // crosswise storing done in the constructors.
            1 -> RemoteIconKt.LoonShortcutCard(
                first as Modifier?,
                second as String?,
                third as String?,
                fourth as Function2<*, *, *>?,
                flag,
                sixth as Function0<*>?,
                fifth as Function0<*>?,
                composer,
                Updater.updateChangedFlags(1)
            )
            2 -> CoreScreenKt.GeoDatabaseSection(
                first as String?,
                second as List<*>?,
                third as Map<*, *>?,
                fourth as String?,
                flag,
                fifth as Function1<*, *>?,
                sixth as Function0<*>?,
                composer,
                Updater.updateChangedFlags(1)
            )
            3 -> CoreScreenKt.DashboardShortcutsGrid(
                first as List<*>?,
                second as List<*>?,
                flag,
                third as String?,
                fourth as Function1<*, *>?,
                fifth as Function1<*, *>?,
                sixth as Function1<*, *>?,
                composer,
                Updater.updateChangedFlags(1)
            )
            4 -> CoreScreenKt.ShareAuthCard(
                first as String?,
                second as String?,
                third as String?,
                flag,
                fourth as Function1<*, *>?,
                sixth as Function0<*>?,
                fifth as Function0<*>?,
                composer,
                Updater.updateChangedFlags(1)
            )
            5 -> CoreScreenKt.EditSubscriptionAutoUpdateFields(
                first as String?,
                second as Function1<*, *>?,
                flag,
                third as Function1<*, *>?,
                fourth as String?,
                fifth as Function1<*, *>?,
                sixth as String?,
                composer,
                Updater.updateChangedFlags(1)
            )
            else -> RequestLogsScreenKt.RequestLogsDetailAndClearSheets(
                first as String?,
                second as RequestRecord?,
                third as DateTimeFormatter?,
                flag,
                fourth as Function1<*, *>?,
                sixth as Function0<*>?,
                fifth as Function0<*>?,
                composer,
                Updater.updateChangedFlags(1)
            )
        }
        return Unit
    }
}
