/*
 * Suspending loops and wrappers run as side effects: two lifecycle-bound pollers, two
 * pass-throughs to CameraX and Room, and a core-screen provider refresh. The pollers start only
 * when reduceMotion is true. repeatOnLifecycle cancels the loop when the owner drops below the
 * given state and restarts it when the owner returns, so these calls suspend until the owner is
 * destroyed.
 */
package com.github.welbebex.android.ui

import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.sqlite.SQLiteConnection

import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.screens.CoreScreenState
import com.github.welbebex.android.ui.screens.updateProvider

import java.util.LinkedHashSet

import kotlinx.coroutines.delay

private suspend fun LifecycleOwner.pollProxiesWhileResumed(
    model: ProxiesViewModel,
    reduceMotion: Boolean
) {
    if (reduceMotion) {
        repeatOnLifecycle(Lifecycle.State.RESUMED) {
            do {
                model.pollProxies()
                // The proxies are polled every 12 s while resumed; the loop has no exit, so only
                // cancellation ends it.
                delay(12_000)
            } while (true)
        }
    }
}

/**
 * This suspends until the repeating-request update on the instance from getOrCreateImpl has
 * finished.
 */
private suspend fun androidx.camera.camera2.impl.DeferredUseCaseCameraRequestControl.runProviderUpdate(
    useCases: LinkedHashSet<UseCase>,
    reduceMotion: Boolean
) = getOrCreateImpl().updateRepeatingRequestAsync(useCases, reduceMotion).await()

/**
 * reduceMotion goes to both useConnection and internalPerform, and the block's result is returned.
 */
private suspend fun <R> androidx.room.RoomDatabase.performWithConnection(
    reduceMotion: Boolean,
    block: (SQLiteConnection) -> R
): R = useConnection(reduceMotion, internalPerform(this, block, reduceMotion))

private suspend fun LifecycleOwner.pollLongStateWhileStarted(
    state: androidx.compose.runtime.MutableLongState,
    reduceMotion: Boolean
) {
    if (reduceMotion) {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            do {
                // The state is reset to 0 once per second while the owner is started.
                state.longValue = 0L
                delay(1_000)
            } while (true)
        }
    }
}

private suspend fun refreshCoreProvider(
    name: String,
    reduceMotion: Boolean,
    state: CoreScreenState
) {
    // Both message texts are built in the screen's language with {name} filled in. The update runs
    // through the view model, and state::refreshProviders is passed as the refresh callback.
    updateProvider(
        name,
        reduceMotion,
        AppStrings.get("core_provider_updated", state.lang).replace("{name}", name),
        AppStrings.get("core_provider_update_failed", state.lang).replace("{name}", name),
        { providerName, onResult ->
            state.model.updateProxyProvider(providerName, onResult)
        },
        state::refreshProviders
    )
}
