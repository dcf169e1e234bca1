/*
 * Re-invokes one of three composables with arguments captured at construction, and at call time
 * takes only a Composer and an Int that is just type-checked. Each field holds a different type
 * depending on classId. Values 0 and 1 pass state, status, context and scope to
 * VpnTunnelDestination or NetworkShareDestination, and 2 passes a title and three callbacks to
 * DnsScreenNavBar. The captured changed mask is forwarded with its lowest bit set, through
 * updateChangedFlags.
 */
package com.github.welbebex.android.ui

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.ui.screens.DnsScreenNavBar
import kotlinx.coroutines.CoroutineScope

/**
 * Private, so instances come only from the two typed constructors, which keep each field's runtime
 * type in line with the casts in invoke.
 */
class MainAppSubScreensExternalLambda57 private constructor(
    private val classId: Byte,
    private val stateOrTitle: Any,
    private val statusOrToggle: Any,
    private val flag: Boolean,
    private val contextOrApply: Any,
    private val scopeOrBack: Any,
    private val changed: Int,
) : Function2<Any, Any, Any> {
    /**
     * Fixes classId to 2, the DnsScreenNavBar branch.
     */
    constructor(
        title: String,
        flag: Boolean,
        onToggle: () -> Unit,
        onApply: () -> Unit,
        onBack: () -> Unit,
        changed: Int,
    ) : this(2, title, onToggle, flag, onApply, onBack, changed)

    /**
     * classId must be 0 or 1 here. Any other value selects the navigation-bar branch, whose String
     * cast of the state would throw ClassCastException.
     */
    constructor(
        state: MainAppState,
        status: VpnState.Status,
        flag: Boolean,
        context: Context,
        scope: CoroutineScope,
        changed: Int,
        classId: Byte,
    ) : this(classId, state, status, flag, context, scope, changed)

    override fun invoke(
        p1: Any,
        p2: Any,
    ): Any {
        val composer = p1 as Composer
        p2 as Int
        when (classId) {
            0.toByte() -> {
                VpnTunnelDestination(
                    state = stateOrTitle as MainAppState,
                    status = statusOrToggle as VpnState.Status,
                    flag = flag,
                    context = contextOrApply as Context,
                    scope = scopeOrBack as CoroutineScope,
                    `$composer` = composer,
                    `$changed` = updateChangedFlags(changed or 1),
                )
                return Unit
            }

            1.toByte() -> {
                NetworkShareDestination(
                    state = stateOrTitle as MainAppState,
                    status = statusOrToggle as VpnState.Status,
                    flag = flag,
                    context = contextOrApply as Context,
                    scope = scopeOrBack as CoroutineScope,
                    `$composer` = composer,
                    `$changed` = updateChangedFlags(changed or 1),
                )
                return Unit
            }

            else -> {
                DnsScreenNavBar(
                    stateOrTitle as String,
                    flag,
                    statusOrToggle as () -> Unit,
                    contextOrApply as () -> Unit,
                    scopeOrBack as () -> Unit,
                    composer,
                    updateChangedFlags(changed or 1),
                )
                return Unit
            }
        }
    }
}
