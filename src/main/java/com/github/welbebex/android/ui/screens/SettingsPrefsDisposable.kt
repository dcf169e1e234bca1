/*
 * Cleanup returned from a DisposableEffect that detaches the lifecycle observer and the preference
 * listener, so neither keeps notifying after the composable leaves.
 */
package com.github.welbebex.android.ui.screens

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class SettingsPrefsDisposable(private val lifecycleOwner: androidx.lifecycle.LifecycleOwner, private val observer: LifecycleEventObserver, private val prefs: SharedPreferences, private val prefsListener: PrefsChangeCounter) :
    DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        // Unregistering needs the same listener instance that was registered.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener)
    }
}
