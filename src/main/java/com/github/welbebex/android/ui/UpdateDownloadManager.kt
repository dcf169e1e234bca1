/*
 * Downloads the update APK the About screen offers, checks it and hands it to the system
 * installer. A download runs in the manager's own scope, so it goes on after the screen is left;
 * its state is one UpdateDownloadUiState flow the screen collects. Every hop of the download,
 * redirects included, must point at a trusted release host (UpdateRedirectInterceptor), the
 * progress goes through ClashCoreFunction2 kind 1, and the finished file must match the release's
 * checksum list when that names it, and pass verifyDownloadedUpdate (package, version and signer).
 * Installing asks for the "install unknown apps" permission first when the app lacks it
 * (ClashCoreFunction1 kinds 6 and 7 hold the same steps as lambdas).
 */
package com.github.welbebex.android.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.core.content.FileProvider
import com.github.welbebex.android.core.ClashCoreFunction2
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.NetworkClients
import com.github.welbebex.android.data.SafeFileName
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.UpdateChecker
import com.github.welbebex.android.data.UpdateDownloadResult
import com.github.welbebex.android.data.`UpdateDownloadResult$Failure`
import com.github.welbebex.android.data.`UpdateDownloadResult$Success`
import com.github.welbebex.android.data.UpdateVerifier
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoToast
import com.github.welbebex.android.ui.screens.verifyDownloadedUpdate
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

object UpdateDownloadManager {
    private const val APK_MIME = "application/vnd.android.package-archive"

    internal val _state = MutableStateFlow<UpdateDownloadUiState>(UpdateDownloadUiState.Idle)
    val state: StateFlow<UpdateDownloadUiState> = _state.asStateFlow()

    /** Each download takes the next token; progress and results of an older one are dropped. */
    internal val activeToken = AtomicLong()

    /** The download started last; a new one waits for it to stop before touching its files. */
    private var downloadJob: Job? = null

    /** Not tied to a screen, so a download outlives the About screen. */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** An APK that waits for the "install unknown apps" permission to be granted. */
    @Volatile
    var pendingUnknownSourcesApk: File? = null

    /** Downloads [apk] (checked against [sums] when the release lists checksums) into cacheDir/updates. */
    fun startDownload(context: Context, apk: UpdateChecker.ReleaseAsset, sums: UpdateChecker.ReleaseAsset?, lang: String) {
        val appContext = context.applicationContext
        val token = activeToken.incrementAndGet()
        _state.value = UpdateDownloadUiState.Downloading(apk.name, null)
        val previous = downloadJob
        previous?.cancel()
        downloadJob = scope.launch {
            previous?.join()
            val result = download(appContext, apk, sums, token, lang)
            if (activeToken.get() != token) return@launch
            _state.value = if (result is `UpdateDownloadResult$Success`) {
                UpdateDownloadUiState.ReadyToInstall(apk.name, result.file, result.verified, promptInstall = true)
            } else {
                UpdateDownloadUiState.Failed(apk.name, (result as `UpdateDownloadResult$Failure`).reason).also {
                    CupertinoToast.show(it.reason, isError = true)
                }
            }
        }
    }

    /**
     * Hands a ready APK to the installer once: the state keeps the file but no longer prompts, so
     * coming back to the About screen does not open the installer again. Without the permission to
     * install unknown apps, its settings page opens through [launcher] first and
     * [onInstallPermissionResult] continues.
     */
    fun install(
        context: Context,
        ready: UpdateDownloadUiState.ReadyToInstall,
        lang: String,
        launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    ) {
        if (!ready.promptInstall || !ready.file.isFile) return
        _state.compareAndSet(ready, ready.copy(promptInstall = false))
        if (context.packageManager.canRequestPackageInstalls()) {
            installApk(context, ready.file, APK_MIME, launcher)
            return
        }
        // Stored before launching, so the result callback finds it.
        pendingUnknownSourcesApk = ready.file
        try {
            launcher.launch(Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:${context.packageName}")))
        } catch (e: Throwable) {
            CupertinoToast.show(AppStrings.get("update_failed", lang).replace("{msg}", e.message.orEmpty()), isError = true)
        }
    }

    /**
     * Back from the permission page: the pending APK is installed if it still exists and the
     * permission is granted now; otherwise it stays pending.
     */
    fun onInstallPermissionResult(context: Context, lang: String) {
        val apk = pendingUnknownSourcesApk ?: return
        if (!apk.isFile || !context.packageManager.canRequestPackageInstalls()) return
        pendingUnknownSourcesApk = null
        installApk(context, apk, APK_MIME, null)
    }

    /** Opens the system installer on [apk], shared through the app's FileProvider. */
    fun installApk(
        context: Context,
        apk: File,
        mime: String,
        launcher: ManagedActivityResultLauncher<Intent, ActivityResult>?,
    ) {
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", apk)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, mime)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (launcher != null) {
            launcher.launch(intent)
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * True for the trusted release hosts, and for the origin of a release API set in the settings
     * (a mirror, or a local server in tests), whose assets live beside it.
     */
    private fun isTrustedDownloadUrl(context: Context, url: String): Boolean =
        UpdateChecker.isTrustedAssetUrl(
            url,
            context.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE).getString("update_release_url", null),
        )

    private fun downloadClient(context: Context): OkHttpClient =
        NetworkClients.baseClient.newBuilder()
            .followRedirects(false)
            .followSslRedirects(false)
            .readTimeout(60, TimeUnit.SECONDS)
            .callTimeout(10, TimeUnit.MINUTES)
            .addInterceptor(UpdateRedirectInterceptor { isTrustedDownloadUrl(context, it) })
            .build()

    private fun download(
        context: Context,
        apk: UpdateChecker.ReleaseAsset,
        sums: UpdateChecker.ReleaseAsset?,
        token: Long,
        lang: String,
    ): UpdateDownloadResult {
        val failed = { reason: String -> `UpdateDownloadResult$Failure`(AppStrings.get("update_failed", lang).replace("{msg}", reason)) }
        val name = SafeFileName.sanitize(apk.name) ?: return failed(apk.name)
        val dir = File(context.cacheDir, "updates").apply { mkdirs() }
        val target = File(dir, name)
        val partial = File(dir, "$name.part")
        return try {
            val client = downloadClient(context)
            client.newCall(Request.Builder().url(apk.browserDownloadUrl).build()).execute().use { response ->
                if (!response.isSuccessful) return failed("HTTP ${response.code}")
                val total = response.body.contentLength()
                val progress = ClashCoreFunction2(Ref.IntRef().apply { element = -1 }, token, apk)
                partial.outputStream().use { out ->
                    response.body.byteStream().use { input ->
                        val buffer = ByteArray(64 * 1024)
                        var done = 0L
                        while (true) {
                            if (activeToken.get() != token) throw CancellationException()
                            val read = input.read(buffer)
                            if (read < 0) break
                            out.write(buffer, 0, read)
                            done += read
                            progress(done, total)
                        }
                    }
                }
            }
            target.delete()
            if (!partial.renameTo(target)) return failed("rename")
            // A checksum list that names this file must give its digest; the download counts as
            // verified only then. Package, version and signer are checked either way.
            val verified = sums?.let { checksumMatches(client, it, target) }
            if (verified == false) {
                target.delete()
                return `UpdateDownloadResult$Failure`(AppStrings.get("settings_update_verify_failed", lang))
            }
            verifyDownloadedUpdate(context, target, lang)?.let { return `UpdateDownloadResult$Failure`(it) }
            `UpdateDownloadResult$Success`(target, verified == true)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            partial.delete()
            failed(e.message ?: e.javaClass.simpleName)
        }
    }

    /**
     * Looks up [file]'s name in the `<sha256>  <name>` lines of [sums]: true when the digest
     * matches, false when it differs, null when the list cannot be read or does not name the file.
     */
    private fun checksumMatches(client: OkHttpClient, sums: UpdateChecker.ReleaseAsset, file: File): Boolean? {
        val text = runCatching {
            client.newCall(Request.Builder().url(sums.browserDownloadUrl).build()).execute().use { response ->
                if (response.isSuccessful) ConfigManager.readBodyCapped(response, 1_048_576L, "Empty checksum list") else null
            }
        }.getOrNull() ?: return null
        val expected = text.lineSequence()
            .map { it.trim().split(Regex("\\s+")) }
            .firstOrNull { it.size >= 2 && it.last().removePrefix("*") == file.name }
            ?.first()
            ?.takeIf(UpdateVerifier::isHex64)
            ?: return null
        return expected.equals(UpdateVerifier.sha256HexOfFile(file), ignoreCase = true)
    }
}

/**
 * Reuse needs a ReadyToInstall state whose file still exists as a regular file. A null assetName
 * accepts any asset. Example: a ready "x.apk" matches null or "x.apk" but not "y.apk".
 */
fun canReuseReadyDownload(state: UpdateDownloadUiState, assetName: String?): Boolean =
    state is UpdateDownloadUiState.ReadyToInstall &&
        state.file.isFile &&
        (assetName == null || state.assetName == assetName)
