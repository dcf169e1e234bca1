/*
 * Builds the diagnostics file a user can share from the core screen: app and device versions,
 * the non-secret settings, profile and script counts (no URLs, names of files only), and the
 * recent in-app log, with URLs, IP addresses and secrets masked. exportDiagnostics (AppInfoTasks)
 * writes it under cacheDir/diagnostics; only the newest few exports are kept.
 */
package com.github.welbebex.android.data

import android.content.Context
import android.os.Build
import java.io.File
import java.time.Instant
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object DiagnosticsExporter {
    private const val KEPT_EXPORTS = 5
    private const val LOG_LINES = 300

    sealed class DiagnosticsExportResult {
        data class Success(val file: File, val size: Long) : DiagnosticsExportResult()
        data class Failure(val message: String, val cause: Throwable) : DiagnosticsExportResult()
    }

    private val URL_REGEX = Regex("""\b[a-zA-Z][a-zA-Z0-9+.-]*://[^\s"'<>]+""")
    private val SECRET_REGEX = Regex("""(?i)\b(secret|password|token|authorization|uuid)(["']?\s*[:=]\s*["']?)[^\s"',}]+""")
    private val IPV4_REGEX = Regex("""\b(\d{1,3})\.(\d{1,3})\.\d{1,3}\.\d{1,3}\b""")

    /** [text] with URLs reduced to scheme and host, secrets replaced and IPv4 hosts cut to /16. */
    fun redact(text: String): String = text
        .replace(URL_REGEX) { redactUrl(it.value).takeUnless { r -> r == "<invalid url>" } ?: "<url>" }
        .replace(SECRET_REGEX) { "${it.groupValues[1]}${it.groupValues[2]}***" }
        .replace(IPV4_REGEX) { "${it.groupValues[1]}.${it.groupValues[2]}.x.x" }

    suspend fun export(context: Context): DiagnosticsExportResult = exportDiagnostics(context)

    fun buildDiagnosticsJson(context: Context): String {
        val settings = SettingsManager(context)
        val logs = synchronized(LogRepository.logLock) { LogRepository.logList.takeLast(LOG_LINES) }
        val json = JsonObject(
            mapOf(
                "generatedAt" to JsonPrimitive(LogRepository.diagnosticTimestampFormatter.format(Instant.now())),
                "app" to JsonPrimitive(UpdateChecker.installedVersion(context)),
                "android" to JsonPrimitive("${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})"),
                "device" to JsonPrimitive("${Build.MANUFACTURER} ${Build.MODEL}"),
                "abis" to JsonArray(Build.SUPPORTED_ABIS.map(::JsonPrimitive)),
                "settings" to JsonObject(
                    buildSettingsSummary(settings).mapValues { (_, v) -> WelbebexApi.anyValueToJsonElement(v) },
                ),
                "profiles" to JsonPrimitive(ConfigManager.getProfiles(context).size),
                "scripts" to JsonPrimitive(ScriptManager.getScripts(context).size),
                "geoFiles" to JsonArray(
                    GeoFile.all.map { geo ->
                        val file = File(File(context.filesDir, "clash"), geo.fileName)
                        JsonPrimitive("${geo.fileName}: ${if (file.isFile) file.length() else -1}")
                    },
                ),
                "logs" to JsonArray(
                    logs.map { entry ->
                        JsonPrimitive(
                            "${LogRepository.diagnosticTimestampFormatter.format(Instant.ofEpochMilli(entry.timestamp))} " +
                                "[${entry.level}] ${redact(entry.message)}",
                        )
                    },
                ),
            ),
        )
        return WelbebexApi.json.encodeToString(JsonObject.serializer(), json)
    }

    /** Settings that help to reproduce a problem; the LAN password and DNS servers stay out. */
    private fun buildSettingsSummary(settings: SettingsManager): Map<String, Any?> = mapOf(
        "tunnelMode" to settings.tunnelMode,
        "tunStack" to settings.tunStack,
        "tunMtu" to settings.tunMtu,
        "ipv6" to settings.ipv6Enabled,
        "fakeIp" to settings.fakeIpEnabled,
        "dnsIpv6" to settings.dnsIpv6Enabled,
        "blockThirdPartyDns" to settings.blockThirdPartyDns,
        "customDns" to settings.dnsNameservers.isNotBlank(),
        "mixedPort" to settings.mixedPort,
        "allowLan" to settings.allowLan,
        "perAppProxyMode" to settings.perAppProxyMode.name,
        "logLevel" to settings.logLevel,
        "scriptingEnabled" to settings.scriptingEnabled,
    )

    /** Deletes all but the newest KEPT_EXPORTS "diag-*.json" files in [dir]. */
    fun pruneOldExports(dir: File) {
        dir.listFiles { f -> f.isFile && f.name.startsWith("diag-") && f.name.endsWith(".json") }
            .orEmpty()
            .sortedByDescending(File::lastModified)
            .drop(KEPT_EXPORTS)
            .forEach(File::delete)
    }
}
