/*
 * Serialises the app's profiles, scripts and a fixed list of settings into one JSON document, then
 * writes it as plain UTF-8 text or through encryptTextStream when a password is given. Import runs
 * the reverse path: decrypt, decode, check the version, then restore settings, scripts and
 * profiles in that order. Scripts come before profiles because the script step's idMap is handed
 * to profile restore. Restored enum-like settings, URLs and override lists pass through the
 * sanitize helpers, which return null or drop entries outside the allowed sets. Both entry points
 * return Result but rethrow CancellationException, so coroutine cancellation is never swallowed.
 */
package com.github.welbebex.android.data

import android.content.Context
import android.util.Log
import kotlinx.serialization.json.Json
import java.io.InputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.util.Locale
import java.util.concurrent.CancellationException

/**
 * Export / import backups of settings, profiles and scripts as JSON,
 * optionally encrypted with a password.
 */
object BackupManager {

    /**
     * Header in front of encrypted output; isEncrypted compares an input's leading bytes with this
     * and the two other byte arrays below.
     */
    val MAGIC_HEADER = "NEXUS_ENC_V2\n".toByteArray(Charsets.UTF_8)
    val LEGACY_MAGIC_HEADER = "NEXUS_ENC_V1\n".toByteArray(Charsets.UTF_8)
    // Shared prefix of all versions of this backup format — used to recognise
    // encrypted files whose version this build does not understand.
    val MAGIC_PREFIX = "NEXUS_ENC_".toByteArray(Charsets.UTF_8)

    /**
     * The only accepted version: a decoded backup whose version is outside SUPPORTED_VERSIONS
     * fails the check in importBackupDetailed and nothing is restored.
     */
    private const val BACKUP_VERSION = 1
    val SUPPORTED_VERSIONS = setOf(BACKUP_VERSION)

    // Whitelist sets: values outside these sets are discarded on restore to
    // prevent injecting invalid / malicious enum-like values from a tampered backup.
    val ALLOWED_TUNNEL_MODES = setOf("rule", "global", "direct")
    val ALLOWED_TUN_STACKS = setOf("system", "gvisor", "mixed")
    val ALLOWED_LOG_LEVELS = setOf("debug", "info", "warning", "error", "silent")
    val ALLOWED_PROXIES_VIEW_MODES = setOf("TABS", "LIST")
    val ALLOWED_NODE_SORT_MODES = setOf("DEFAULT", "DELAY", "NAME")
    /**
     * sanitizeRestoredEnumSetting maps any casing of SYSTEM to SYSTEM and lowercases other
     * languages, so "EN" becomes "en" before this set is consulted.
     */
    val ALLOWED_APP_LANGUAGES = setOf("SYSTEM", "zh", "en", "ru")

    /**
     * ignoreUnknownKeys lets a backup carrying extra fields still decode; encodeDefaults writes
     * fields even when they hold default values.
     */
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    // Setting keys covered by a backup.
    private val BACKUP_SETTING_KEYS = listOf(
        "tunnelMode", "tunStack", "perAppProxyMode", "selectedPackages", "bootOnStartup",
        "allowLan", "fakeIpEnabled", "ipv6Enabled", "allowLanPassword", "dnsIpv6Enabled", "dnsNameservers",
        "dnsFallbackServers", "mixedPort", "tunMtu", "allowBypassEnabled", "allowPrivateSubscriptionHosts",
        "blockThirdPartyDns", "proxiesViewMode", "visibleShortcuts", "shortcutOrder", "scriptingEnabled",
        "showGroupIcons", "nodeColumns", "nodeSortMode", "logLevel", "themeMode", "appLanguage", "appFont",
    )

    /**
     * Export all local settings, profiles and scripts to [outputStream],
     * encrypted when a non-blank [password] is given. The stream is closed
     * afterwards.
     */
    fun exportBackup(
        context: Context,
        outputStream: OutputStream,
        password: String? = null,
    ): Result<Unit> {
        return try {
            val sm = SettingsManager(context)
            val backup = BackupData(
                profiles = collectBackupProfiles(context),
                scripts = collectBackupScripts(context),
                settings = buildSettingsSnapshot(sm),
            )
            // Encoding finishes before anything is written, so a serialization error reaches the
            // catch without a partial file.
            val encoded = json.encodeToString(BackupData.serializer(), backup)
            outputStream.use { stream ->
                if (password.isNullOrBlank()) {
                    // The writer is flushed, not closed; closing the stream is left to use.
                    val writer = OutputStreamWriter(stream, Charsets.UTF_8)
                    writer.write(encoded)
                    writer.flush()
                } else {
                    encryptTextStream(encoded, stream, password)
                }
                stream.flush()
            }
            Result.success(Unit)
        } catch (e: CancellationException) {
            // Rethrown ahead of the general catch so a cancelled coroutine is not reported as a
            // failed export.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Reads a backup file and restores settings, scripts and profiles from it.
     * The input stream is closed after it has been read.
     */
    fun importBackupDetailed(
        context: Context,
        inputStream: InputStream,
        password: String? = null,
        alternatePassword: String? = null,
    ): Result<BackupImportResult> = try {
        // Decryption runs inside use, so the stream is closed whether decryption succeeds or
        // throws; both passwords go to decryptStream.
        val plainText = inputStream.use { decryptStream(it, password, alternatePassword) }
        val backup = json.decodeFromString(BackupData.serializer(), plainText)
        // check throws IllegalStateException, which the outer catch turns into Result.failure
        // before any setting, script or profile is written.
        check(backup.version in SUPPORTED_VERSIONS) {
            "不支持的备份版本：${backup.version}（支持 ${SUPPORTED_VERSIONS.joinToString(", ")}）"
        }
        // Collect per-category failures so the UI can phrase the result
        // honestly (see BackupImportResult.warnings KDoc).
        val settingsAndProfileWarnings = mutableListOf<String>()
        // Security messages are kept apart for the result but also copied into the warnings list,
        // as the disabled-script summary below shows.
        val securityRestrictions = mutableListOf<String>()

        val sm = SettingsManager(context)

        // A settings failure is reported as a warning; scripts and profiles
        // are still restored.
        val settingsFailure = try {
            restoreSettings(sm, backup.settings, securityRestrictions, settingsAndProfileWarnings)
            null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e
        }
        if (settingsFailure != null) {
            Log.w(TAG, "Failed to restore settings", settingsFailure)
            // Falls back to the exception's class name when it carries no message.
            settingsAndProfileWarnings.add(
                "设置恢复失败：${settingsFailure.message ?: settingsFailure.javaClass.simpleName}",
            )
        }

        // Read after the settings step, so the URL checks for scripts and profiles use whatever
        // value is stored once that step has run.
        val allowPrivateSubscriptionHosts = sm.allowPrivateSubscriptionHosts
        val scriptResult = restoreScriptsFromBackup(
            context,
            backup.scripts,
            allowPrivateSubscriptionHosts,
            settingsAndProfileWarnings,
        )
        val disabledForReviewScripts = scriptResult.disabledForReviewCount
        // For example, 3 scripts rewritten to disabled produce one summary, added to both lists.
        if (disabledForReviewScripts > 0) {
            val summary =
                "出于安全考虑，导入的 ${disabledForReviewScripts} 个脚本已默认禁用，请审阅后再手动启用"
            securityRestrictions.add(summary)
            settingsAndProfileWarnings.add(summary)
        }

        val importedProfiles = restoreProfilesFromBackup(
            context,
            backup.profiles,
            scriptResult.idMap,
            allowPrivateSubscriptionHosts,
            settingsAndProfileWarnings,
        )

        // Invalidate caches and reconcile the periodic worker schedule so the
        // freshly restored state is picked up.
        ProfileStore.invalidateProfilesCache()
        try {
            // Any Throwable is ignored, so a scheduling problem cannot turn a completed restore
            // into a failure.
            SubscriptionUpdateWorker.syncSchedule(context)
        } catch (_: Throwable) {
            // Scheduling is best-effort.
        }

        // totalImported counts scripts and profiles only, never settings: 2 scripts and 3 profiles
        // give 5.
        Result.success(
            BackupImportResult(
                totalImported = scriptResult.importedCount + importedProfiles,
                warnings = settingsAndProfileWarnings,
                importedProfiles = importedProfiles,
                importedScripts = scriptResult.importedCount,
                disabledForReviewScripts = scriptResult.disabledForReviewCount,
                securityRestrictions = securityRestrictions,
            ),
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // ---- Helpers ----

    private const val TAG = "BackupManager"

    /** True when an input starts with any BackupManager-encrypted-file header
     *  (current V2, legacy V1, or any other NEXUS_ENC_ version recognised by
     *  prefix). */
    fun isEncrypted(bytes: ByteArray): Boolean {
        // True when the bytes begin with either full header or just the shared prefix.
        return hasPrefix(bytes, MAGIC_HEADER) ||
            hasPrefix(bytes, LEGACY_MAGIC_HEADER) ||
            hasPrefix(bytes, MAGIC_PREFIX)
    }

    /**
     * Normalises a restored enum-like setting and returns it only when it is
     * in the whitelist for [key]; otherwise null.
     */
    internal fun sanitizeRestoredEnumSetting(key: String, value: String): String? {
        // Surrounding whitespace is removed first, so " Rule " becomes "rule" for tunnelMode;
        // blank input returns null.
        val trimmed = value.trim()
        if (trimmed.isEmpty()) return null
        // Any key without a branch here yields null, so non-enum keys are never restored through
        // this function.
        return when (key) {
            "tunnelMode" -> trimmed.lowercase(Locale.ROOT).takeIf { it in ALLOWED_TUNNEL_MODES }
            "appLanguage" -> if (trimmed.equals("SYSTEM", ignoreCase = true)) {
                "SYSTEM"
            } else {
                trimmed.lowercase(Locale.ROOT).takeIf { it in ALLOWED_APP_LANGUAGES }
            }
            "tunStack" -> trimmed.lowercase(Locale.ROOT).takeIf { it in ALLOWED_TUN_STACKS }
            "nodeSortMode" -> trimmed.uppercase(Locale.ROOT).takeIf { it in ALLOWED_NODE_SORT_MODES }
            "proxiesViewMode" -> trimmed.uppercase(Locale.ROOT).takeIf { it in ALLOWED_PROXIES_VIEW_MODES }
            "logLevel" -> trimmed.lowercase(Locale.ROOT).takeIf { it in ALLOWED_LOG_LEVELS }
            else -> null
        }
    }

    /** Sanitizes restored override lists and records whether any entry was dropped. */
    internal fun sanitizeRestoredOverrides(
        prependRules: List<String>,
        hostsEntries: List<String>,
        dnsServers: List<String>,
    ): SanitizedOverrides {
        val sanitizedRules = ConfigSanitizer.sanitizePrependRules(prependRules)
        val sanitizedHosts = ConfigSanitizer.sanitizeHostsEntries(hostsEntries)
        val sanitizedDns = ConfigSanitizer.sanitizeDnsServerEntries(dnsServers)
        // Drops are detected by size alone: a list that shrank while sanitizing sets the flag,
        // e.g. 5 rules reduced to 4.
        val hadDroppedEntries = sanitizedRules.size < prependRules.size ||
            sanitizedHosts.size < hostsEntries.size ||
            sanitizedDns.size < dnsServers.size
        return SanitizedOverrides(sanitizedRules, sanitizedHosts, sanitizedDns, hadDroppedEntries)
    }

    /** Returns the trimmed URL when it passes the remote-URL safety check, otherwise null. */
    internal fun sanitizeRestoredUrl(url: String, allowPrivateHosts: Boolean): String? {
        val trimmed = url.trim()
        if (trimmed.isEmpty()) return null
        return try {
            // A rejection arrives as an exception; reaching the next line means the URL passed.
            requireSecureRemoteUrl(trimmed, allowPrivateHosts, false)
            trimmed
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Only the redactUrl form of the URL is logged.
            Log.w(TAG, "Rejected unsafe URL during restore: " + redactUrl(trimmed))
            null
        }
    }

    data class LanRestoreDecision(
        val allowLan: Boolean,
        val password: String?,
        val rejected: Boolean,
    )

    /**
     * Returned by sanitizeRestoredOverrides; the lists hold only entries that survived
     * ConfigSanitizer, and the flag is true if any list lost entries.
     */
    data class SanitizedOverrides(
        val prependRules: List<String>,
        val hostsEntries: List<String>,
        val dnsServersOverride: List<String>,
        val hadDroppedEntries: Boolean,
    )

    data class SecurityFlagRestoreDecision(
        val enabled: Boolean,
        val blockedEscalation: Boolean,
    )
}

/**
 * Detailed result of an import — distinguishes "settings/profiles successfully
 * written to storage" from "user chose to salvage" so the UI can phrase the
 * outcome precisely instead of unconditionally claiming success.
 *
 * @param warnings Per-category issue messages captured during the restore
 *   (settings failure, script and profile warnings). Empty when nothing went
 *   wrong.
 */
data class BackupImportResult(
    /** Total number of items written to storage (restored scripts + restored profiles). */
    val totalImported: Int,
    val warnings: List<String>,
    /** Profiles restored from the backup. */
    val importedProfiles: Int = 0,
    /** Scripting scripts written to storage during this import. */
    val importedScripts: Int = 0,
    /** Imported scripts whose enabled flag was rewritten to false for review. */
    val disabledForReviewScripts: Int = 0,
    /**
     * Human-readable description of security-relevant restrictions applied
     * during the restore. Empty when none were applied.
     */
    val securityRestrictions: List<String> = emptyList(),
)
