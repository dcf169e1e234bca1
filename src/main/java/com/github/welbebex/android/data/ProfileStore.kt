/*
 * Keeps per-profile metadata for the YAML profiles in a JSON file under the app's files directory,
 * with a second copy as a backup and an in-memory cache. All reads go through loadStoreLocked,
 * which uses the cache first, then the primary file, then the backup, then a rebuild from the
 * profiles directory, or a one-time migration from SharedPreferences when no JSON file exists yet.
 * Every mutator takes storeLock, loads the store, copies it with one entry changed and hands it to
 * persistStoreLocked. The cache is replaced only after the primary write succeeds. The remaining
 * helpers map profile ids to files and order profile items.
 */
package com.github.welbebex.android.data

import android.content.Context
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

internal object ProfileStore {
    /** Java callers take it too (profile delete and reorder), hence a static field. */
    @JvmField
    internal val storeLock = Any()
    /**
     * Once set, loadStoreLocked returns this value and never rereads the disk. Only
     * persistStoreLocked and a completed load change it afterwards.
     */
    @Volatile private var storeCache: ProfilesStoreData? = null
    /**
     * Reset to null by both persistStoreLocked and invalidateProfilesCache, so any later reader
     * must rebuild it from the store.
     */
    @Volatile internal var cachedProfiles: List<ProfileItem>? = null
    /**
     * ignoreUnknownKeys lets a file carrying keys this class lacks still decode. encodeDefaults
     * writes every field, including ones still at their default values.
     */
    private val storeJson = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    @JvmStatic
    fun getProfilesDir(context: Context): File = File(context.filesDir, "profiles").apply { mkdirs() }

    @JvmStatic
    fun invalidateProfilesCache() {
        synchronized(storeLock) { cachedProfiles = null }
        // This clear runs outside storeLock, after the lock has been released.
        ProfileParser.parsedCache.clear()
    }

    @Serializable
    data class ProfilesStoreData(
        @JvmField
        val profiles: Map<String, ProfileMeta> = emptyMap(),
        @JvmField
        val order: List<String> = emptyList(),
    )

    @Serializable
    data class ProfileMeta(
        val name: String = "",
        val url: String? = null,
        val updated: Long = 0L,
        val scriptEnabled: Boolean = false,
        val scriptIds: List<String> = emptyList(),
        val autoUpdate: Boolean = false,
        val autoUpdateInterval: Int = 1440,
        val uploadBytes: Long = 0L,
        val downloadBytes: Long = 0L,
        val totalBytes: Long = 0L,
        val expireTimestamp: Long = 0L,
        val prependRules: List<String> = emptyList(),
        val hostsEntries: List<String> = emptyList(),
        val dnsServersOverride: List<String> = emptyList(),
    )

    /**
     * Copies every persisted field one to one. lastUpdated is stored under the key `updated`, and
     * `file` and `id` are not stored because the id is the map key.
     */
    fun ProfileItem.toMeta(): ProfileMeta = ProfileMeta(
        name = name, url = url, updated = lastUpdated, scriptEnabled = scriptEnabled,
        scriptIds = scriptIds, autoUpdate = autoUpdate, autoUpdateInterval = autoUpdateInterval,
        uploadBytes = uploadBytes, downloadBytes = downloadBytes, totalBytes = totalBytes,
        expireTimestamp = expireTimestamp, prependRules = prependRules,
        hostsEntries = hostsEntries, dnsServersOverride = dnsServersOverride,
    )

    /**
     * Callers in this file call this only while holding storeLock. A missing primary file triggers
     * migration, even if a `.bak` file is present. A primary file that exists but fails to decode
     * triggers the backup-and-rebuild path.
     */
    @JvmStatic
    internal fun loadStoreLocked(context: Context): ProfilesStoreData {
        val cached = storeCache
        if (cached != null) return cached

        val metaFile = File(context.filesDir, "profiles_meta.json")
        val data = if (metaFile.exists()) {
            val decoded = runCatching {
                storeJson.decodeFromString(ProfilesStoreData.serializer(), metaFile.readText(Charsets.UTF_8))
            }
            if (decoded.isSuccess) {
                decoded.getOrThrow()
            } else {
                // 主存储损坏（截断 JSON、编码异常等）：优先尝试备份恢复，而不是静默丢弃。
                android.util.Log.w("ProfileStore", "Failed to read profiles metadata store, trying backup", decoded.exceptionOrNull())
                val backupDecoded = runCatching {
                    storeJson.decodeFromString(
                        ProfilesStoreData.serializer(),
                        File(context.filesDir, "profiles_meta.json.bak").readText(Charsets.UTF_8),
                    )
                }
                if (backupDecoded.isSuccess) {
                    android.util.Log.w("ProfileStore", "Recovered profiles metadata from backup")
                    backupDecoded.getOrThrow()
                } else {
                    // 主存储损坏且备份亦不可用：先把损坏文件改名隔离保留，再按 profiles 目录重建。
                    android.util.Log.w("ProfileStore", "Profiles metadata unrecoverable; quarantining corrupt files and rebuilding from profiles directory")
                    // Both quarantined files get the same stamp, so a corrupt primary and its
                    // backup can be matched by suffix.
                    val quarantineStamp = System.currentTimeMillis()
                    // `renameTo` reports failure by returning false rather than throwing. Either
                    // way, the rebuild below goes ahead.
                    runCatching {
                        val primary = File(context.filesDir, "profiles_meta.json")
                        if (primary.exists()) primary.renameTo(File(context.filesDir, "profiles_meta.json.corrupt.$quarantineStamp"))
                        val backup = File(context.filesDir, "profiles_meta.json.bak")
                        if (backup.exists()) backup.renameTo(File(context.filesDir, "profiles_meta.json.bak.corrupt.$quarantineStamp"))
                    }
                    val profileFiles = getProfilesDir(context).listFiles { file ->
                        file.extension == "yaml"
                    }.orEmpty()
                    if (profileFiles.isEmpty()) {
                        ProfilesStoreData(profiles = emptyMap(), order = emptyList())
                    } else {
                        // `associate` keeps insertion order, so the rebuilt order runs from oldest
                        // to newest. For example, a.yaml with mtime 200 and b.yaml with mtime 100
                        // give order [b, a]. Rebuilt entries hold only name and time, so url and
                        // the other settings fall back to defaults.
                        val profiles = profileFiles
                            .sortedBy(File::lastModified)
                            .associate { file ->
                                file.nameWithoutExtension to ProfileMeta(
                                    name = file.nameWithoutExtension,
                                    updated = file.lastModified(),
                                )
                            }
                        ProfilesStoreData(profiles = profiles, order = profiles.keys.toList())
                    }
                }
            }
        } else {
            // Legacy layout: one SharedPreferences key per field, named as the profile id plus a
            // suffix. Only ids with a matching .yaml file are migrated.
            val sp = context.getSharedPreferences("profiles_meta", Context.MODE_PRIVATE)
            val profiles = linkedMapOf<String, ProfileMeta>()
            val profileFiles = getProfilesDir(context).listFiles { file ->
                file.extension == "yaml"
            }.orEmpty()

            profileFiles.forEach { file ->
                val id = file.nameWithoutExtension
                val name = sp.getString("${id}_name", null) ?: id
                val url = sp.getString("${id}_url", null)
                // A missing stored time falls back to the file's modification time.
                val updated = sp.getLong("${id}_updated", file.lastModified())
                val scriptEnabled = sp.getBoolean("${id}_script_enabled", false)
                // The default "" splits into [""], which the blank filter drops, giving an empty
                // list. "s1,,s2" gives [s1, s2].
                val scriptIds = sp.getString("${id}_script_ids", "")
                    ?.split(",")
                    ?.filter { scriptId -> scriptId.isNotBlank() }
                    .orEmpty()
                val autoUpdate = sp.getBoolean("${id}_auto_update", false)
                val interval = sp.getInt("${id}_auto_update_interval", 1440)
                val uploadBytes = sp.getLong("${id}_upload_bytes", 0L)
                val downloadBytes = sp.getLong("${id}_download_bytes", 0L)
                val totalBytes = sp.getLong("${id}_total_bytes", 0L)
                val expireTimestamp = sp.getLong("${id}_expire_timestamp", 0L)
                // prependRules, hostsEntries and dnsServersOverride have no legacy keys, so they
                // start empty.
                profiles[id] = ProfileMeta(
                    name = name,
                    url = url,
                    updated = updated,
                    scriptEnabled = scriptEnabled,
                    scriptIds = scriptIds,
                    autoUpdate = autoUpdate,
                    autoUpdateInterval = interval,
                    uploadBytes = uploadBytes,
                    downloadBytes = downloadBytes,
                    totalBytes = totalBytes,
                    expireTimestamp = expireTimestamp,
                )
            }

            // The legacy order may name ids that have no file. sortProfileItems ignores such ids
            // because it only looks up items it is given.
            val order = sp.getString("custom_profile_order", null)
                ?.split(",")
                ?.filter(String::isNotBlank)
                .orEmpty()

            ProfilesStoreData(
                profiles = profiles,
                order = order,
            ).also { migrated ->
                val persisted = runCatching {
                    ConfigManager.writeTextAtomic(
                        File(context.filesDir, "profiles_meta.json"),
                        storeJson.encodeToString(ProfilesStoreData.serializer(), migrated),
                    )
                }
                persisted.exceptionOrNull()?.let { error ->
                    android.util.Log.w("ProfileStore", "Failed to persist migrated profiles metadata", error)
                }
                // 迁移成功写入后清空旧的 SharedPreferences 存储
                if (persisted.isSuccess) {
                    // Cleared only after the write succeeds. If the write fails, the JSON file
                    // stays absent and the next process start migrates again from intact
                    // preferences, while this process keeps using the migrated data from the
                    // cache.
                    sp.edit().clear().apply()
                }
            }
        }

        storeCache = data
        return data
    }

    /**
     * Callers in this file hold storeLock. Errors from the backup write are swallowed. An error
     * from the primary write is rethrown and leaves both caches untouched.
     */
    @JvmStatic
    internal fun persistStoreLocked(context: Context, data: ProfilesStoreData) {
        val payload = storeJson.encodeToString(ProfilesStoreData.serializer(), data)
        runCatching {
            val metaFile = File(context.filesDir, "profiles_meta.json")
            ConfigManager.writeTextAtomic(metaFile, payload)
            // 保留一份上一次成功写入的备份，供主存储损坏时恢复用户的订阅信息。
            runCatching { ConfigManager.writeTextAtomic(File(context.filesDir, "profiles_meta.json.bak"), payload) }
        }.getOrElse { e ->
            // 持久化失败时不更新缓存，并把异常抛给调用方。
            android.util.Log.w("ProfileStore", "Failed to persist profiles metadata", e)
            throw e
        }
        storeCache = data
        cachedProfiles = null
    }

    /**
     * ATOMIC_MOVE throws when the filesystem cannot honour it. The retry then replaces the target
     * non-atomically, and any failure there propagates to the caller.
     */
    internal fun moveReplacingFile(source: File, target: File) {
        // 优先原子替换；文件系统不支持时退回普通替换。
        try {
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        } catch (e: Exception) {
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    /**
     * The whole commit runs under storeLock, so the existence check, the file replacement and the
     * metadata write cannot interleave with other store mutations in this file. The downloaded
     * file is deleted on every early abort shown here. If persisting fails after the move, the new
     * content is already in place, but the metadata still holds the old entry.
     */
    @Throws(IOException::class)
    fun commitSubscriptionUpdate(
        context: Context,
        profileId: String,
        fallbackName: String,
        url: String,
        target: File,
        downloaded: File,
        backupFile: File?,
        userInfo: SubscriptionUserInfo?,
    ): ProfileItem {
        return synchronized(storeLock) {
            val data = loadStoreLocked(context)
            val meta = data.profiles[profileId]
            // A missing entry or file means the profile was removed while downloading. This throws
            // IllegalStateException, not the declared IOException.
            if (meta == null || !target.exists()) {
                downloaded.delete()
                throw IllegalStateException("订阅配置已被删除，已取消本次更新")
            }
            // 替换前先备份现有配置，备份失败则中止并丢弃下载内容。
            if (target.length() > 0L && backupFile != null) {
                try {
                    ConfigManager.writeTextAtomic(backupFile, target.readText(Charsets.UTF_8))
                } catch (e: IOException) {
                    downloaded.delete()
                    throw IOException("无法原子备份现有订阅配置，已中止本次更新以保护原配置", e)
                } catch (e: SecurityException) {
                    downloaded.delete()
                    throw IOException("无法原子备份现有订阅配置，已中止本次更新以保护原配置", e)
                }
            }
            moveReplacingFile(downloaded, target)
            // Local settings are carried over from the stored meta. A blank stored name falls back
            // to fallbackName. When userInfo is present, all four traffic and expiry fields come
            // from it together; otherwise all four keep their stored values.
            val item = ProfileItem(
                id = profileId,
                name = if (meta.name.isBlank()) fallbackName else meta.name,
                url = url,
                file = target,
                lastUpdated = System.currentTimeMillis(),
                scriptEnabled = meta.scriptEnabled,
                scriptIds = meta.scriptIds,
                autoUpdate = meta.autoUpdate,
                autoUpdateInterval = meta.autoUpdateInterval,
                uploadBytes = if (userInfo != null) userInfo.upload else meta.uploadBytes,
                downloadBytes = if (userInfo != null) userInfo.download else meta.downloadBytes,
                totalBytes = if (userInfo != null) userInfo.total else meta.totalBytes,
                expireTimestamp = if (userInfo != null) userInfo.expire else meta.expireTimestamp,
                prependRules = meta.prependRules,
                hostsEntries = meta.hostsEntries,
                dnsServersOverride = meta.dnsServersOverride,
            )
            // The order list is left unchanged, because the profile already exists in the store.
            persistStoreLocked(context, data.copy(profiles = data.profiles + (profileId to item.toMeta())))
            item
        }
    }

    /**
     * Pure mapping with no store access. The id always comes from the file name, whatever the meta
     * says.
     */
    fun buildProfileItem(
        file: File,
        meta: ProfileMeta?,
    ): ProfileItem {
        val id = file.nameWithoutExtension
        // With no meta, the name defaults to the id and the time to the file's mtime.
        val resolvedMeta = meta ?: ProfileMeta(name = id, updated = file.lastModified())
        return ProfileItem(
            id = id, name = resolvedMeta.name, url = resolvedMeta.url, file = file,
            lastUpdated = if (resolvedMeta.updated > 0L) resolvedMeta.updated else file.lastModified(),
            scriptEnabled = resolvedMeta.scriptEnabled, scriptIds = resolvedMeta.scriptIds,
            autoUpdate = resolvedMeta.autoUpdate, autoUpdateInterval = resolvedMeta.autoUpdateInterval,
            uploadBytes = resolvedMeta.uploadBytes, downloadBytes = resolvedMeta.downloadBytes,
            totalBytes = resolvedMeta.totalBytes, expireTimestamp = resolvedMeta.expireTimestamp,
            prependRules = resolvedMeta.prependRules, hostsEntries = resolvedMeta.hostsEntries,
            dnsServersOverride = resolvedMeta.dnsServersOverride,
        )
    }

    fun touchProfileTimestamp(
        context: Context,
        profileId: String,
    ) {
        synchronized(storeLock) {
            val data = loadStoreLocked(context)
            // An unknown id returns without writing anything.
            val meta = data.profiles[profileId] ?: return
            persistStoreLocked(context, data.copy(profiles = data.profiles + (profileId to meta.copy(updated = System.currentTimeMillis()))))
        }
    }

    fun saveProfileMetadata(
        context: Context,
        item: ProfileItem,
    ) {
        synchronized(storeLock) {
            val data = loadStoreLocked(context)
            // Inserts or replaces the entry by id. A new id is not appended to order, so it sorts
            // after every listed profile.
            persistStoreLocked(context, data.copy(profiles = data.profiles + (item.id to item.toMeta())))
        }
    }

    fun sortProfileItems(
        items: ArrayList<ProfileItem>,
        order: List<String>,
    ): List<ProfileItem> {
        // With no saved order, items sort lexicographically by id.
        if (order.isEmpty()) return items.sortedBy(ProfileItem::id)
        // The doubled capacity keeps the map from resizing while it is filled. If an id appears
        // twice in order, its later index wins.
        val orderIndex = HashMap<String, Int>(order.size shl 1).also { map ->
            order.forEachIndexed { i, id -> map[id] = i }
        }
        // Unlisted ids get Int.MAX_VALUE, and sortedBy is stable, so they keep their input order
        // at the end. For example, order [b, a] with items [a, c, b] gives [b, a, c].
        return items.sortedBy { item -> orderIndex[item.id] ?: Int.MAX_VALUE }
    }

    /**
     * Returns null whenever SafeFileName.resolveChild returns null for the id.
     */
    @JvmStatic
    fun profileFile(
        context: Context,
        profileId: String,
    ): File? =
        SafeFileName.resolveChild(getProfilesDir(context), "$profileId.yaml")

    /**
     * Same resolution as profileFile, with a `.yaml.bak` suffix.
     */
    @JvmStatic
    fun profileBackupFile(
        context: Context,
        profileId: String,
    ): File? =
        SafeFileName.resolveChild(getProfilesDir(context), "$profileId.yaml.bak")

    @JvmStatic
    fun profileHistoryFiles(
        context: Context,
        profileId: String,
    ): ArrayList<File> =
        (1..3).mapNotNullTo(ArrayList()) {
            SafeFileName.resolveChild(getProfilesDir(context), "$profileId.yaml.v$it")
        }
}
