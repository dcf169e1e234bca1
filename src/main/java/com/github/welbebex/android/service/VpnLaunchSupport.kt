/*
 * Small helpers the VPN launch paths share (TileVpnLaunchActivity, the tile, the companion's
 * start): loading the settings off the main thread, the rule for when the VPN service may start,
 * starting it as a foreground service, and the debug log they write to.
 */
package com.github.welbebex.android.service

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.util.Log
import androidx.core.content.ContextCompat
import com.github.welbebex.android.data.SettingsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Gives the launch paths the app's settings ("welbebex_settings") once they are read from disk. */
class AppSettingsRepository(private val context: Context) {
    /**
     * Reads the settings file on the IO dispatcher, so the reads that follow on the main thread
     * (the start, the service's notification language) find it in memory instead of blocking.
     */
    suspend fun ensureLoaded(): SettingsManager = withContext(Dispatchers.IO) {
        SettingsManager(context).also { it.prefs.all }
    }
}

object VpnLaunchGuard {
    /**
     * True when the VPN service may start without asking the user: the VPN consent has been given
     * (VpnService.prepare then returns null; an always-on VPN also counts as consent).
     */
    fun vpnServiceMayStart(context: Context): Boolean = VpnService.prepare(context) == null
}

/**
 * Starts the VPN service as a foreground service; it promotes itself with its notification as
 * soon as it takes the command.
 */
fun Context.startVpnService(intent: Intent) {
    ContextCompat.startForegroundService(this, intent)
}

/** The launch paths' debug log (logcat). */
object AppLog {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
