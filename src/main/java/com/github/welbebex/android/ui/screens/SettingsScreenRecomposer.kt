/*
 * Restart lambda that recomposes SettingsScreen with exactly the arguments captured from its
 * previous call. From the runtime it uses only the composer; its second argument is ignored.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.updateChangedFlags
import com.github.welbebex.android.data.ThemeMode

class SettingsScreenRecomposer(private val scrollState: androidx.compose.foundation.ScrollState, private val title: String, private val flag: Boolean, private val mode: com.github.welbebex.android.data.ThemeMode, private val action1: () -> kotlin.Unit, private val action2: () -> kotlin.Unit, private val action3: () -> kotlin.Unit, private val action4: () -> kotlin.Unit, private val action5: () -> kotlin.Unit, private val action6: () -> kotlin.Unit, private val action7: () -> kotlin.Unit, private val action8: () -> kotlin.Unit, private val action9: () -> kotlin.Unit, private val action10: () -> kotlin.Unit, private val changed: Int, defaults: Int) :
    ((Any?, Any?) -> Any?) {
    /**
     * Only the low 16 bits of the defaults mask are kept and then widened back on every call, so
     * any bits above those 16 are dropped.
     */
    private val defaults: Short = defaults.toShort()

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        // Sets the lowest bit of the stored changed flags before passing them through
        // updateChangedFlags, so every rerun carries that bit.
        val updatedFlags = updateChangedFlags(changed or 1)
        SettingsScreen(
            scrollState,
            title,
            flag,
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
            composer,
            updatedFlags,
            defaults.toInt()
        )
        return kotlin.Unit
    }
}
