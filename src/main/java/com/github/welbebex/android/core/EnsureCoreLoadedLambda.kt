/*
 * Glue functions connecting the core singleton with app services: picking the active profile from
 * saved settings, loading or reloading it, toggling a receiver component, and passing app list,
 * update and diagnostics calls through. The active profile is the one whose id matches the stored
 * selected_profile_id, else the first saved profile. Load helpers turn ordinary failures into
 * false but let coroutine cancellation propagate.
 */
package com.github.welbebex.android.core

import android.content.Context
import androidx.work.impl.background.systemalarm.RescheduleReceiver
import androidx.work.impl.utils.PackageManagerHelper
import com.github.welbebex.android.data.AppInfoManager
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.DiagnosticsExporter
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.UpdateChecker
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Reloads the active config unless the core is already loaded with the selected profile,
 * in which case only a network change is signalled.
 */
suspend fun ClashCore.ensureCoreLoaded(context: Context): Boolean {
    val sharedPrefs = context.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE)
    // If the stored id is missing or matches no profile, the first profile is used; active is null
    // only when there are no profiles.
    val profiles = ConfigManager.getProfiles(context)
    val active =
        profiles.firstOrNull { it.id == sharedPrefs.getString("selected_profile_id", null) }
            ?: profiles.firstOrNull()
    // With no profiles, active?.id is null, so this matches only when loadedProfileId is also
    // null.
    if (isCoreLoaded() && active?.id == loadedProfileId) {
        notifyNetworkChanged(context, false)
        return true
    }
    return reloadActiveConfig(context)
}

suspend fun reloadCurrentConfig(context: Context): Boolean =
    try {
        ClashCore.reloadActiveConfig(context)
    } catch (e: CancellationException) {
        // Rethrown so a cancelled caller stops instead of seeing false; every other exception
        // becomes false.
        throw e
    } catch (e: Exception) {
        false
    }

suspend fun loadCurrentConfig(context: Context): Boolean =
    try {
        ClashCore.init(context)
        val sharedPrefs = context.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE)
        val profiles = ConfigManager.getProfiles(context)
        val active =
            profiles.firstOrNull { it.id == sharedPrefs.getString("selected_profile_id", null) }
                ?: profiles.firstOrNull()
        // With no profiles, a null file and id are passed, and only the Result's success flag is
        // returned.
        ClashCore.prepareAndLoadProfile(context, active?.file, active?.id).isSuccess
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // Failures count as "not loaded", but a cancelled coroutine still stops here.
        coroutineContext.ensureActive()
        false
    }

fun setBootReceiverEnabled(context: Context, enabled: Boolean) {
    // Enables or disables the RescheduleReceiver component through the package manager.
    PackageManagerHelper.setComponentEnabled(context, RescheduleReceiver::class.java, enabled)
}

suspend fun loadInstalledApps(context: Context) = AppInfoManager.getInstalledApps(context)

suspend fun checkForUpdateIfDue(context: Context) {
    UpdateChecker.checkIfDue(context)
}

suspend fun exportDiagnostics(context: Context) = DiagnosticsExporter.export(context)
