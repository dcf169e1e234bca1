/*
 * Bumps a snapshot int state on every SharedPreferences change callback, whatever the key, so
 * Compose readers of that count recompose.
 */
package com.github.welbebex.android.ui.screens

import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState

class PrefsChangeCounter(
    private val state: MutableIntState
) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        state.intValue += 1
    }
}
