/*
 * Config scripts (JS or YAML snippets that ConfigScriptEngine applies to a profile at load). The
 * list lives in filesDir/scripts/scripts.json and each script's code in its own file beside it.
 * Every save pins the code's SHA-256 as contentHash; the engine runs a script only while its file
 * still matches that pin. Reads and writes hold ioLock, which the engine also takes around its
 * read-and-hash. Scripts with a URL are fetched through the SSRF-checked client.
 */
package com.github.welbebex.android.data

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

object ScriptManager {
    /** Largest script accepted from a URL or a file. */
    private const val MAX_SCRIPT_BYTES = 2L * 1024 * 1024

    /** Guards scripts.json and the code files. */
    val ioLock = Any()

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val listSerializer = ListSerializer(ScriptItem.serializer())

    private val client: OkHttpClient by lazy {
        NetworkClients.directClient(15, 30, 60, ConfigManager::allowPrivateHosts)
    }

    internal fun scriptsDir(context: Context): File = File(context.filesDir, "scripts").apply { mkdirs() }

    private fun metaFile(context: Context) = File(scriptsDir(context), "scripts.json")

    fun getScripts(context: Context): List<ScriptItem> = synchronized(ioLock) {
        val file = metaFile(context)
        if (!file.isFile) return@synchronized emptyList()
        runCatching { json.decodeFromString(listSerializer, file.readText(Charsets.UTF_8)) }.getOrDefault(emptyList())
    }

    private fun writeScriptsLocked(context: Context, scripts: List<ScriptItem>) =
        ConfigManager.writeTextAtomic(metaFile(context), json.encodeToString(listSerializer, scripts))

    private fun codeFile(context: Context, item: ScriptItem): File? =
        SafeFileName.resolveChild(scriptsDir(context), item.scriptFile.ifBlank { "${item.id}.script" })

    /** The script's code; null when its file is missing or unreadable. */
    fun readScriptContent(context: Context, item: ScriptItem): String? = synchronized(ioLock) {
        codeFile(context, item)?.takeIf { it.isFile }?.let { runCatching { it.readText(Charsets.UTF_8) }.getOrNull() }
    }

    /** The script's code, or "" when it cannot be read. */
    fun readScriptCode(context: Context, item: ScriptItem): String = readScriptContent(context, item) ?: ""

    /** Lowercase hex SHA-256 of the UTF-8 text. */
    fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    /**
     * Creates (null [id]) or replaces a script, writing its code and pinning its hash. Returns
     * the stored item.
     */
    fun saveScript(
        context: Context,
        id: String?,
        name: String,
        url: String,
        pattern: String,
        type: String,
        code: String,
        enabled: Boolean,
    ): ScriptItem = synchronized(ioLock) {
        val scriptId = id?.let { SafeFileName.sanitize(it) ?: throw IOException("无效的脚本 ID") } ?: UUID.randomUUID().toString()
        val item = ScriptItem(
            id = scriptId, name = name, url = url, pattern = pattern, type = type, scriptFile = "$scriptId.script",
            enabled = enabled, updatedAt = System.currentTimeMillis(), contentHash = sha256(code),
        )
        val file = codeFile(context, item) ?: throw IOException("无效的脚本 ID")
        ConfigManager.writeTextAtomic(file, code)
        val scripts = getScripts(context)
        val index = scripts.indexOfFirst { it.id == scriptId }
        writeScriptsLocked(context, if (index >= 0) scripts.toMutableList().also { it[index] = item } else scripts + item)
        item
    }

    private inline fun <T> resultOf(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun saveLocalScript(context: Context, name: String, content: String): Result<ScriptItem> =
        withContext(Dispatchers.IO) { resultOf { saveScript(context, null, name, "", "", "config", content, true) } }

    suspend fun updateScript(context: Context, item: ScriptItem, name: String, content: String): Result<ScriptItem> =
        withContext(Dispatchers.IO) {
            resultOf { saveScript(context, item.id, name, item.url, item.pattern, item.type, content, item.enabled) }
        }

    /** Renames a script and changes its source URL (blank for a local script); the code stays. */
    suspend fun updateScriptMetadata(context: Context, id: String, name: String, url: String): Result<ScriptItem> =
        withContext(Dispatchers.IO) {
            resultOf {
                if (url.isNotBlank()) requireSecureRemoteUrl(url, ConfigManager.allowPrivateHosts, false)
                synchronized(ioLock) {
                    val scripts = getScripts(context)
                    val index = scripts.indexOfFirst { it.id == id }
                    if (index < 0) throw IOException("脚本不存在")
                    val updated = scripts[index].copy(name = name, url = url)
                    writeScriptsLocked(context, scripts.toMutableList().also { it[index] = updated })
                    updated
                }
            }
        }

    suspend fun deleteScript(context: Context, id: String): Result<Unit> = withContext(Dispatchers.IO) {
        resultOf {
            synchronized(ioLock) {
                val scripts = getScripts(context)
                val item = scripts.firstOrNull { it.id == id } ?: return@synchronized
                writeScriptsLocked(context, scripts - item)
                codeFile(context, item)?.delete()
            }
        }
    }

    /** Downloads [url]'s text; the same SSRF and size rules as subscriptions apply. */
    private fun fetchScript(url: String): String {
        requireSecureRemoteUrl(url, ConfigManager.allowPrivateHosts, false)
        val request = Request.Builder().url(url).build()
        return client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP 错误：${response.code}")
            ConfigManager.readBodyCapped(response, MAX_SCRIPT_BYTES, "脚本内容为空")
        }
    }

    suspend fun importScriptFromUrl(context: Context, url: String): Result<ScriptItem> = withContext(Dispatchers.IO) {
        resultOf {
            val code = fetchScript(url.trim())
            val name = url.trim().substringBefore('?').trimEnd('/').substringAfterLast('/').ifBlank { url.trim() }
            saveScript(context, null, name, url.trim(), "", "config", code, true)
        }
    }

    /** Fetches a URL script again; its name and settings stay, its code and pin change. */
    suspend fun updateScriptFromRemote(context: Context, item: ScriptItem): Result<ScriptItem> =
        withContext(Dispatchers.IO) {
            resultOf {
                if (item.url.isBlank()) throw IOException("脚本没有来源地址")
                val code = fetchScript(item.url)
                saveScript(context, item.id, item.name, item.url, item.pattern, item.type, code, item.enabled)
            }
        }

    suspend fun importLocalScript(context: Context, uri: Uri): Result<ScriptItem> = withContext(Dispatchers.IO) {
        resultOf {
            val resolver = context.contentResolver
            val code = resolver.openInputStream(uri)?.use { input ->
                val bytes = input.readNBytes((MAX_SCRIPT_BYTES + 1).toInt())
                if (bytes.size > MAX_SCRIPT_BYTES) throw IOException("文件过大")
                String(bytes, Charsets.UTF_8)
            } ?: throw IOException("无法读取文件")
            val displayName = runCatching {
                resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
                    if (c.moveToFirst()) c.getString(0) else null
                }
            }.getOrNull() ?: uri.lastPathSegment ?: "script"
            saveScript(context, null, displayName.substringBeforeLast('.').ifBlank { displayName }, "", "", "config", code, true)
        }
    }
}
