/*
 * Loads installed applications on Dispatchers.IO and publishes the results into Compose state. The
 * result is either a list of package-name and label pairs or a comma-separated string of labels.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadInstalledApps(context: Context, targetState: MutableState<List<InstalledAppInfo>>) {
    targetState.value = withContext(Dispatchers.IO) {
        context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
            .map { InstalledAppInfo(it.packageName, it.loadLabel(context.packageManager).toString()) }
            .distinctBy { it.packageName }
            .sortedWith(compareBy({ it.packageName !in AppRouteRepository.COMMON_PACKAGES }, { it.label.lowercase() }))
    }
}

suspend fun loadInstalledAppNames(
    context: Context,
    appNames: MutableState<String>,
) {
    appNames.value = withContext(Dispatchers.IO) {
        val selectedPackages = appNames.value.split(Regex("[^A-Za-z0-9_.]+")).toSet()
        context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
            .filter { appInfo -> appInfo.packageName in selectedPackages }
            .joinToString(separator = ", ") { appInfo -> appInfo.loadLabel(context.packageManager).toString() }
    }
}

suspend fun loadInstalledAppsAlt(
    context: Context,
    targetState: MutableState<List<InstalledAppInfo>>,
) {
    targetState.value = withContext(Dispatchers.IO) {
        context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
            .map { appInfo ->
                InstalledAppInfo(
                    packageName = appInfo.packageName,
                    label = appInfo.loadLabel(context.packageManager).toString()
                )
            }
            .distinctBy { it.packageName }
            .sortedBy { it.label.lowercase() }
    }
}
