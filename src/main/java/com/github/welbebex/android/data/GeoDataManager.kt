/*
 * Downloads a geo database into the app's "clash" directory and swaps it in only after it has
 * passed size, format and SHA-256 checks, then asks a loaded core to reload. updateGeoFile
 * serializes every update on one mutex on the IO dispatcher. performUpdateGeoFile orders the HTTP
 * clients, fetches the expected checksum and hands both to downloadFromCandidates. That method
 * streams each URL and client attempt into one shared temp file and vets it with validateDownload
 * and computeFileSha256. atomicReplace then moves the temp file over the target, and
 * reloadGeoIfCoreRunning tries the REST reload before a full config reload.
 */
package com.github.welbebex.android.data

import android.content.Context
import android.util.Log
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.service.WelbebexVpnService
import com.github.welbebex.android.service.VpnState
import java.io.File
import java.io.RandomAccessFile
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object GeoDataManager {
    /**
     * A single lock covers every GeoFile type, so two updates never write the shared temp file or
     * replace a target at the same time.
     */
    private val updateLock = Mutex()

    /**
     * Built on first use and reused by all updates; the 60-second read timeout allows for large
     * bodies.
     */
    private val directClient: OkHttpClient by lazy { NetworkClients.directClient(15, 60, 180, ConfigManager::allowPrivateHosts) }

    private const val GITHUB_RELEASE_BASE = "https://github.com/MetaCubeX/meta-rules-dat/releases/latest/download"

    /** Maximum allowed size for downloaded geo files (50 MB). */
    private const val MAX_DOWNLOAD_SIZE: Long = 50L * 1024 * 1024

    /** Minimum file size for any geo database (100 KB). */
    private const val MIN_GEO_FILE_SIZE: Long = 100L * 1024

    /**
     * A 14-byte sequence that validateDownload requires somewhere in the last 128 KB of
     * geoip.metadb, with at least one byte after it.
     */
    internal val MAXMIND_METADATA_MARKER = byteArrayOf(
        0xAB.toByte(), 0xCD.toByte(), 0xEF.toByte(),
        'M'.code.toByte(), 'a'.code.toByte(), 'x'.code.toByte(),
        'M'.code.toByte(), 'i'.code.toByte(), 'n'.code.toByte(),
        'd'.code.toByte(), '.'.code.toByte(), 'c'.code.toByte(),
        'o'.code.toByte(), 'm'.code.toByte()
    )

    /**
     * Download a geo file from the GitHub release, falling back to the jsDelivr mirror.
     *
     * Protected against concurrent updates via Mutex and run on the IO dispatcher.
     * Downloads to a temp file first, then atomically replaces the target.
     * Returns the new file size on success, or a failure.
     */
    suspend fun updateGeoFile(context: Context, file: GeoFile): Result<Long> {
        return withContext(Dispatchers.IO) {
            updateLock.withLock {
                // Any exception, including failed checksum fetch, download, validation or replace,
                // becomes Result.failure, and the lock is released either way.
                runCatching { performUpdateGeoFile(context, file) }
            }
        }
    }

    private suspend fun performUpdateGeoFile(context: Context, file: GeoFile): Long {
        val fileName = file.fileName
        // The temp file sits in the same directory as the target, so the later move stays on one
        // filesystem, which ATOMIC_MOVE needs.
        val targetFile = File(File(context.filesDir, "clash"), fileName)
        targetFile.parentFile?.mkdirs()
        val tmpFile = File(targetFile.parentFile, "$fileName.update.tmp")

        try {
            // If reading preferences throws, the port becomes 0, which falls outside 1..65535 and
            // drops the local proxy client below.
            val port = runCatching {
                context.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE)
                    .getInt("mixed_port", 7890)
            }.getOrDefault(0)

            // While the VPN is running, prefer the local mixed proxy so the update
            // does not bypass it; otherwise go direct first and fall back to the proxy.
            val vpnActive = runCatching {
                WelbebexVpnService.vpnState.value.status == VpnState.Status.RUNNING
            }.getOrDefault(false)
            // Example: VPN running with port 7890 gives [proxy, direct]; VPN stopped with 7890
            // gives [direct, proxy]; port 0 or 70000 gives [direct] only.
            val clients = when {
                vpnActive && port in 1..65535 -> listOf(UpdateChecker.localProxyClient(port), directClient)
                port in 1..65535 -> listOf(directClient, UpdateChecker.localProxyClient(port))
                else -> listOf(directClient)
            }

            // ── Verify upstream integrity ────────────────────
            // A download base set in the settings (a mirror, or a local server in tests) replaces
            // the GitHub release and its CDN mirror.
            val baseUrl = context.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("geo_base_url", null)?.trimEnd('/') ?: GITHUB_RELEASE_BASE
            val expectedSha256 = fetchExpectedSha256(clients, file, baseUrl)
                ?: error("failed to fetch official SHA-256 checksum for $fileName")

            // ── Download: GitHub release → official CDN ──────────
            val downloaded = downloadFromCandidates(clients, file, tmpFile, expectedSha256, baseUrl)
                ?: error("download or SHA-256 verification failed via GitHub release and CDN mirror")

            // Atomic replace: move tmp → target
            atomicReplace(downloaded, targetFile)

            // Runs only after the target has been replaced, and it swallows its own failures, so a
            // failed reload never turns a finished update into a failure.
            reloadGeoIfCoreRunning(context, file)

            // After a successful move the temp file no longer exists, so the delete in finally
            // only matters when an earlier step threw.
            return targetFile.length()
        } finally {
            // Always clean up temp file
            tmpFile.delete()
        }
    }

    private suspend fun reloadGeoIfCoreRunning(context: Context, file: GeoFile) {
        // With no core loaded there is nothing to reload, so the new file is left on disk as is.
        if (!ClashCore.isCoreLoaded()) return

        // A thrown exception and a non-success result both count as false and lead to the
        // config-reload fallback. WelbebexApi supplies the port and headers, and the POST sends an
        // empty JSON object to the loopback address.
        val apiReloaded = runCatching {
            WelbebexApi.executeWrite(
                label = "reloadGeo",
                client = WelbebexApi.providerUpdateClient,
                buildRequest = {
                    WelbebexApi.requestBuilder("configs", "geo")
                        .post("{}".toRequestBody("application/json".toMediaType()))
                        .build()
                },
            ).isSuccess
        }.getOrDefault(false)

        if (apiReloaded) {
            Log.i("GeoDataManager", "Hot-reloaded geo database via REST API after updating ${file.fileName}")
            return
        }

        // Fall back to a full config reload when the REST reload fails.
        Log.w(
            "GeoDataManager",
            "REST POST /configs/geo failed after updating ${file.fileName}; falling back to config reload",
        )
        // A failure here is only logged; the geo file has already been replaced.
        runCatching { ClashCore.reloadActiveConfig(context) }
            .onFailure { t -> Log.w("GeoDataManager", "Fallback config reload after geo update failed", t) }
    }

    /** Download geo file from the GitHub release, then the CDN mirror, trying each client in turn. */
    private fun downloadFromCandidates(
        clients: List<OkHttpClient>,
        geoFile: GeoFile,
        tmpFile: File,
        expectedSha256: String,
        baseUrl: String,
    ): File? {
        val fileName = geoFile.fileName
        // The release URL is tried before the mirror for every client.
        val candidates = if (baseUrl != GITHUB_RELEASE_BASE) listOf("$baseUrl/$fileName") else listOf(
            "$GITHUB_RELEASE_BASE/$fileName",
            "https://testingcf.jsdelivr.net/gh/MetaCubeX/meta-rules-dat@release/$fileName",
        )

        // URL is the outer loop and client the inner one. With two clients there are up to four
        // attempts: release via the first client, release via the second, then the mirror via
        // each. The first attempt that downloads and verifies wins.
        for (url in candidates) {
            for (client in clients) {
                val file = runCatching {
                    val request = Request.Builder()
                        .url(url)
                        .header("User-Agent", "Nexus-Android-GeoUpdate")
                        .build()
                    client.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) return@use null
                        // An unknown length is -1 and passes this check; the running byte count
                        // below still enforces the cap.
                        val contentLength = response.body.contentLength()
                        if (contentLength > MAX_DOWNLOAD_SIZE) {
                            error("geo download exceeds maximum size ($contentLength > $MAX_DOWNLOAD_SIZE)")
                        }
                        // outputStream truncates the temp file, so each attempt starts from an
                        // empty file.
                        response.body.source().inputStream().use { input ->
                            tmpFile.outputStream().use { output ->
                                val buf = ByteArray(8192)
                                var totalRead = 0L
                                while (true) {
                                    val n = input.read(buf)
                                    if (n < 0) break
                                    totalRead += n
                                    // The count is checked before the chunk is written. A stream
                                    // reaching 50 MB plus one byte throws, and the partial file is
                                    // deleted by getOrElse.
                                    if (totalRead > MAX_DOWNLOAD_SIZE) {
                                        error("downloaded stream exceeds maximum size of $MAX_DOWNLOAD_SIZE bytes")
                                    }
                                    output.write(buf, 0, n)
                                }
                            }
                        }
                        tmpFile
                    }
                }.getOrElse {
                    // Network errors and size-limit errors both end here: the partial file is
                    // removed and the loop moves on.
                    tmpFile.delete()
                    null
                }
                if (file != null) {
                    // Validate structure and SHA-256 before accepting the file
                    val verified = runCatching {
                        // The cheap structural checks run before hashing the whole file. A failure
                        // of either deletes the temp file and tries the next attempt.
                        validateDownload(file, geoFile)
                        val actualHash = computeFileSha256(file)
                        if (!actualHash.equals(expectedSha256, ignoreCase = true)) {
                            error("SHA-256 mismatch for ${geoFile.fileName}")
                        }
                        file
                    }.getOrElse {
                        tmpFile.delete()
                        null
                    }
                    if (verified != null) return verified
                }
            }
        }
        return null
    }

    /** Compute SHA-256 hex digest of a file. */
    private fun computeFileSha256(file: File): String {
        // The file is streamed in 8 KB chunks, so memory use does not grow with file size.
        val digest = MessageDigest.getInstance("SHA-256")
        val buffer = ByteArray(8192)
        file.inputStream().use { input ->
            var bytesRead: Int
            while (input.read(buffer).also { bytesRead = it } >= 0) {
                digest.update(buffer, 0, bytesRead)
            }
        }
        // Each byte is written as two lowercase hex digits, so 32 digest bytes give 64 characters
        // in the same format that fetchExpectedSha256 returns.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * Fetch the expected SHA-256 checksum from the `.sha256sum` asset of the official GitHub release.
     */
    private fun fetchExpectedSha256(clients: List<OkHttpClient>, geoFile: GeoFile, baseUrl: String): String? {
        // Clients are tried in the same order as the downloads; a client that fails or returns a
        // malformed checksum moves on to the next.
        for (client in clients) {
            val url = "$baseUrl/${geoFile.fileName}.sha256sum"
            val checksum = runCatching {
                val req = Request.Builder()
                    .url(url)
                    .header("User-Agent", "Nexus-Android-GeoUpdate")
                    .build()
                client.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) return@use null
                    val body = ConfigManager.readBodyCapped(resp, 4096, "Empty checksum").trim()
                    // Take only the first token before any whitespace.
                    body.substringBefore(' ').substringBefore('\t').trim()
                }
            }.getOrNull()
            // Only exactly 64 hex characters are accepted. The result is lowercased so the later
            // comparison is consistent.
            if (checksum != null && checksum.length == 64 &&
                checksum.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
            ) {
                return checksum.lowercase()
            }
        }
        return null
    }

    internal fun hasValidGeoSiteProtobufHeader(bytes: ByteArray): Boolean {
        // The first byte must be 0x0A, a protobuf tag for field 1 with length-delimited wire type.
        if (bytes.size < 4 || bytes[0].toInt() and 0xFF != 0x0A) return false

        var index = 1
        var groupLength = 0L
        var shift = 0
        var sawLengthTerminator = false
        // Decodes the length varint from indices 1 through 5 at most, seven bits per byte, and
        // stops at the first byte whose high bit is clear.
        while (index < bytes.size && index <= 5) {
            val value = bytes[index].toInt() and 0xFF
            groupLength = groupLength or ((value and 0x7F).toLong() shl shift)
            index++
            if (value and 0x80 == 0) {
                sawLengthTerminator = true
                break
            }
            shift += 7
        }

        // Rejects a varint with no terminator within five bytes, a zero length, and a header with
        // no byte after the length. Example: 0A 85 01 0A gives a length of 0x05 | (0x01 shl 7) =
        // 133, then nested tag 0x0A, so the result is true.
        if (!sawLengthTerminator || groupLength <= 0L || index >= bytes.size) return false
        val nestedTag = bytes[index].toInt() and 0xFF
        // The nested tag must be field 1 or field 2, both length-delimited.
        return nestedTag == 0x0A || nestedTag == 0x12
    }

    internal fun lastIndexOfSubArray(haystack: ByteArray, needle: ByteArray): Int {
        if (needle.isEmpty() || haystack.size < needle.size) return -1
        // Scans start positions from the end backward, so the last occurrence is returned.
        for (start in haystack.size - needle.size downTo 0) {
            var matches = true
            for (i in needle.indices) {
                if (haystack[start + i] != needle[i]) {
                    matches = false
                    break
                }
            }
            if (matches) return start
        }
        return -1
    }

    /** Validate a downloaded file is structurally sound for its expected type. */
    internal fun validateDownload(file: File, geoFile: GeoFile) {
        check(file.isFile) { "staged download is missing" }
        val size = file.length()
        check(size > 0) { "downloaded file is empty" }
        // Accepted sizes run from 100 KB to 50 MB inclusive.
        check(size >= MIN_GEO_FILE_SIZE) {
            "downloaded file is too small ($size bytes) to be a geo database"
        }
        check(size <= MAX_DOWNLOAD_SIZE) {
            "downloaded file exceeds maximum allowed size ($size bytes)"
        }

        val headLimit = 512
        val buffer = ByteArray(headLimit)
        var totalRead = 0
        file.inputStream().use { input ->
            while (totalRead < headLimit) {
                // read may return fewer bytes than asked, so the loop continues until 512 bytes
                // are read or the file ends.
                val read = input.read(buffer, totalRead, headLimit - totalRead)
                if (read <= 0) break
                totalRead += read
            }
        }

        // Check for common error responses (HTML, JSON error)
        val headBytes = buffer.copyOf(totalRead)
        // The sniff is skipped for a valid geosite header, because its leading 0x0A would
        // otherwise be skipped as a newline.
        if (headBytes.isNotEmpty() && !hasValidGeoSiteProtobufHeader(headBytes)) {
            var offset = 0
            while (offset < headBytes.size) {
                val remaining = headBytes.size - offset
                // Skips UTF-8, UTF-16 BE and UTF-16 LE byte order marks, and the loop then skips
                // ASCII whitespace.
                val bomLength = when {
                    remaining >= 3 &&
                        headBytes[offset] == 0xEF.toByte() &&
                        headBytes[offset + 1] == 0xBB.toByte() &&
                        headBytes[offset + 2] == 0xBF.toByte() -> 3
                    remaining >= 2 && headBytes[offset] == 0xFE.toByte() && headBytes[offset + 1] == 0xFF.toByte() -> 2
                    remaining >= 2 && headBytes[offset] == 0xFF.toByte() && headBytes[offset + 1] == 0xFE.toByte() -> 2
                    else -> 0
                }
                if (bomLength > 0) {
                    offset += bomLength
                    continue
                }
                val byte = headBytes[offset].toInt()
                if (byte == 0x20 || byte == 0x09 || byte == 0x0A || byte == 0x0D) {
                    offset++
                } else {
                    break
                }
            }
            // The check fails if the head is all BOM or whitespace, or if the first remaining byte
            // opens HTML or JSON. Example: EF BB BF 0D 0A 3C stops at offset 5 on '<' and is
            // rejected.
            check(offset < headBytes.size && headBytes[offset] != '<'.code.toByte() && headBytes[offset] != '{'.code.toByte() && headBytes[offset] != '['.code.toByte()) {
                "downloaded payload looks like an error page, not a geo database"
            }
        }

        when (geoFile) {
            GeoFile.GeoSiteDat -> {
                // geosite.dat must start with a protobuf header.
                check(hasValidGeoSiteProtobufHeader(headBytes)) {
                    "downloaded geosite.dat does not have a valid protobuf header"
                }
            }
            GeoFile.GeoIpMetadb -> {
                // Confirm the MaxMind DB metadata marker in the tail section.
                val fileLength = if (file.isFile) file.length() else 0L
                check(fileLength > MAXMIND_METADATA_MARKER.size) {
                    "downloaded geoip.metadb is missing the MaxMind DB metadata marker"
                }
                // Files smaller than 128 KB are read whole. For a 10 MB file, reading starts 128
                // KB before the end.
                val tailLen = minOf(fileLength, 128L * 1024)
                val tailStart = fileLength - tailLen
                val tail = ByteArray(tailLen.toInt()).also { buffer ->
                    RandomAccessFile(file, "r").use { raf ->
                        raf.seek(tailStart)
                        raf.readFully(buffer)
                    }
                }
                val markerIndex = lastIndexOfSubArray(tail, MAXMIND_METADATA_MARKER)
                // The marker must be present and followed by at least one more byte in the tail.
                check(markerIndex >= 0 && markerIndex + MAXMIND_METADATA_MARKER.size < tail.size) {
                    "downloaded geoip.metadb is missing the MaxMind DB metadata marker"
                }
            }
        }
    }

    /**
     * Atomically replace [targetFile] with [tmpFile] using NIO atomic move.
     * Falls back to a plain move, then to delete-and-rename.
     */
    internal fun atomicReplace(tmpFile: File, targetFile: File) {
        // Three strategies are tried in order: an atomic replacing move, a plain replacing move,
        // then deleting the old target and renaming. Each later one runs only if the one before it
        // threw.
        val success = runCatching {
            Files.move(
                tmpFile.toPath(),
                targetFile.toPath(),
                StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE,
            )
            true
        }.getOrElse {
            runCatching {
                Files.move(
                    tmpFile.toPath(),
                    targetFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING,
                )
                true
            }.recoverCatching {
                if (targetFile.exists() && !targetFile.delete()) {
                    error("could not remove the old ${targetFile.name} before replacing it")
                }
                // renameTo reports failure as false, which becomes the success value instead of an
                // exception.
                tmpFile.renameTo(targetFile)
            }.getOrDefault(false)
        }
        // One final check covers every path: a false result, a missing target or an empty target
        // all throw.
        check(success && targetFile.isFile && targetFile.length() != 0L) {
            "atomic replace of ${targetFile.name} failed"
        }
    }
}
