/*
 * Loads the Clash core for the given application on demand.
 */
package com.github.welbebex.android.ui

import android.app.Application
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.core.ensureCoreLoaded

internal class SpeedTestCoreLoader(
    private val application: Application,
) {
    suspend fun loadCore() {
        ClashCore.ensureCoreLoaded(application)
    }
}
