/*
 * The app's Application, created by Android before any activity, service or receiver runs. It
 * keeps the process-wide instance, gives WorkManager and CameraX their configuration (both start
 * on demand from it, since the libraries' own start-up entries are not merged into this manifest),
 * and at start brings the subscription auto-update schedule in line with the saved profiles.
 */
package com.github.welbebex.android

import android.app.Application
import android.util.Log
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import androidx.work.Configuration
import com.github.welbebex.android.data.SubscriptionUpdateWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class WelbebexApplication : Application(), Configuration.Provider, CameraXConfig.Provider {
    /** Work started with the process that must not hold up onCreate. */
    private val startScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /** The Camera2 back end, which ProcessCameraProvider asks for when the QR scanner opens. */
    override fun getCameraXConfig(): CameraXConfig = Camera2Config.defaultConfig()

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The schedule reads the profile store from disk, so it runs off the main thread. Any
        // Throwable from syncing it, errors included, is only logged as a warning.
        startScope.launch {
            runCatching { SubscriptionUpdateWorker.syncSchedule(this@WelbebexApplication) }
                .onFailure { Log.w("WelbebexApp", "Failed to sync subscription auto-update schedule", it) }
        }
    }

    companion object {
        /** The running application, set in onCreate; null in code that runs without it. */
        @Volatile
        var instance: WelbebexApplication? = null
            private set
    }
}
