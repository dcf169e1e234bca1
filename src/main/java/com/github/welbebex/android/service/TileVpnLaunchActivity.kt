/*
 * Trampoline activity that starts the VPN service from the quick settings tile, showing the system
 * VPN consent dialog first when it is needed. onCreate loads settings and asks VpnService.prepare
 * for a consent intent. It then either launches that dialog, or checks VpnLaunchGuard, sends
 * ACTION_START and finishes. The waitingForPermission flag is saved across recreation so a rebuilt
 * activity does not begin the flow again.
 */
package com.github.welbebex.android.service

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Starts the VPN service from the quick settings tile. Uses the
 * waitingForPermission flag to track the system VPN permission dialog flow.
 */
class TileVpnLaunchActivity : ComponentActivity() {

    private var waitingForPermission = false

    /**
     * The callback clears the flag, starts the service when consent was granted, and closes the activity.
     */
    private val vpnPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        waitingForPermission = false
        if (result.resultCode != Activity.RESULT_OK) {
            finish()
        } else {
            val appContext = applicationContext
            lifecycleScope.launch {
                AppSettingsRepository(appContext).ensureLoaded()
                if (VpnLaunchGuard.vpnServiceMayStart(appContext)) WelbebexVpnService.start(appContext)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the activity is rebuilt while the dialog is up, the flag comes back true and the flow
        // is skipped. The re-registered launcher then delivers the result and finishes this
        // instance.
        waitingForPermission = savedInstanceState?.getBoolean("waiting_for_permission", false) ?: false
        if (waitingForPermission) return

        val appContext = applicationContext
        lifecycleScope.launch {
            AppSettingsRepository(appContext).ensureLoaded()
            val intent = VpnService.prepare(this@TileVpnLaunchActivity)
            // A non-null intent means consent has not been granted yet; null means the app may set
            // up the VPN now.
            if (intent != null) {
                // Keep this Activity alive while the permission prompt is shown.
                waitingForPermission = true
                vpnPermissionLauncher.launch(intent)
            } else {
                if (VpnLaunchGuard.vpnServiceMayStart(appContext)) {
                    startVpnService(Intent(appContext, WelbebexVpnService::class.java).apply {
                        action = WelbebexVpnService.ACTION_START
                    })
                } else {
                    AppLog.d(TAG, "Refusing to start VPN without permission or always-on consent - request ignored")
                }
                // Reached on both the start and the refusal paths, so the activity never stays
                // open when no dialog is shown.
                finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("waiting_for_permission", waitingForPermission)
    }

    companion object {
        private const val TAG = "TileActivity"
    }
}
