package com.github.welbebex.android.data

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Queries GitHub's Releases API (`api.github.com/repos/{owner}/{repo}/releases/latest`)
 * and reports whether a newer version is available, using OkHttp for the
 * request and `kotlinx.serialization.json` for parsing.
 *
 * Picks a download asset from the API response for the device's ABIs;
 * it's the caller's responsibility to actually download + install the APK.
 *
 * The running build's package id is read from [selfPackageInfo] at runtime.
 */
object UpdateChecker {
    private const val owner = "example-owner"
    private const val repo = "Nexus"
    private const val RELEASE_SUMS_SUFFIX = ""
    private const val RELEASE_API_URL = "https://api.github.com/repos/$owner/$repo/releases/latest"

    val checkLock = Mutex()

    /** Shared direct HTTP client, built lazily. */
    private val httpClient: OkHttpClient by lazy {
        NetworkClients.baseClient
    }

    private val proxyClients = ConcurrentHashMap<Int, OkHttpClient>()

    /** Only HTTPS URLs on these hosts are accepted from the release response. */
    private val TRUSTED_RELEASE_HOSTS = setOf(
        "github.com",
        "api.github.com",
        "objects.githubusercontent.com",
        "release-assets.githubusercontent.com",
    )

    private val json = Json {
        ignoreUnknownKeys = true
        isLenient         = true
    }

    sealed class CheckResult {
        data class Success(val info: UpdateInfo) : CheckResult()
        data class Error(val message: String)    : CheckResult()
    }

    data class UpdateInfo(
        val tagName:        String,
        val releaseName:    String,
        val releaseNotes:   String,
        val htmlUrl:        String,
        val apkAsset:       ReleaseAsset?,
        val apkName:        String?,   // name of [apkAsset] when one was found
        val sumsAsset:      ReleaseAsset?,
        val isNewer:        Boolean,
    )

    @Serializable
    data class ReleaseAsset(
        @SerialName("name") val name: String = "",
        @SerialName("browser_download_url") val browserDownloadUrl: String = "",
    )

    // Latest update found by a check; null when none is known.
    private val _availableUpdate = MutableStateFlow<UpdateInfo?>(null)
    val availableUpdate: StateFlow<UpdateInfo?> = _availableUpdate.asStateFlow()

    fun installedVersion(ctx: Context): String = runCatching {
        selfPackageInfo(ctx).versionName
    }.getOrNull() ?: "unknown"

    /**
     * Resolve the running APK's [PackageInfo], reading the package id
     * from [Context.getPackageName].
     */
    fun selfPackageInfo(ctx: Context): PackageInfo {
        val packageName = ctx.packageName
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.packageManager
                .getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION")
            ctx.packageManager.getPackageInfo(packageName, 0)
        }
    }

    /**
     * Hit the GitHub Releases API. Tries the local proxy client first when
     * it is enabled, then the direct client.
     */
    fun check(
        ctx: Context,
        proxyPort: Int = 0,
        proxyEnabled: Boolean = false,
    ): CheckResult {
        val current = installedVersion(ctx)
        // A release API set in the settings (a mirror, or a local server in tests) replaces GitHub's.
        val configuredUrl = ctx.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE)
            .getString("update_release_url", null)
        val releaseUrl = configuredUrl ?: RELEASE_API_URL
        for (client in candidateClients(proxyPort, proxyEnabled)) {
            val bodyJson = tryFetchReleaseJson(client, current, releaseUrl) ?: continue
            return runCatching {
                CheckResult.Success(parseUpdateInfo(bodyJson, current, Build.SUPPORTED_ABIS.toList(), configuredUrl))
            }.getOrElse { e ->
                CheckResult.Error("Parse error: ${e.message}")
            }
        }
        return CheckResult.Error("Unable to reach GitHub — check your network connection")
    }

    fun candidateClients(proxyPort: Int, proxyEnabled: Boolean): List<OkHttpClient> {
        val out = mutableListOf<OkHttpClient>()
        if (proxyEnabled && proxyPort in 1..65535) {
            out += localProxyClient(proxyPort)
        }
        out += httpClient
        return out
    }

    fun localProxyClient(port: Int): OkHttpClient {
        require(port in 1..65535) { "Invalid local proxy port: $port" }
        return proxyClients[port] ?: synchronized(proxyClients) {
            proxyClients[port] ?: NetworkClients.localProxyClient(
                port = port,
                readTimeoutSec = 60L,
                callTimeoutSec = 180L,
                allowPrivate = { false },
            ).also {
                // Keep only the current local-proxy port so the cache
                // does not grow with every port the user has used.
                proxyClients.keys.filter { it != port }.forEach(proxyClients::remove)
                proxyClients[port] = it
            }
        }
    }

    /** True only for HTTPS URLs whose host is in [TRUSTED_RELEASE_HOSTS]. */
    internal fun isTrustedReleaseUrl(url: String): Boolean {
        val parsed = url.trim().toHttpUrlOrNull()
        if (parsed != null && parsed.scheme == "https") {
            return parsed.host.lowercase(Locale.ROOT) in TRUSTED_RELEASE_HOSTS
        }
        return false
    }

    /**
     * True for [isTrustedReleaseUrl], and for the origin of a release API set in the settings
     * ([configuredUrl]: a mirror, or a local server in tests), whose assets live beside it.
     */
    internal fun isTrustedAssetUrl(url: String, configuredUrl: String?): Boolean {
        if (isTrustedReleaseUrl(url)) return true
        val configured = configuredUrl?.toHttpUrlOrNull() ?: return false
        val target = url.toHttpUrlOrNull() ?: return false
        return target.scheme == configured.scheme && target.host == configured.host && target.port == configured.port
    }

    /**
     * Single-shot fetch of the latest release JSON. Returns null on a
     * non-successful response or any failure.
     */
    fun tryFetchReleaseJson(
        client: OkHttpClient,
        appVersion: String,
        url: String = RELEASE_API_URL,
    ): String? {
        val request = Request.Builder()
            .url(url)
            .header("Accept", "application/vnd.github.v3+json")
            .header("User-Agent", "Nexus-Android/$appVersion")
            .build()
        return runCatching {
            client.newCall(request).execute().use { resp ->
                if (resp.isSuccessful) {
                    ConfigManager.readBodyCapped(
                        resp,
                        2_097_152L,
                        "Empty release response",
                    )
                } else {
                    null
                }
            }
        }.getOrNull()
    }

    /**
     * Parse the GitHub Releases JSON body and assemble an [UpdateInfo].
     *
     * Asset selection order:
     *   `Nexus-{ABI}-release.apk` for the first device ABI that has one
     *   → first asset ending in `.apk` → null.
     *
     * SUMS asset is the first asset whose name starts with
     * [RELEASE_SUMS_SUFFIX]; null when there is none.
     */
    internal fun parseUpdateInfo(
        bodyJson: String,
        currentVersion: String,
        deviceAbis: List<String>,
        configuredUrl: String? = null,
    ): UpdateInfo {
        val release = json.parseToJsonElement(bodyJson).jsonObject
        val tagName    = release["tag_name"]?.jsonPrimitive?.content ?: ""
        val name       = release["name"]?.jsonPrimitive?.content ?: tagName
        val body       = (release["body"]?.jsonPrimitive?.content ?: "").take(2000)
        // Only surface GitHub release URLs the browser can safely receive directly.
        // A malformed or hostile API response should not inject arbitrary schemes
        // or hosts into the "View on GitHub" action.
        val htmlUrl    = (release["html_url"]?.jsonPrimitive?.content ?: "")
            .takeIf(::isTrustedReleaseUrl)
            .orEmpty()

        // Pull assets defensively — a malformed asset list shouldn't crash
        // the whole parse.
        val assets = release["assets"]?.let { e ->
            runCatching {
                json.decodeFromJsonElement(
                    ListSerializer(ReleaseAsset.serializer()),
                    e,
                )
            }.getOrNull()
                ?.filter { isTrustedAssetUrl(it.browserDownloadUrl, configuredUrl) }
        } ?: emptyList()

        val pairs  = assets.map { it.name to it.browserDownloadUrl }

        // Asset selection:
        //   1. `Nexus-{ABI}-release.apk` for the first device ABI that matches
        //   2. any `.apk` asset
        //   3. null (caller falls back to opening the releases page)
        val apkAsset = run {
            val apks = pairs.filter { it.first.endsWith(".apk", ignoreCase = true) }
            deviceAbis.firstNotNullOfOrNull { abi ->
                apks.firstOrNull { it.first == "Nexus-$abi-release.apk" }
            } ?: apks.firstOrNull()
        }?.let { ReleaseAsset(it.first, it.second) }

        val sumsAsset = pairs
            .firstOrNull { it.first.startsWith(RELEASE_SUMS_SUFFIX, ignoreCase = true) }
            ?.let { ReleaseAsset(it.first, it.second) }

        val apkName = apkAsset?.name
        val latestV  = tagName.trimStart('v', 'V')
        val isNewer  = compareVersions(latestV, currentVersion)

        return UpdateInfo(
            tagName      = tagName,
            releaseName  = name,
            releaseNotes = body,
            htmlUrl      = htmlUrl,
            apkAsset     = apkAsset,
            apkName      = apkName,
            sumsAsset    = sumsAsset,
            isNewer      = isNewer,
        )
    }

    /**
     * True when [latest] is newer than [current], honoring semver pre-release
     * ordering (SemVer item 11): a pre-release suffix sorts BELOW the same
     * release without one (`1.2.0-beta.9 < 1.2.0`). Pre-release identifiers
     * are compared field by field: numbers numerically, numbers below text,
     * text case-insensitively; with all shared fields equal, more fields wins.
     * Returns false when either base version can't be parsed.
     */
    private fun compareVersions(
        latest: String,
        current: String,
    ): Boolean {
        val (latBase, latPre) = splitPreRelease(latest)
        val (curBase, curPre) = splitPreRelease(current)
        val latNums = parseBaseNumbers(latBase)
        val curNums = parseBaseNumbers(curBase)
        if (latNums.isEmpty() || curNums.isEmpty()) return false

        val maxLen = maxOf(latNums.size, curNums.size)
        for (i in 0 until maxLen) {
            val l = latNums.getOrElse(i) { 0 }
            val c = curNums.getOrElse(i) { 0 }
            if (l != c) return l > c
        }

        // Base numbers are equal. SemVer item 11.4: absence of pre-release
        // means HIGHER. So compare the pre-release suffixes.
        if (latPre.isEmpty() && curPre.isEmpty()) return false   // same
        if (latPre.isEmpty()) return true                    // 1.2.0 > 1.2.0-rc.N
        if (curPre.isEmpty()) return false                   // 1.2.0-rc.N < 1.2.0

        // Both have pre-releases — parse dotted identifiers and compare.
        val latItems = tokenizePreRelease(latPre)
        val curItems = tokenizePreRelease(curPre)
        val itemLen = minOf(latItems.size, curItems.size)
        for (i in 0 until itemLen) {
            val l = latItems[i]
            val c = curItems[i]
            val lNum = l.toLongOrNull()
            val cNum = c.toLongOrNull()
            val cmp = when {
                lNum != null && cNum != null -> lNum.compareTo(cNum)
                lNum != null                 -> -1                 // int < string
                cNum != null                 -> 1
                else                         -> l.compareTo(c, ignoreCase = true)
            }
            if (cmp != 0) return cmp > 0
        }
        // All matching fields equal → longer set wins.
        return latItems.size > curItems.size
    }

    /** Parse dotted integer base numbers. Empty list on any non-numeric or negative
     *  field so the caller can return false rather than wrongly claim "newer". */
    fun parseBaseNumbers(s: String): List<Int> {
        val trimmed = s.trim().trimStart('v', 'V')
        if (trimmed.isEmpty()) return emptyList()
        return trimmed.split('.').map { it.toIntOrNull()?.takeIf { n -> n >= 0 } ?: return emptyList() }
    }

    /** Split `1.2.0-rc.10+build.42` into (`1.2.0`, `rc.10`). The `+build` is stripped. */
    fun splitPreRelease(s: String): Pair<String, String> {
        val cleaned  = s.trim().trimStart('v', 'V').substringBefore('+')
        val dashIdx  = cleaned.indexOf('-')
        return if (dashIdx < 0) cleaned to ""
        else cleaned.substring(0, dashIdx) to cleaned.substring(dashIdx + 1)
    }

    /** Split `rc.10` into `["rc", "10"]` for item-by-item comparison. */
    fun tokenizePreRelease(s: String): List<String> {
        if (s.isEmpty()) return emptyList()
        // Accept dotted groups. Each group is further split at every
        // transition between digits and non-digits so `rc10` also
        // parses as `rc`, `10`.
        return s.split('.').flatMap { group ->
            if (group.isEmpty()) return@flatMap emptyList()
            val out = mutableListOf<String>()
            val sb  = StringBuilder()
            var prevDigit = group[0].isDigit()
            group.forEachIndexed { _, ch ->
                val curDigit = ch.isDigit()
                if (prevDigit != curDigit && sb.isNotEmpty()) {
                    out += sb.toString(); sb.setLength(0)
                }
                sb.append(ch)
                prevDigit = curDigit
            }
            if (sb.isNotEmpty()) out += sb.toString()
            out
        }
    }

    /**
     * Auto-update check. Gated by `auto_check_update` (default true) and
     * runs at most once per 24 h based on `last_update_check_time` in
     * [context]'s shared preferences.
     */
    suspend fun checkIfDue(context: Context) {
        val prefs = context.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE)
        val autoCheck = prefs.getBoolean("auto_check_update", true)
        if (!autoCheck) return
        val lastCheck = prefs.getLong("last_update_check_time", 0L)
        // 24 h.
        if (System.currentTimeMillis() - lastCheck < 86_400_000L) return
        withContext(Dispatchers.IO) {
            // Auto-check uses the direct HTTP client. A found update is published and the time
            // recorded, so the next check waits a day; a failed check is retried next start.
            val result = checkLock.withLock { check(context) }
            if (result is CheckResult.Success) {
                _availableUpdate.value = result.info.takeIf { it.isNewer }
                prefs.edit().putLong("last_update_check_time", System.currentTimeMillis()).apply()
            }
        }
    }
}
