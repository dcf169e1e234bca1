/*
 * The pieces BackupManager's export and import are built from: collecting profiles, scripts and
 * settings as JSON, the password encryption behind the NEXUS_ENC_V2 header, and restoring each
 * part with the safety rules of an import (unsafe URLs and override entries dropped, imported
 * scripts disabled for review, no security setting loosened by a backup).
 *
 * Encrypted layout after the header: 16-byte salt, 12-byte IV, then AES-256-GCM ciphertext with
 * its 128-bit tag. The key is PBKDF2-HMAC-SHA256 of the password and salt.
 */
package com.github.welbebex.android.data

import android.content.Context
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/** One profile in a backup: its metadata and its YAML. */
@Serializable
data class BackupProfile(
    val id: String,
    val name: String,
    val url: String? = null,
    val content: String = "",
    val lastUpdated: Long = 0L,
    val scriptEnabled: Boolean = false,
    val scriptIds: List<String> = emptyList(),
    val autoUpdate: Boolean = false,
    val autoUpdateInterval: Int = 1440,
    val prependRules: List<String> = emptyList(),
    val hostsEntries: List<String> = emptyList(),
    val dnsServersOverride: List<String> = emptyList(),
)

/** What restoring scripts did; idMap maps each backup script id to the id it was stored under. */
internal data class ScriptRestoreResult(
    val importedCount: Int,
    val disabledForReviewCount: Int,
    val idMap: Map<String, String>,
)

/**
 * Lengths in bytes of the random salt and the GCM IV stored after the header; decryptStream slices
 * the file at these same offsets, so changing either makes existing backups unreadable.
 */
private const val SALT_LENGTH = 16
private const val IV_LENGTH = 12
/**
 * The PBKDF2 iteration count is not stored in the file, so a backup decrypts only under the same
 * count.
 */
private const val KDF_ITERATIONS = 120_000
/** Backups larger than this are refused before decoding. */
private const val MAX_BACKUP_BYTES = 64 * 1024 * 1024

/**
 * Compares byte by byte from index 0 and is false when bytes is shorter than prefix, so a
 * truncated file never matches the header.
 */
internal fun hasPrefix(bytes: ByteArray, prefix: ByteArray): Boolean =
    bytes.size >= prefix.size && prefix.indices.all { bytes[it] == prefix[it] }

/**
 * The same password and salt always give the same 256-bit key, which is how decryption rebuilds
 * the key from the stored salt.
 */
private fun deriveKey(password: String, salt: ByteArray): SecretKeySpec {
    val spec = PBEKeySpec(password.toCharArray(), salt, KDF_ITERATIONS, 256)
    try {
        return SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded, "AES")
    } finally {
        // Clears the spec's copy of the password characters even when key generation throws.
        spec.clearPassword()
    }
}

/** Writes the header and [text] encrypted under [password] to [out]. */
internal fun encryptTextStream(text: String, out: OutputStream, password: String) {
    // A fresh salt and IV on every call, so two exports of the same text under the same password
    // give different bytes and an IV is not reused with a key.
    val random = SecureRandom()
    val salt = ByteArray(SALT_LENGTH).also(random::nextBytes)
    val iv = ByteArray(IV_LENGTH).also(random::nextBytes)
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    // 128 is the GCM tag length in bits; doFinal appends that 16-byte tag to the ciphertext.
    cipher.init(Cipher.ENCRYPT_MODE, deriveKey(password, salt), GCMParameterSpec(128, iv))
    // The write order (header, salt, IV, ciphertext with tag) is the layout decryptStream reads
    // back by offset.
    out.write(BackupManager.MAGIC_HEADER)
    out.write(salt)
    out.write(iv)
    out.write(cipher.doFinal(text.toByteArray(Charsets.UTF_8)))
}

/**
 * Reads a backup as text: plain JSON as is, an encrypted one with [password] or else
 * [alternatePassword]. Fails when a password is needed and missing, wrong for both, or the file
 * is of an encrypted version this build cannot read.
 */
internal fun decryptStream(input: InputStream, password: String?, alternatePassword: String?): String {
    // Reads at most one byte past the limit, so receiving MAX_BACKUP_BYTES + 1 bytes proves the
    // input too large without reading all of it.
    val bytes = input.readNBytes(MAX_BACKUP_BYTES + 1)
    if (bytes.size > MAX_BACKUP_BYTES) throw IOException("备份文件过大")
    // Data that isEncrypted does not flag is returned as UTF-8 text, and no password is asked for.
    if (!BackupManager.isEncrypted(bytes)) return String(bytes, Charsets.UTF_8)
    // Encrypted data that does not begin with the current MAGIC_HEADER is refused as an
    // unsupported version.
    if (!hasPrefix(bytes, BackupManager.MAGIC_HEADER)) throw IOException("不支持的加密备份版本")
    val start = BackupManager.MAGIC_HEADER.size
    // The minimum is header, salt, IV and the 16-byte tag of an empty plaintext; anything shorter
    // is reported as damaged before copyOfRange is reached.
    if (bytes.size < start + SALT_LENGTH + IV_LENGTH + 16) throw IOException("加密备份已损坏")
    val salt = bytes.copyOfRange(start, start + SALT_LENGTH)
    val iv = bytes.copyOfRange(start + SALT_LENGTH, start + SALT_LENGTH + IV_LENGTH)
    val body = bytes.copyOfRange(start + SALT_LENGTH + IV_LENGTH, bytes.size)
    // Empty passwords are dropped and duplicates removed, so each costly derivation runs once per
    // distinct password; e.g. "a" and "a" give one candidate, while null and "" give none.
    val candidates = listOfNotNull(password, alternatePassword).filter { it.isNotEmpty() }.distinct()
    if (candidates.isEmpty()) throw IllegalArgumentException("此备份已加密，需要密码")
    for (candidate in candidates) {
        try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(candidate, salt), GCMParameterSpec(128, iv))
            // GCM checks the tag inside doFinal, so a wrong key fails there with
            // AEADBadTagException instead of returning garbled text.
            return String(cipher.doFinal(body), Charsets.UTF_8)
        } catch (_: AEADBadTagException) {
            // Wrong password (or altered data): try the next candidate.
        }
    }
    // Reached only when every candidate failed the tag check; other exceptions, such as an
    // unavailable algorithm, leave the loop uncaught.
    throw IOException("密码错误或备份已损坏")
}

/**
 * Takes profiles from getProfiles(context, true); a profile whose file cannot be read is left out
 * of the backup instead of failing the export.
 */
internal fun collectBackupProfiles(context: Context): List<JsonElement> =
    ConfigManager.getProfiles(context, true).mapNotNull { item ->
        val content = runCatching { item.file.readText(Charsets.UTF_8) }.getOrNull() ?: return@mapNotNull null
        BackupManager.json.encodeToJsonElement(
            BackupProfile.serializer(),
            BackupProfile(
                item.id, item.name, item.url, content, item.lastUpdated, item.scriptEnabled, item.scriptIds,
                item.autoUpdate, item.autoUpdateInterval, item.prependRules, item.hostsEntries, item.dnsServersOverride,
            ),
        )
    }

/**
 * Each script goes out with the code read by ScriptManager.readScriptCode; unlike the profile
 * read, that read is not wrapped in runCatching.
 */
internal fun collectBackupScripts(context: Context): List<JsonElement> =
    ScriptManager.getScripts(context).map { item ->
        BackupManager.json.encodeToJsonElement(
            BackupScript.serializer(),
            BackupScript(
                item.id, item.name, item.url, item.pattern, item.type, item.scriptFile, item.enabled,
                item.updatedAt, item.contentHash, ScriptManager.readScriptCode(context, item),
            ),
        )
    }

/**
 * Turns a string collection into a JSON array of string primitives in iteration order.
 */
private fun strings(values: Collection<String>) = JsonArray(values.map(::JsonPrimitive))

/** Every backed-up setting under its backup key (BackupManager's list). */
internal fun buildSettingsSnapshot(sm: SettingsManager): Map<String, JsonElement> = buildMap {
    put("tunnelMode", JsonPrimitive(sm.tunnelMode))
    put("tunStack", JsonPrimitive(sm.tunStack))
    // Enum settings are written by name, and restoreSettings matches them back against entries by
    // exact name.
    put("perAppProxyMode", JsonPrimitive(sm.perAppProxyMode.name))
    put("selectedPackages", strings(sm.selectedPackages))
    put("bootOnStartup", JsonPrimitive(sm.bootOnStartup))
    put("allowLan", JsonPrimitive(sm.allowLan))
    put("fakeIpEnabled", JsonPrimitive(sm.fakeIpEnabled))
    put("ipv6Enabled", JsonPrimitive(sm.ipv6Enabled))
    put("allowLanPassword", JsonPrimitive(sm.allowLanPassword))
    put("dnsIpv6Enabled", JsonPrimitive(sm.dnsIpv6Enabled))
    put("dnsNameservers", JsonPrimitive(sm.dnsNameservers))
    put("dnsFallbackServers", JsonPrimitive(sm.dnsFallbackServers))
    put("mixedPort", JsonPrimitive(sm.mixedPort))
    put("tunMtu", JsonPrimitive(sm.tunMtu))
    put("allowBypassEnabled", JsonPrimitive(sm.allowBypassEnabled))
    put("allowPrivateSubscriptionHosts", JsonPrimitive(sm.allowPrivateSubscriptionHosts))
    put("blockThirdPartyDns", JsonPrimitive(sm.blockThirdPartyDns))
    put("proxiesViewMode", JsonPrimitive(sm.proxiesViewMode))
    // visibleShortcuts is written only when set; a missing key on restore leaves the current value
    // as it is.
    sm.visibleShortcuts?.let { put("visibleShortcuts", strings(it)) }
    put("shortcutOrder", strings(sm.shortcutOrder))
    put("scriptingEnabled", JsonPrimitive(sm.scriptingEnabled))
    put("showGroupIcons", JsonPrimitive(sm.showGroupIcons))
    put("nodeColumns", JsonPrimitive(sm.nodeColumns))
    put("nodeSortMode", JsonPrimitive(sm.nodeSortMode))
    put("logLevel", JsonPrimitive(sm.logLevel))
    put("themeMode", JsonPrimitive(sm.themeMode.name))
    put("appLanguage", JsonPrimitive(sm.appLanguage))
    // appFont carries the stored font string, which restore matches against AppFont.value.
    put("appFont", JsonPrimitive(sm.fontFamily))
}

/**
 * Writes back each known setting whose value is valid; invalid ones are skipped with a warning.
 * A backup may tighten but not loosen security: it cannot turn private subscription hosts on, and
 * LAN sharing is restored only together with a password.
 */
internal fun restoreSettings(
    sm: SettingsManager,
    settings: Map<String, JsonElement>,
    security: MutableList<String>,
    warnings: MutableList<String>,
) {
    // Each helper returns null for a missing key or a value of the wrong JSON type; text takes
    // only quoted strings, so a number under a text key counts as absent and gives no warning.
    fun text(key: String) = (settings[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
    fun flag(key: String) = (settings[key] as? JsonPrimitive)?.booleanOrNull
    fun number(key: String) = (settings[key] as? JsonPrimitive)?.intOrNull
    // A value that is not an array, or any element that is not a primitive, makes the whole list
    // null.
    fun list(key: String) = runCatching { settings[key]?.jsonArray?.map { it.jsonPrimitive.content } }.getOrNull()
    fun skip(key: String) = warnings.add("设置 $key 的值无效，已跳过")

    // These six keys go through sanitizeRestoredEnumSetting; a rejected value warns and skips only
    // that key.
    for (key in listOf("tunnelMode", "tunStack", "nodeSortMode", "proxiesViewMode", "logLevel", "appLanguage")) {
        val raw = text(key) ?: continue
        // run returns null after warning, so the second elvis moves on to the next key.
        val value = BackupManager.sanitizeRestoredEnumSetting(key, raw) ?: run { skip(key); null } ?: continue
        when (key) {
            "tunnelMode" -> sm.tunnelMode = value
            "tunStack" -> sm.tunStack = value
            "nodeSortMode" -> sm.nodeSortMode = value
            "proxiesViewMode" -> sm.proxiesViewMode = value
            "logLevel" -> sm.setLogLevel(value)
            "appLanguage" -> sm.setAppLanguage(value)
        }
    }
    // The name match is exact and case-sensitive; an unknown name warns and keeps the current
    // theme.
    text("themeMode")?.let { raw -> ThemeMode.entries.firstOrNull { it.name == raw }?.let { sm.themeMode = it } ?: skip("themeMode") }
    text("perAppProxyMode")?.let { raw ->
        PerAppProxyMode.entries.firstOrNull { it.name == raw }?.let { sm.perAppProxyMode = it } ?: skip("perAppProxyMode")
    }
    text("appFont")?.let { raw -> AppFont.entries.firstOrNull { it.value == raw }?.let { sm.setAppFont(it) } ?: skip("appFont") }
    // Boolean flags have no invalid case: a missing or non-boolean value leaves the setting
    // unchanged.
    flag("bootOnStartup")?.let { sm.bootOnStartup = it }
    flag("fakeIpEnabled")?.let { sm.fakeIpEnabled = it }
    flag("ipv6Enabled")?.let { sm.ipv6Enabled = it }
    flag("dnsIpv6Enabled")?.let { sm.dnsIpv6Enabled = it }
    flag("allowBypassEnabled")?.let { sm.allowBypassEnabled = it }
    flag("blockThirdPartyDns")?.let { sm.blockThirdPartyDns = it }
    flag("scriptingEnabled")?.let { sm.scriptingEnabled = it }
    flag("showGroupIcons")?.let { sm.showGroupIcons = it }
    // Out-of-range numbers warn and keep the current value; e.g. tunMtu 500 is below 576 and
    // skipped, while 1500 is stored.
    number("mixedPort")?.let { if (it in 1..65535) sm.setMixedPort(it) else skip("mixedPort") }
    number("tunMtu")?.let { if (it in 576..65535) sm.tunMtu = it else skip("tunMtu") }
    number("nodeColumns")?.let { if (it in 1..3) sm.nodeColumns = it else skip("nodeColumns") }
    // DNS lists are stored after the same sanitising that ClashCore applies when it builds the DNS
    // block.
    text("dnsNameservers")?.let { sm.dnsNameservers = ConfigSanitizer.sanitizeDnsServerListSetting(it) }
    text("dnsFallbackServers")?.let { sm.dnsFallbackServers = ConfigSanitizer.sanitizeDnsServerListSetting(it) }
    // A package name is kept only when SafeFileName.sanitize returns it unchanged; a name it
    // alters or rejects is dropped without a warning.
    list("selectedPackages")?.let { packages -> sm.selectedPackages = packages.filter { SafeFileName.sanitize(it) == it }.toSet() }
    list("visibleShortcuts")?.let { sm.visibleShortcuts = it.toSet() }
    list("shortcutOrder")?.let { sm.shortcutOrder = it }

    // The result is on only when the backup wants it and it is already on; wanted on with current
    // off gives off plus a security notice, and wanted off always gives off.
    flag("allowPrivateSubscriptionHosts")?.let { wanted ->
        val current = sm.allowPrivateSubscriptionHosts
        val decision = BackupManager.SecurityFlagRestoreDecision(enabled = wanted && current, blockedEscalation = wanted && !current)
        sm.allowPrivateSubscriptionHosts = decision.enabled
        if (decision.blockedEscalation) security.add("备份开启了“允许内网订阅地址”，已保持关闭，如需要请手动开启")
    }

    // Runs when either LAN key is present; a missing allowLan falls back to the current value, so
    // a backup holding only a password keeps sharing on if it was on.
    if ("allowLan" in settings || "allowLanPassword" in settings) {
        val wantedLan = flag("allowLan") ?: sm.allowLan
        val password = text("allowLanPassword")?.trim().orEmpty()
        // Sharing stays on only with a password that is not blank after trim; e.g. allowLan true
        // with password "  " gives sharing off, the password cleared and a security notice.
        val decision = BackupManager.LanRestoreDecision(
            allowLan = wantedLan && password.isNotEmpty(),
            password = password.ifEmpty { null },
            rejected = wantedLan && password.isEmpty(),
        )
        // The password is stored before sharing is switched on, so sharing is never on without it;
        // if either write throws, sharing is forced off.
        try {
            sm.allowLanPassword = decision.password.orEmpty()
            sm.allowLan = decision.allowLan
        } catch (e: Exception) {
            sm.allowLan = false
            warnings.add("局域网共享密码无法保存，已关闭局域网共享：${e.message ?: e.javaClass.simpleName}")
        }
        if (decision.rejected) security.add("备份开启了局域网共享但没有密码，已关闭局域网共享")
    }
}

/**
 * Stores each script of the backup, disabled, under its own id when that is a safe file name.
 * A script whose URL fails the remote-URL check keeps its code but loses the URL.
 */
internal fun restoreScriptsFromBackup(
    context: Context,
    scripts: List<JsonElement>,
    allowPrivateHosts: Boolean,
    warnings: MutableList<String>,
): ScriptRestoreResult {
    var imported = 0
    var disabled = 0
    val idMap = LinkedHashMap<String, String>()
    for (element in scripts) {
        // An element that does not decode as BackupScript is skipped with a warning, and the loop
        // goes on with the rest.
        val script = runCatching { BackupManager.json.decodeFromJsonElement(BackupScript.serializer(), element) }.getOrNull()
        if (script == null) {
            warnings.add("有脚本数据无法读取，已跳过")
            continue
        }
        // A blank URL stays empty without a check; a non-blank one that sanitizeRestoredUrl
        // rejects becomes empty, and the script code is kept.
        val url = if (script.url.isBlank()) "" else BackupManager.sanitizeRestoredUrl(script.url, allowPrivateHosts) ?: run {
            warnings.add("脚本「${script.name}」的来源地址不安全，已移除")
            ""
        }
        // When sanitize rejects the backup id, a random UUID is used instead, and idMap records
        // that pairing for relinking profiles.
        val id = SafeFileName.sanitize(script.id) ?: UUID.randomUUID().toString()
        try {
            // The final false stores the script disabled, whatever its saved state was.
            ScriptManager.saveScript(context, id, script.name, url, script.pattern, script.type, script.code, false)
            // idMap gets an entry only after a successful save, so profiles drop links to scripts
            // that failed; disabled counts the scripts that were enabled in the backup.
            idMap[script.id] = id
            imported++
            if (script.enabled) disabled++
        } catch (e: Exception) {
            warnings.add("脚本「${script.name}」恢复失败：${e.message ?: e.javaClass.simpleName}")
        }
    }
    return ScriptRestoreResult(imported, disabled, idMap)
}

/**
 * Stores each profile of the backup whose YAML passes the structure check. Script links follow
 * [idMap]; unsafe subscription URLs and override entries are dropped with a warning.
 */
internal fun restoreProfilesFromBackup(
    context: Context,
    profiles: List<JsonElement>,
    idMap: Map<String, String>,
    allowPrivateHosts: Boolean,
    warnings: MutableList<String>,
): Int {
    var restored = 0
    for (element in profiles) {
        // An element that does not decode as BackupProfile is skipped with a warning.
        val profile = runCatching { BackupManager.json.decodeFromJsonElement(BackupProfile.serializer(), element) }.getOrNull()
        if (profile == null) {
            warnings.add("有配置数据无法读取，已跳过")
            continue
        }
        // A structure error skips the whole profile, so neither its file nor its metadata is
        // written.
        val structureError = ConfigManager.validateConfigStructure(profile.content, allowPrivateHosts)
        if (structureError != null) {
            warnings.add("配置「${profile.name}」结构有误，已跳过：$structureError")
            continue
        }
        run {
            // A URL rejected by sanitizeRestoredUrl becomes null, which also turns autoUpdate off
            // below.
            val url = profile.url?.takeIf { it.isNotBlank() }?.let { raw ->
                BackupManager.sanitizeRestoredUrl(raw, allowPrivateHosts)
                    ?: run { warnings.add("配置「${profile.name}」的订阅地址不安全，已移除"); null }
            }
            val overrides = BackupManager.sanitizeRestoredOverrides(profile.prependRules, profile.hostsEntries, profile.dnsServersOverride)
            if (overrides.hadDroppedEntries) warnings.add("配置「${profile.name}」的部分覆写条目不安全，已移除")
            val id = SafeFileName.sanitize(profile.id) ?: UUID.randomUUID().toString()
            try {
                // A null from profileFile becomes an IOException, so the catch turns it into this
                // profile's warning.
                val file = ProfileStore.profileFile(context, id) ?: throw IOException("无效的配置 ID")
                // The YAML is written before the metadata, so metadata is saved only once its file
                // exists; if saveProfileMetadata throws, the written file remains.
                ConfigManager.writeTextAtomic(file, profile.content)
                // scriptIds keeps only ids found in idMap, in their order; e.g. [a, b] with only a
                // restored as x gives [x].
                ProfileStore.saveProfileMetadata(
                    context,
                    ProfileItem(
                        id = id, name = profile.name, url = url, file = file, lastUpdated = profile.lastUpdated,
                        scriptEnabled = profile.scriptEnabled, scriptIds = profile.scriptIds.mapNotNull(idMap::get),
                        autoUpdate = profile.autoUpdate && url != null, autoUpdateInterval = profile.autoUpdateInterval,
                        prependRules = overrides.prependRules, hostsEntries = overrides.hostsEntries,
                        dnsServersOverride = overrides.dnsServersOverride,
                    ),
                )
                // Counts only profiles whose file and metadata were both saved.
                restored++
            } catch (e: Exception) {
                warnings.add("配置「${profile.name}」恢复失败：${e.message ?: e.javaClass.simpleName}")
            }
        }
    }
    return restored
}
