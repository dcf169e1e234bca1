/*
 * Pairs a haptic helper with an action so callers can pass a single function object. The action
 * runs on both paths, even when the haptic call throws.
 */
package com.github.welbebex.android.ui.screens

import android.view.HapticFeedbackConstants
import com.github.welbebex.android.ui.components.IosHapticHelper

/** Runs [action]; for [event] 10 a haptic feedback is played first. */
class DnsScreenLambda19(val helper: IosHapticHelper, val action: () -> Unit, val event: Byte) : () -> Unit {
	override fun invoke() {
		when (event.toInt()) {
			10 -> {
				try {
					helper.view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
				} catch (e: Throwable) {
					// haptic feedback is best effort
				}
				action.invoke()
			}
			else -> action.invoke()
		}
	}
}
