/*
 * Replays one of four composable calls when its group has to be drawn again. The fields hold the
 * arguments captured at construction, and invoke() casts them back and passes them on with the
 * composer it gets as its first parameter. The first and third constructors fix classId at 0 and
 * 3. The second takes classId from its Byte argument, so only that constructor can reach branches
 * 1 and 2. invoke() never reads its second parameter and always returns Unit.
 */
package com.github.welbebex.android.ui

import android.content.Context
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.ui.screens.ScriptsScreenKt
import com.github.welbebex.android.ui.theme.IosContinuousCornerShape
import kotlin.Unit
import kotlin.math.MathKt
import kotlinx.coroutines.CoroutineScope

// One class shared by several composable calls; classId selects which one invoke() runs.
class MainAppScreenLambda11 : Function2<Any?, Any?, Any?> {
    val classId: Byte
    val first: Any?
    val flag: Boolean
    val second: Any?
    val third: Any?
    val number: Int

    constructor(
        i: Int,
        status: VpnState.Status?,
        model: ProxiesViewModel?,
        z: Boolean,
        function: Function1<*, *>?,
        i1: Int
    ) {
        classId = 0
        // number has two roles: branches 0 and 3 pass it as the call's first argument, while
        // branches 1 and 2 turn it into the change mask.
        number = i
        first = status
        second = model
        flag = z
        third = function
    }

    constructor(b: Byte, i: Int, first: Any?, second: Any?, third: Any?, z: Boolean) {
        classId = b
        this.first = first
        flag = z
        this.second = second
        this.third = third
        number = i
    }

    constructor(
        i: Int,
        s: String?,
        z: Boolean,
        shape: IosContinuousCornerShape?,
        function: Function0<*>?,
        i1: Int
    ) {
        classId = 3
        number = i
        first = s
        flag = z
        second = shape
        third = function
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        when (classId.toInt()) {
            // This branch builds its change mask from the fixed 4103 rather than from number,
            // because number is already an ordinary argument here.
            0 -> MainAppStateKt.MainBottomBarContainer(
                number,
                first as VpnState.Status?,
                second as ProxiesViewModel?,
                flag,
                third as Function1<*, *>?,
                composer,
                Updater.updateChangedFlags(4103)
            )
            // number or 1 sets bit 0 before the mask is passed on. For example, 6 becomes 7, and 7
            // stays 7.
            1 -> MathKt.ViewfinderEmbeddedExternalSurface_sv6N_fY(
                first as Modifier?,
                flag,
                second as FloatArray?,
                third as Function1<*, *>?,
                composer,
                Updater.updateChangedFlags(number or 1)
            )
            2 -> MainAppStateKt.DnsSettingsDestination(
                first as MainAppState?,
                flag,
                second as Context?,
                third as CoroutineScope?,
                composer,
                Updater.updateChangedFlags(number or 1)
            )
            else -> ScriptsScreenKt.AccessoryBarIconButton(
                number,
                first as String?,
                flag,
                second as IosContinuousCornerShape?,
                third as Function0<*>?,
                composer,
                Updater.updateChangedFlags(1)
            )
        }
        return Unit
    }
}
