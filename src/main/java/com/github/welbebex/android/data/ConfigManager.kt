/*
 * Profiles: the list (ProfileStore metadata joined with the YAML files under filesDir/profiles),
 * subscription download and update, import from a content Uri, and the known-good history and
 * rollback around an update. Also the capped body read and the atomic file write the whole data
 * layer uses. Subscriptions are fetched through the SSRF-checked direct client; allowPrivateHosts
 * mirrors the "allow private subscription hosts" setting for it.
 */
package com.github.welbebex.android.data

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

/** Traffic and expiry from a subscription's `subscription-userinfo` header; expire is Unix seconds. */
data class SubscriptionUserInfo(
    val upload: Long,
    val download: Long,
    val total: Long,
    val expire: Long,
)

/** Outcome of one subscription update for the background worker. */
sealed class SubscriptionResult {
    data class Success(val profile: ProfileItem) : SubscriptionResult()
    data class Failure(val message: String, val cause: Throwable?) : SubscriptionResult()
}

object ConfigManager {
    /** Largest subscription or imported profile accepted (the YAML loader stops at 25 MiB). */
    private const val MAX_PROFILE_BYTES = 20L * 1024 * 1024
    private const val USER_AGENT = "ClashMeta/1.19.20 Welbebex/1.19.20 Clash/1.0.0"

    /**
     * The "allow private subscription hosts" setting, read by the subscription client's SSRF
     * checks on every request and redirect. SettingsManager keeps it current.
     */
    @Volatile
    var allowPrivateHosts: Boolean = false

    /** One lock per profile id, so an id is never updated twice at once. */
    val profileLocks = ConcurrentHashMap<String, Mutex>()

    private val subscriptionClient: OkHttpClient by lazy {
        NetworkClients.directClient(15, 30, 60, ConfigManager::allowPrivateHosts)
    }

    /**
     * All profiles in the user's order. The list is cached until the store changes;
     * [forceReload] reads the store and the profiles directory again.
     */
    @JvmStatic
    @JvmOverloads
    fun getProfiles(context: Context, forceReload: Boolean = false): List<ProfileItem> {
        if (!forceReload) ProfileStore.cachedProfiles?.let { return it }
        return synchronized(ProfileStore.storeLock) {
            val data = ProfileStore.loadStoreLocked(context)
            val files = ProfileStore.getProfilesDir(context).listFiles { f -> f.isFile && f.extension == "yaml" }.orEmpty()
            val items = files.mapTo(ArrayList()) { ProfileStore.buildProfileItem(it, data.profiles[it.nameWithoutExtension]) }
            ProfileStore.sortProfileItems(items, data.order).also { ProfileStore.cachedProfiles = it }
        }
    }

    /**
     * Reads [response]'s body as text, failing with IOException when it is larger than [maxBytes]
     * or blank ([emptyMessage]).
     */
    @Throws(IOException::class)
    fun readBodyCapped(response: Response, maxBytes: Long, emptyMessage: String): String {
        val body = response.body
        val declared = body.contentLength()
        if (declared > maxBytes) throw IOException("Response too large ($declared > $maxBytes bytes)")
        val source = body.source()
        val buffer = Buffer()
        // One byte past the cap is enough to know the body is too large.
        while (buffer.size <= maxBytes) {
            if (source.read(buffer, 8192) == -1L) break
        }
        if (buffer.size > maxBytes) throw IOException("Response too large (> $maxBytes bytes)")
        val text = buffer.readString(body.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8)
        if (text.isBlank()) throw IOException(emptyMessage)
        return text
    }

    /**
     * Writes [text] to a temporary file beside [file], syncs it and moves it over [file], so a
     * reader sees the old or the new content, never a part.
     */
    @Throws(IOException::class)
    fun writeTextAtomic(file: File, text: String) {
        val dir = file.absoluteFile.parentFile ?: throw IOException("No parent directory for ${file.name}")
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("Cannot create ${dir.name}")
        val temp = File.createTempFile("${file.name}.", ".tmp", dir)
        try {
            FileOutputStream(temp).use { out ->
                out.write(text.toByteArray(Charsets.UTF_8))
                out.fd.sync()
            }
            ProfileStore.moveReplacingFile(temp, file)
        } finally {
            if (temp.exists()) temp.delete()
        }
    }

    /**
     * Runs a subscription request and returns the profile YAML (Base64 bodies decoded), its name
     * (from Content-Disposition, else [fallbackName]) and the userinfo header. A status outside
     * 2xx fails with "HTTP 错误：<code>", which the worker reads to tell transient from permanent
     * failures.
     */
    @Suppress("UNUSED_PARAMETER")
    fun executeSubscriptionRequest(
        context: Context,
        request: Request,
        fallbackName: () -> String,
    ): Triple<String, String, SubscriptionUserInfo?> =
        subscriptionClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP 错误：${response.code}")
            val raw = readBodyCapped(response, MAX_PROFILE_BYTES, "订阅内容为空")
            val yaml = ConfigValidation.resolveSubscriptionYaml(raw)
                ?: throw IOException("订阅内容不是有效的 Clash 配置")
            val name = nameFromContentDisposition(response.header("Content-Disposition")) ?: fallbackName()
            Triple(yaml, name, parseUserInfo(response.header("subscription-userinfo")))
        }

    private fun nameFromContentDisposition(header: String?): String? {
        if (header.isNullOrBlank()) return null
        // filename*=UTF-8''name.yaml wins over filename="name.yaml".
        val extended = Regex("""filename\*\s*=\s*[^']*'[^']*'([^;]+)""", RegexOption.IGNORE_CASE)
            .find(header)?.groupValues?.get(1)?.let { ConfigValidation.decodePercentSafely(it.trim(), false) }
        val plain = Regex("""filename\s*=\s*"?([^";]+)"?""", RegexOption.IGNORE_CASE).find(header)?.groupValues?.get(1)
        return ConfigValidation.sanitizeExtractedName((extended ?: plain)?.replace(ConfigValidation.YAML_EXT_REGEX, ""))
    }

    /** Parses "upload=1; download=2; total=3; expire=4"; null when the header is absent. */
    internal fun parseUserInfo(header: String?): SubscriptionUserInfo? {
        if (header.isNullOrBlank()) return null
        val values = header.split(';').associate { part ->
            part.substringBefore('=').trim().lowercase() to
                (part.substringAfter('=', "").trim().toDoubleOrNull()?.toLong() ?: 0L)
        }
        return SubscriptionUserInfo(values["upload"] ?: 0L, values["download"] ?: 0L, values["total"] ?: 0L, values["expire"] ?: 0L)
    }

    /**
     * Checks a profile's structure before it is stored: one YAML mapping within the loader's
     * budgets, and providers whose URLs and paths are safe. Returns the problem, or null.
     */
    fun validateConfigStructure(yaml: String, allowPrivate: Boolean): String? {
        val loader = YamlSupport.create()
        val doc = when (val parsed = ConfigValidation.loadFirstYamlDocument(yaml, loader)) {
            ConfigValidation.ParsedDocResult.ParseError -> return "YAML 无法解析"
            is ConfigValidation.ParsedDocResult.Loaded -> {
                if (parsed.hasExtraDocs) return "包含多个 YAML 文档"
                parsed.doc as? Map<*, *> ?: return "顶层不是映射"
            }
        }
        try {
            YamlSupport.BoundedSafeConstructor(org.yaml.snakeyaml.LoaderOptions()).verifyExpandedBudget(doc, 0, IntArray(1))
        } catch (e: IllegalStateException) {
            return e.message
        }
        for (section in ConfigValidation.PROVIDER_SECTION_KEYS) {
            val providers = doc[section] ?: continue
            if (providers !is Map<*, *>) return "$section 不是映射"
            for ((name, fields) in providers) {
                if (fields !is Map<*, *>) return "$section「$name」不是映射"
                @Suppress("UNCHECKED_CAST")
                ConfigValidation.validateSingleProvider(section, name.toString(), fields as Map<String, Any?>, allowPrivate)
                    ?.let { return it }
            }
        }
        return null
    }

    /** Downloads [url] again for profile [id]; the caller holds the id's lock (updateSubscriptionWithLock). */
    internal fun updateSubscriptionLocked(context: Context, id: String, name: String, url: String): ProfileItem =
        downloadInto(context, id, name, url, ProfileStore.getProfilesDir(context))

    /**
     * Fetches, checks and stages the subscription in [stagingDir], then lets ProfileStore swap it
     * in, keeping the previous file as the rollback copy (".yaml.bak").
     */
    private fun downloadInto(context: Context, id: String, name: String, url: String, stagingDir: File): ProfileItem {
        val allowPrivate = allowPrivateHosts
        requireSecureRemoteUrl(url, allowPrivate, false)
        val request = Request.Builder().url(url).header("User-Agent", USER_AGENT).build()
        val (content, _, userInfo) = executeSubscriptionRequest(context, request) { name }
        validateConfigStructure(content, allowPrivate)?.let { error("订阅配置结构有误：$it") }
        val target = ProfileStore.profileFile(context, id) ?: error("无效的配置 ID")
        val staged = SafeFileName.resolveChild(stagingDir, "$id.yaml.staged") ?: error("无效的配置 ID")
        writeTextAtomic(staged, content)
        return ProfileStore.commitSubscriptionUpdate(
            context, id, name, url, target, staged, ProfileStore.profileBackupFile(context, id), userInfo,
        ).also {
            ProfileStore.invalidateProfilesCache()
        }
    }

    /** Updates one subscription from [url], waiting for any update of the same id to finish. */
    suspend fun updateSubscription(context: Context, id: String, name: String, url: String): Result<ProfileItem> =
        try {
            Result.success(withContext(Dispatchers.IO) { updateSubscriptionWithLock(context, id, name, url) })
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * The worker's form: updates [profile] from its URL, staging the download in [baseDir] (the
     * profiles directory), and reports the outcome instead of throwing.
     */
    suspend fun updateSubscription(context: Context, profile: ProfileItem, baseDir: String): SubscriptionResult {
        val url = profile.url ?: return SubscriptionResult.Failure("不是订阅配置", null)
        return try {
            val item = profileLocks.computeIfAbsent(profile.id) { Mutex() }.withLock {
                withContext(Dispatchers.IO) { downloadInto(context, profile.id, profile.name, url, File(baseDir)) }
            }
            SubscriptionResult.Success(item)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SubscriptionResult.Failure(e.message ?: e.javaClass.simpleName, e)
        }
    }

    /**
     * Records the current file of [profileId] as known good: it becomes history ".v1" and older
     * versions shift to ".v2" and ".v3".
     */
    fun archiveKnownGoodVersion(context: Context, profileId: String) {
        val current = ProfileStore.profileFile(context, profileId)?.takeIf { it.isFile } ?: return
        val history = ProfileStore.profileHistoryFiles(context, profileId)
        if (history.size < 3) return
        runCatching {
            for (i in history.lastIndex downTo 1) {
                if (history[i - 1].exists()) ProfileStore.moveReplacingFile(history[i - 1], history[i])
            }
            writeTextAtomic(history[0], current.readText(Charsets.UTF_8))
        }
    }

    /**
     * Puts back the file saved before the last update of [profileId] (".yaml.bak"); false when
     * there is none or it cannot be restored.
     */
    fun rollbackSubscriptionUpdate(context: Context, profileId: String): Boolean {
        val target = ProfileStore.profileFile(context, profileId) ?: return false
        val backup = ProfileStore.profileBackupFile(context, profileId)?.takeIf { it.isFile && it.length() > 0L } ?: return false
        return runCatching {
            ProfileStore.moveReplacingFile(backup, target)
            ProfileStore.touchProfileTimestamp(context, profileId)
            ProfileStore.invalidateProfilesCache()
        }.isSuccess
    }

    /** Imports a YAML (or Base64 subscription body) file the user picked as a new profile. */
    @JvmStatic
    fun importProfileFromUri(context: Context, uri: Uri): Result<ProfileItem> = try {
        val resolver = context.contentResolver
        val raw = resolver.openInputStream(uri)?.use { input ->
            val bytes = input.readNBytes((MAX_PROFILE_BYTES + 1).toInt())
            if (bytes.size > MAX_PROFILE_BYTES) throw IOException("文件过大")
            String(bytes, Charsets.UTF_8)
        } ?: throw IOException("无法读取文件")
        val yaml = ConfigValidation.resolveSubscriptionYaml(raw) ?: error("文件不是有效的 Clash 配置")
        validateConfigStructure(yaml, allowPrivateHosts)?.let { error("配置结构有误：$it") }
        val displayName = runCatching {
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
                if (c.moveToFirst()) c.getString(0) else null
            }
        }.getOrNull() ?: uri.lastPathSegment
        val name = ConfigValidation.sanitizeExtractedName(displayName?.replace(ConfigValidation.YAML_EXT_REGEX, ""))
            ?: "Imported"
        val id = UUID.randomUUID().toString()
        val file = ProfileStore.profileFile(context, id) ?: error("无法创建配置文件")
        writeTextAtomic(file, yaml)
        val item = ProfileItem(id = id, name = name, file = file, lastUpdated = System.currentTimeMillis())
        ProfileStore.saveProfileMetadata(context, item)
        Result.success(item)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
