/*
 * Prepares the start of the VPN service: the checks and core work before the tunnel exists, and
 * the VpnService.Builder it is established from. The service calls these from its start job.
 * validateAndPrepareVpnStart runs the start sequence in a fixed order: reject a debuggable
 * emulator, initialize the core, choose and load a profile, then fill a VpnService.Builder with
 * addresses, routes, DNS, optional IPv6, route exclusions and per-app rules. Any fatal problem
 * surfaces as an IllegalStateException, while optional steps only log warnings.
 */
package com.github.welbebex.android.service

import android.content.pm.ApplicationInfo
import android.net.IpPrefix
import android.net.Network
import android.net.VpnService
import android.os.Build
import android.util.Log
import com.github.welbebex.android.WelbebexApplication
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.LogRepository
import com.github.welbebex.android.data.PerAppProxyMode
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.i18n.AppStrings
import java.net.InetAddress
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

object VpnStartPreparation {
    /**
     * Shared log tag for every Log.w call in this object, including the VPN helpers.
     */
    private const val TAG = "WelbebexVpnService"

    /**
     * Applies `network` as the VPN's only underlying network (none when null); failures are logged.
     */
    @JvmStatic
    fun VpnService.applyUnderlyingNetworksSafely(network: Network?) {
        // An empty array is passed instead of null because null would make the framework
        // follow the default network. Any Throwable is caught, so a failure never stops the
        // service.
        runCatching {
            setUnderlyingNetworks(network?.let { arrayOf(it) } ?: emptyArray())
        }.onFailure { Log.w(TAG, "setUnderlyingNetworks failed", it) }
    }

    /**
     * Initializes the core, loads the selected profile and prepares the TUN [VpnService.Builder].
     *
     * @return the core version paired with the builder and whether IPv6 was set up on it.
     * @throws IllegalStateException if the VPN cannot be started.
     */
    @JvmStatic
    suspend fun WelbebexVpnService.validateAndPrepareVpnStart(
        settings: SettingsManager,
        language: String,
    ): Pair<String, Pair<VpnService.Builder, Boolean>> {
        // When instance is null, the debuggable-emulator check is skipped entirely.
        val app = WelbebexApplication.instance
        // The bitwise test is non-zero only for debuggable builds, and the check needs both a
        // debuggable build and isEmulator() to be true.
        if (app != null && (app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0 && isEmulator()) {
            error("The native core cannot run on a debuggable emulator (ARM translation is unsupported). Install a release build on a real device.")
        }
        // The core must be initialized before its version is read and before a profile is
        // loaded below.
        ClashCore.init(this)
        val version = ClashCore.getCoreVersion()
        val profiles = ConfigManager.getProfiles(this)
        // Example: if the selected id is "b" and the profiles are [a, c], profile a is used
        // and a warning is logged. If there are no profiles, null file and id are passed on to
        // prepareAndLoadProfile.
        val activeProfile =
            profiles.find { it.id == settings.selectedProfileId } ?: profiles.firstOrNull()
        if (activeProfile != null && activeProfile.id != settings.selectedProfileId) {
            LogRepository.addLog(
                "warning",
                AppStrings.get("profile_fallback_missing", language)
                    .replace("{name}", activeProfile.name),
                false
            )
        }
        // Only WHITELIST mode can fail here. Selections of [] or [own package] both give
        // false, because the app never routes itself.
        val perAppRoutingValid =
            settings.perAppProxyMode != PerAppProxyMode.WHITELIST
                    || settings.selectedPackages.isNotEmpty() && settings.selectedPackages.any { it != packageName }
        if (!perAppRoutingValid) {
            error(AppStrings.get("whitelist_empty", language))
        }
        // error() inside onFailure throws, so a failed load aborts the start. A missing cause
        // message is shown as "unknown".
        ClashCore.prepareAndLoadProfile(this, activeProfile?.file, activeProfile?.id)
            .onFailure { cause ->
                error(
                    AppStrings.get("vpn_error_load_config", language)
                        .replace("{msg}", cause.message ?: "unknown")
                )
            }
        // Throws CancellationException if the caller was cancelled during profile loading,
        // before any builder work begins.
        currentCoroutineContext().ensureActive()

        // Set only from inside the IPv6 block, and it decides below whether the IPv6 multicast
        // exclusion is added.
        var ipv6Enabled = false
        val builder = this.Builder().apply {
            setSession("Nexus")
            // Falls back to 9000 when no tun_mtu preference is stored.
            setMtu(settings.prefs.getInt("tun_mtu", 9000))
            addAddress("172.19.0.1", 30)
            // A zero-length prefix is the IPv4 default route, so all IPv4 traffic enters the
            // tunnel unless excluded later.
            addRoute("0.0.0.0", 0)
            addDnsServer("172.19.0.2")
            // setMetered exists only from API 29 (Q). A failure is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                runCatching { setMetered(false) }
                    .onFailure { Log.w(TAG, "setMetered(false) failed", it) }
            }
            // Bypass defaults to on when the preference is missing.
            if (settings.prefs.getBoolean("allow_bypass_enabled", true)) {
                runCatching { allowBypass() }
                    .onFailure { Log.w(TAG, "allowBypass failed", it) }
            }
            // IPv6 is opt-in and all-or-nothing: if any step throws, the tunnel stays IPv4-only.
            if (settings.prefs.getBoolean("ipv6_enabled", false)) {
                runCatching {
                    addAddress("fdfe:dcba:9876::1", 126)
                    addRoute("::", 0)
                    addDnsServer("fdfe:dcba:9876::2")
                    // Assigned last, so the flag becomes true only after all three IPv6 calls
                    // have returned.
                    ipv6Enabled = true
                }.onFailure { Log.w(TAG, "IPv6 TUN setup failed; running the tunnel IPv4-only", it) }
            }
            // Keep multicast and broadcast traffic out of the tunnel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val exclusions = buildList {
                    add("224.0.0.0" to 4)   // IP multicast (mDNS/SSDP/LLMNR)
                    add("255.255.255.255" to 32) // limited broadcast
                    if (ipv6Enabled) add("ff00::" to 8) // v6 multicast ff00::/8
                }
                exclusions.forEach { (host, len) ->
                    runCatching {
                        // The hosts are numeric literals, so getByName parses them without a
                        // DNS lookup. Each prefix is tried independently, so one failure does
                        // not skip the others.
                        excludeRoute(IpPrefix(InetAddress.getByName(host), len))
                    }
                        .onFailure { Log.w(TAG, "excludeRoute($host/$len) failed", it) }
                }
            }
            val self = packageName
            val selectedPkgs = settings.selectedPackages
            when (settings.perAppProxyMode) {
                // Only the app's own package is disallowed, so its traffic bypasses the tunnel
                // while every other app goes through it.
                PerAppProxyMode.OFF -> {
                    runCatching { addDisallowedApplication(self) }
                        .onFailure { Log.w(TAG, "addDisallowedApplication($self) failed", it) }
                }
                // Only addAllowedApplication is used in this branch, because the platform
                // rejects mixing allowed and disallowed apps on one builder. The app itself is
                // never allowed.
                PerAppProxyMode.WHITELIST -> {
                    // addAllowedApplication throws NameNotFoundException for an uninstalled package;
                    // such packages are skipped and logged.
                    var added = 0
                    val failed = mutableListOf<String>()
                    selectedPkgs.forEach { pkg ->
                        if (pkg != self) {
                            // added is incremented only after the call returns, so it counts
                            // packages that actually resolved.
                            runCatching { addAllowedApplication(pkg); added++ }
                                .onFailure { failed += pkg; Log.w(TAG, "addAllowedApplication($pkg) failed", it) }
                        }
                    }
                    if (failed.isNotEmpty()) LogRepository.addLog(
                        "warning",
                        "Per-app whitelist skipped uninstalled packages: ${failed.joinToString(", ")}",
                        false
                    )
                    // Zero whitelisted (resolved) packages would leave the allow-set empty, and an
                    // empty allow-set routes every app through the tunnel -- fail closed.
                    // Own-package-only is also empty, so require a real one.
                    val hasRealWhitelistedSelection = selectedPkgs.any { it != self }
                    // Example: a selection of ["com.a"] where com.a is uninstalled gives added
                    // = 0, so check throws IllegalStateException and the start fails.
                    check(added > 0 && hasRealWhitelistedSelection) {
                        AppStrings.get("whitelist_empty", language)
                    }
                }
                // The own package and each selected package are disallowed. Uninstalled
                // packages are collected and reported but never stop the start.
                PerAppProxyMode.BLACKLIST -> {
                    runCatching { addDisallowedApplication(self) }
                        .onFailure { Log.w(TAG, "addDisallowedApplication($self) failed", it) }
                    val failed = mutableListOf<String>()
                    selectedPkgs.forEach { pkg ->
                        if (pkg != self) {
                            runCatching { addDisallowedApplication(pkg) }
                                .onFailure { failed += pkg; Log.w(TAG, "addDisallowedApplication($pkg) failed", it) }
                        }
                    }
                    if (failed.isNotEmpty()) LogRepository.addLog(
                        "warning",
                        "Per-app blacklist skipped uninstalled packages: ${failed.joinToString(", ")}",
                        false
                    )
                }
            }
        }
        // The builder is returned without establish() having been called, so no tunnel
        // interface exists yet when this function returns.
        return Pair(version, Pair(builder, ipv6Enabled))
    }
}

/**
 * True on an Android emulator, judged by the build properties emulator images set (generic
 * fingerprints, the goldfish and ranchu virtual hardware, the SDK model and product names).
 */
fun isEmulator(): Boolean =
    Build.FINGERPRINT.startsWith("generic") ||
        Build.FINGERPRINT.contains("emulator") ||
        Build.HARDWARE == "goldfish" ||
        Build.HARDWARE == "ranchu" ||
        Build.MODEL.contains("Emulator") ||
        Build.MODEL.contains("Android SDK built for") ||
        Build.PRODUCT.startsWith("sdk") ||
        Build.PRODUCT.contains("emulator")
