/*
 * Bumps a snapshot int state on every SharedPreferences change callback, whatever the key, so
 * Compose readers of that count recompose.
 */
package com.github.welbebex.android.ui.screens

import android.content.SharedPreferences
import androidx.compose.runtime.ParcelableSnapshotMutableIntState

class PrefsChangeCounter(
    private val state: ParcelableSnapshotMutableIntState
) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        state.intValue += 1
    }
}
