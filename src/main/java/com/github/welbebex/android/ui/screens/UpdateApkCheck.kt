/*
 * Checks a downloaded update APK before it is offered for installation: it must be readable, be
 * this app's package, not be older than the installed build, and be signed by the same signers
 * (or a signing lineage that includes them). Every rejection deletes the file. This is the update
 * check of RulesScreenLambda (id 7), callable by the update download flow.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.github.welbebex.android.data.UpdateChecker
import com.github.welbebex.android.data.UpdateVerifier
import com.github.welbebex.android.i18n.AppStrings
import java.io.File

/** Verifies a downloaded update; returns an error message in [lang], or null if the APK is acceptable. */
fun verifyDownloadedUpdate(context: Context, file: File, lang: String): String? {
    val packageManager = context.packageManager
    // One check on the platform level picks both the flags for reading the archive and
    // which comparison runs later, so the two always agree.
    val useSigningInfo = Build.VERSION.SDK_INT >= 28
    // GET_SIGNING_CERTIFICATES on API 28+, GET_SIGNATURES before
    val flags = if (useSigningInfo) 134217728 else 64
    // Any exception while reading the archive yields null, which is reported as a
    // failed verification.
    val archiveInfo = runCatching {
        val path = file.absolutePath
        // From API 33 the PackageInfoFlags overload is used; older levels pass the int
        // flags directly.
        if (Build.VERSION.SDK_INT >= 33) {
            packageManager.getPackageArchiveInfo(path, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            packageManager.getPackageArchiveInfo(path, flags)
        }
    }.getOrNull()
    // Every rejection path deletes the downloaded file first. The delete is wrapped in
    // runCatching so a failed delete cannot replace the message returned.
    return if (archiveInfo == null) {
        runCatching { file.delete() }
        AppStrings.get("settings_update_verify_failed", lang)
    } else if (archiveInfo.packageName != context.packageName) {
        runCatching { file.delete() }
        AppStrings.get("settings_update_signature_mismatch", lang)
    } else {
        // If the installed version cannot be read, it becomes -1, and the downgrade
        // check below is skipped.
        val installedVersion = runCatching {
            val selfInfo = UpdateChecker.selfPackageInfo(context)
            if (Build.VERSION.SDK_INT >= 28) selfInfo.longVersionCode else selfInfo.versionCode.toLong()
        }.getOrDefault(-1L)
        val apkVersion = if (Build.VERSION.SDK_INT >= 28) {
            archiveInfo.longVersionCode
        } else {
            archiveInfo.versionCode.toLong()
        }
        // Only a downgrade is rejected; an equal version goes on to the signature
        // check. For example, with 120 installed, an APK at 119 is refused and one at
        // 120 continues.
        if (installedVersion >= 0L && apkVersion < installedVersion) {
            runCatching { file.delete() }
            AppStrings.get("settings_update_older_version", lang)
        } else {
            // Any exception during the comparison counts as false, which leads to the
            // signature-mismatch message.
            val signaturesOk = runCatching {
                if (useSigningInfo) {
                    val selfInfo = if (Build.VERSION.SDK_INT >= 33) {
                        packageManager.getPackageInfo(
                            context.packageName,
                            PackageManager.PackageInfoFlags.of(134217728L)
                        )
                    } else {
                        packageManager.getPackageInfo(context.packageName, 134217728)
                    }
                    // Each side's signers are turned into byte arrays; a null
                    // signingInfo gives empty lists.
                    val currentSigning = selfInfo.signingInfo
                    val apkSigning = archiveInfo.signingInfo
                    val currentSigners =
                        currentSigning?.apkContentsSigners?.map { it.toByteArray() } ?: emptyList()
                    val apkSigners =
                        apkSigning?.apkContentsSigners?.map { it.toByteArray() } ?: emptyList()
                    val apkHistory =
                        apkSigning?.signingCertificateHistory?.map { it.toByteArray() } ?: emptyList()
                    // The comparison also receives the APK's signing history and
                    // whether each side reports multiple signers.
                    UpdateVerifier.signingLineageMatches(
                        currentSigners,
                        apkSigners,
                        apkHistory,
                        currentSigning != null && currentSigning.hasMultipleSigners(),
                        apkSigning != null && apkSigning.hasMultipleSigners()
                    )
                } else {
                    // Before API 28 the legacy signatures of the app and the APK are
                    // compared as byte arrays.
                    val selfInfo = if (Build.VERSION.SDK_INT >= 33) {
                        packageManager.getPackageInfo(
                            context.packageName,
                            PackageManager.PackageInfoFlags.of(64L)
                        )
                    } else {
                        packageManager.getPackageInfo(context.packageName, 64)
                    }
                    val currentSignatures =
                        selfInfo.signatures?.map { it.toByteArray() } ?: emptyList()
                    val apkSignatures =
                        archiveInfo.signatures?.map { it.toByteArray() } ?: emptyList()
                    UpdateVerifier.signaturesMatch(currentSignatures, apkSignatures)
                }
            }.getOrDefault(false)
            if (!signaturesOk) {
                runCatching { file.delete() }
                AppStrings.get("settings_update_signature_mismatch", lang)
            } else {
                // A null result means the APK passed every check, and the file is
                // kept.
                null
            }
        }
    }
}
