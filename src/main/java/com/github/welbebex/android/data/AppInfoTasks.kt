/*
 * Runs app-level jobs on the IO dispatcher: writing a diagnostics JSON file, restarting the VPN
 * service, finding a LAN IPv4 address and loading scripts. Diagnostics export turns any ordinary
 * exception into a Failure result with a redacted message. The LAN lookup tries the active non-VPN
 * network first and falls back to scanning every network interface.
 */
package com.github.welbebex.android.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.github.welbebex.android.service.WelbebexVpnService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.net.Inet4Address
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException

suspend fun exportDiagnostics(context: Context): DiagnosticsExporter.DiagnosticsExportResult =
    withContext(Dispatchers.IO) {
        val appContext = context.applicationContext
        try {
            val dir = File(appContext.cacheDir, "diagnostics")
            dir.mkdirs()
            // Locale.US keeps the timestamp in ASCII digits; since it only goes down to seconds,
            // two exports in the same second share one target name and the later one replaces the
            // earlier.
            val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
            val target = File(dir, "diag-$stamp.json")
            // Write to a temp file first so a partial export never replaces the target.
            val temp = File.createTempFile("diag-$stamp.", ".tmp", dir)
            try {
                temp.writeText(DiagnosticsExporter.buildDiagnosticsJson(appContext), Charsets.UTF_8)
                ProfileStore.moveReplacingFile(temp, target)
            } finally {
                // Removes the temp file when writing or moving failed and left it behind.
                if (temp.exists()) temp.delete()
            }
            // Pruning runs only after a successful move.
            DiagnosticsExporter.pruneOldExports(dir)
            DiagnosticsExporter.DiagnosticsExportResult.Success(target, target.length())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            DiagnosticsExporter.DiagnosticsExportResult.Failure(
                DiagnosticsExporter.redact(e.message ?: "diagnostics export failed"),
                e,
            )
        }
    }

suspend fun restartVpnService(context: Context) =
    withContext(Dispatchers.IO) { WelbebexVpnService.restart(context) }

suspend fun queryLanIpv4(context: Context): String? =
    withContext(Dispatchers.IO) {
        queryLanIpv4Impl(context)
    }

private fun queryLanIpv4Impl(context: Context): String? {
    val preferredFromLinkProperties = runCatching {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Only an active network whose capabilities lack the VPN transport is used; null
        // capabilities are not equal to false, so that network is skipped as well.
        manager?.activeNetwork
            ?.takeIf { network ->
                manager.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == false
            }
            ?.let(manager::getLinkProperties)
            ?.linkAddresses
            ?.mapNotNull { it.address }
            ?.filterIsInstance<Inet4Address>()
            ?.firstOrNull { address ->
                !address.isLoopbackAddress &&
                    address.hostAddress?.startsWith("172.19.") != true
            }
            ?.hostAddress
            ?.takeIf { it.isNotBlank() }
    }.getOrNull()
    // Any exception in the lookup above becomes null, and control drops to the interface scan.
    if (preferredFromLinkProperties != null) return preferredFromLinkProperties

    return runCatching {
        // Fallback takes the first site-local IPv4 address on an up, non-loopback, non-virtual
        // interface. It skips addresses starting with 172.19. or 169.254. and keeps only 192.168.,
        // 10. or 172. prefixes, giving null if none match or enumeration throws.
        Collections.list(NetworkInterface.getNetworkInterfaces())
            .asSequence()
            .filterNot { it.isLoopback || !it.isUp || it.isVirtual }
            .flatMap { it.inetAddresses.asSequence() }
            .filterIsInstance<Inet4Address>()
            .filter { !it.isLoopbackAddress && it.isSiteLocalAddress }
            .map { it.hostAddress.orEmpty() }
            .filterNot { address ->
                address.startsWith("172.19.") || address.startsWith("169.254.")
            }
            .firstOrNull { ip ->
                !ip.startsWith("172.19.") &&
                    (ip.startsWith("192.168.") || ip.startsWith("10.") || ip.startsWith("172."))
            }
    }.getOrNull()
}

suspend fun loadScripts(context: Context): List<ScriptItem> =
    withContext(Dispatchers.IO) { ScriptManager.getScripts(context) }
