/*
 * Restart lambda that recomposes SettingsScreen with exactly the arguments captured from its
 * previous call. The Compose compiler passes the composer and the changed flags.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import com.github.welbebex.android.data.ThemeMode

class SettingsScreenRecomposer(private val scrollState: androidx.compose.foundation.ScrollState, private val tunStack: String, private val fakeIpEnabled: Boolean, private val mode: com.github.welbebex.android.data.ThemeMode, private val action1: () -> kotlin.Unit, private val action2: () -> kotlin.Unit, private val action3: () -> kotlin.Unit, private val action4: () -> kotlin.Unit, private val action5: () -> kotlin.Unit, private val action6: () -> kotlin.Unit, private val action7: () -> kotlin.Unit, private val action8: () -> kotlin.Unit, private val action9: () -> kotlin.Unit, private val action10: () -> kotlin.Unit, private val changed: Int, defaults: Int) :
    (@Composable () -> Unit) {
    /**
     * Only the low 16 bits of the defaults mask are kept; the built SettingsScreen has no default
     * parameters, so the mask is not passed on.
     */
    private val defaults: Short = defaults.toShort()

    @Composable override fun invoke() {
        SettingsScreen(
            scrollState,
            tunStack,
            fakeIpEnabled,
            mode,
            action1,
            action2,
            action3,
            action4,
            action5,
            action6,
            action7,
            action8,
            action9,
            action10,
        )
        return kotlin.Unit
    }
}
