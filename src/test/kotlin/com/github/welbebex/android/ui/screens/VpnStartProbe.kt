package com.github.welbebex.android.ui.screens

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import com.github.welbebex.android.core.Clash
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.ProfileStore
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.service.WelbebexVpnService
import java.io.File
import org.robolectric.Robolectric
import org.yaml.snakeyaml.Yaml
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowVpnService

/**
 * Robolectric's VpnService.Builder keeps nothing and gives no interface: this one records the MTU
 * and the allowed apps the VPN start sets, takes addresses as given and hands out a pipe as TUN.
 */
@Implements(VpnService.Builder::class)
class RecordingTunBuilder {
    @RealObject
    lateinit var builder: VpnService.Builder

    @Implementation
    protected fun setMtu(mtu: Int): VpnService.Builder = builder.also { VpnStartProbe.mtu = mtu }

    @Implementation
    protected fun addAllowedApplication(packageName: String): VpnService.Builder =
        builder.also { VpnStartProbe.allowedApps += packageName }

    @Implementation
    protected fun addAddress(address: String, prefixLength: Int): VpnService.Builder = builder

    @Implementation
    protected fun addRoute(address: String, prefixLength: Int): VpnService.Builder = builder

    @Implementation
    protected fun addDnsServer(address: String): VpnService.Builder = builder

    @Implementation
    protected fun establish(): ParcelFileDescriptor = ParcelFileDescriptor.createPipe()[0]
}

/** Starts the VPN as the app does and keeps what its builder was given. */
object VpnStartProbe {
    var mtu: Int? = null
    val allowedApps = mutableListOf<String>()

    /** Starts the VPN, runs [whileRunning] with the running service, then stops it. */
    fun startVpn(app: Application, whileRunning: (ServiceController<WelbebexVpnService>) -> Unit = {}) {
        mtu = null
        allowedApps.clear()
        ProfileStore.invalidateProfilesCache()
        ShadowVpnService.setPrepareResult(null)
        val profile = File(app.cacheDir, "home.yaml").apply { writeText(PROFILE) }
        SettingsManager(app).selectedProfileId = ConfigManager.importProfileFromUri(app, Uri.fromFile(profile)).getOrThrow().id
        WelbebexVpnService.start(app)
        val intent: Intent = shadowOf(app).nextStartedService
        val controller = Robolectric.buildService(WelbebexVpnService::class.java, intent).create().startCommand(0, 1)
        try {
            idleUntil { WelbebexVpnService.vpnState.value.status == VpnState.Status.RUNNING }
            whileRunning(controller)
        } finally {
            // The VPN state outlives the test; leave it stopped for the next start.
            controller.destroy()
            while (WelbebexVpnService.vpnState.value.status != VpnState.Status.STOPPED) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
    }

    /** Runs the main looper (where the service handles its commands) until [done] holds. */
    fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out in ${WelbebexVpnService.vpnState.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The config ClashCore last wrote for the core (filesDir/clash/config.yaml). */
    fun loadedConfig(): Map<String, Any?> = Yaml().load(File(Clash.home, "config.yaml").readText())

    const val PROFILE = """
proxies:
  - name: node-a
    type: socks5
    server: 192.0.2.10
    port: 1080
proxy-groups:
  - name: Proxy
    type: select
    proxies:
      - node-a
rules:
  - MATCH,Proxy
"""
}
