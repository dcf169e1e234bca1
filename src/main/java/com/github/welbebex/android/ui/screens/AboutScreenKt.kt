/*
 * Builds the About settings screen in Compose: the update check and its auto-check switch, the
 * core log level, a core reset, and backup export and import. AboutScreen owns the state. It reads
 * saved preferences once, collects the update checker and download manager flows, and registers
 * activity-result launchers. It then packs that state into value holders and callback bundles for
 * AboutScreenLayout (the list) and AboutScreenOverlays (sheets and dialogs). Callbacks flip flags
 * on the shared local state, so the matching overlay appears or vanishes on the next
 * recomposition, while core resets run in a process-wide scope that outlives the screen.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.github.kr328.clash.core.bridge.Bridge
import com.github.welbebex.android.core.Clash
import com.github.welbebex.android.core.ClashCoreEnsureCoreLoaded2
import com.github.welbebex.android.core.GEO_ASSETS_EXPECTED_ENTRY_COUNT
import com.github.welbebex.android.data.GeoFile
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.UpdateChecker
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.service.WelbebexVpnService
import com.github.welbebex.android.ui.UpdateDownloadManager
import com.github.welbebex.android.ui.UpdateDownloadUiState
import com.github.welbebex.android.ui.canReuseReadyDownload
import com.github.welbebex.android.ui.components.CupertinoAlertDialog
import com.github.welbebex.android.ui.components.CupertinoCell
import com.github.welbebex.android.ui.components.CupertinoDivider
import com.github.welbebex.android.ui.components.CupertinoGroupedSection
import com.github.welbebex.android.ui.components.CupertinoNavBar
import com.github.welbebex.android.ui.components.CupertinoSingleSelectOption
import com.github.welbebex.android.ui.components.CupertinoSingleSelectSheet
import com.github.welbebex.android.ui.components.CupertinoSwitchCell
import com.github.welbebex.android.ui.components.bounceOverscroll
import com.github.welbebex.android.ui.theme.IosGreen
import com.github.welbebex.android.ui.theme.LoonBg
import com.github.welbebex.android.ui.theme.LoonDangerText
import com.github.welbebex.android.ui.theme.LoonResponsiveContent
import com.github.welbebex.android.ui.theme.LoonSuccessText
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.body
import com.github.welbebex.android.ui.theme.calloutLarge
import com.github.welbebex.android.ui.theme.subtitle
import com.github.welbebex.android.ui.theme.value
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Scope tied to no composable, so a reset confirmed in the dialog keeps running after the screen
 * leaves composition. The SupervisorJob stops one failed reset from cancelling the scope for later
 * ones, and Main.immediate means the coroutine resumes on the main thread, where onCoreReset is
 * invoked.
 */
private val coreResetScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

/**
 * Shared by every AboutScreen instance. It is true from the moment a reset is accepted until that
 * reset's coroutine ends, whether it completed, threw or was cancelled.
 */
private val coreResetInProgress = AtomicBoolean(false)

@Composable
fun AboutScreen(
    onCreateBackup: (Uri) -> Unit,
    onImport: (Uri) -> Unit,
    onBack: () -> Unit,
    onCoreReset: (() -> Unit)?,
) {
    val context = LocalContext.current

    // Language value passed to every AppStrings.get lookup on this screen and to the download
    // manager calls, so all text follows the current app language.
    val s = LocalAppLanguage.current

    val scope = rememberCoroutineScope()

    // ── Local UI state ────────────────────────────────────────────────────────
    val settings = remember { SettingsManager(context) }
    // Remembered once, so the preference values read here are only starting values. Later changes
    // go through the callbacks below, which update both this object and the stored preferences.
    // The elvis turns a null string result into "info", so currentLogLevel is never null.
    val localState = remember {
        AboutScreenLocalState(
            settings.prefs.getString("core_log_level", "info") ?: "info",
            settings.prefs.getBoolean("auto_check_update", true),
        )
    }
    // Collected with the lifecycle, so these flows stop being observed while the screen is below
    // the started state and resume with the latest value.
    val availableUpdate by UpdateChecker.availableUpdate.collectAsStateWithLifecycle()
    val updateState by UpdateDownloadManager.state.collectAsStateWithLifecycle()
    // Used both for the list cell and the update dialog. While true, confirming the dialog does
    // not start a second download.
    val isDownloadingUpdate = updateState is UpdateDownloadUiState.Downloading
    // Holds the last ready-to-install result reported by AboutUpdateDownloadEffect. It stays set
    // after the manager's state moves on, which is why hasReadyDownload below also asks
    // canReuseReadyDownload whether it still matches the current state and discovered APK.
    var readyDownload by remember { mutableStateOf<UpdateDownloadUiState.ReadyToInstall?>(null) }
    // Read once per composition instance, because the installed version does not change while the
    // screen is shown.
    val installedVersion = remember { UpdateChecker.installedVersion(context) }

    // ── Activity result launchers ─────────────────────────────────────────────
    val installLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { UpdateDownloadManager.onInstallPermissionResult(context, s) }

    // Installation is started from this effect rather than from a click, so a download that
    // completes while the screen is open goes straight to the installer.
    AboutUpdateDownloadEffect(
        context = context,
        s = s,
        updateState = updateState,
        installLauncher = installLauncher,
        onReadyToInstall = { readyDownload = it },
    )

    // A cancelled picker yields a null uri, so onCreateBackup only runs with a real destination.
    // The launch below suggests welbebex-backup.json as the file name.
    val createDocLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("application/json")
    ) { uri -> uri?.let(onCreateBackup) }

    // The picked file is not imported at once. Storing it in pendingImportUri opens the
    // confirmation dialog, and only onConfirmImport passes it on to onImport. A cancelled picker
    // leaves any earlier pending uri untouched.
    val importDocLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri -> if (uri != null) localState.pendingImportUri = uri }

    // Rebuilt on every recomposition so that checkForUpdate always sees the latest available
    // update, ready download and download state instead of values captured earlier.
    val updateCheckContext = AboutUpdateCheckContext(
        context = context,
        s = s,
        scope = scope,
        availableUpdate = availableUpdate,
        readyDownload = readyDownload,
        downloadState = updateState,
        installLauncher = installLauncher,
    )

    // ── Screen layout ─────────────────────────────────────────────────────────
    val updateUi = AboutUpdateUiState(
        installedVersion = installedVersion,
        discoveredUpdate = availableUpdate,
        isCheckingUpdate = localState.isCheckingUpdate,
        isDownloadingUpdate = isDownloadingUpdate,
        updateDownloadProgress = (updateState as? UpdateDownloadUiState.Downloading)?.progress,
        canInstallReady =
            readyDownload != null &&
                canReuseReadyDownload(updateState, availableUpdate?.apkName),
        autoCheckUpdate = localState.autoCheckUpdate,
        currentLogLevel = localState.currentLogLevel,
    )
    // Each toggle of auto-check updates the in-memory flag first, so the switch redraws at once,
    // then writes the preference asynchronously with apply().
    val updateActions = AboutUpdateActions(
        onCheckUpdate = { checkForUpdate(localState, updateCheckContext) },
        onAutoCheckUpdateToggle = { enabled ->
            localState.autoCheckUpdate = enabled
            settings.prefs.edit().putBoolean("auto_check_update", enabled).apply()
            // Switching it on runs the check at once when one is due.
            if (enabled) scope.launch(block = ClashCoreEnsureCoreLoaded2(context, null, 4))
        },
        onExportBackup = { createDocLauncher.launch("welbebex-backup.json") },
        onImportBackup = { importDocLauncher.launch("*/*") },
        onShowLogLevelSheet = { localState.showLogLevelSheet = true },
        onShowResetDialog = { localState.showResetDialog = true },
    )

    // The list reads only updateUi and calls only updateActions. All state changes therefore flow
    // back through the callbacks above.
    AboutScreenLayout(
        s = s,
        updateUi = updateUi,
        updateActions = updateActions,
        onBack = onBack,
    )

    // ── Overlay dialogs ───────────────────────────────────────────────────────
    val overlayState = AboutOverlayState(
        showLogLevelSheet = localState.showLogLevelSheet,
        currentLogLevel = localState.currentLogLevel,
        showResetDialog = localState.showResetDialog,
        updateResult = if (localState.showUpdateDialog) localState.updateResult else null,
        installedVersion = installedVersion,
        isDownloadingUpdate = isDownloadingUpdate,
        pendingImportUri = localState.pendingImportUri,
    )

    // Choosing a level closes the sheet and persists the option key, which is always one of the
    // lowercase keys offered in AboutScreenOverlays.
    val overlayActions = AboutOverlayActions(
        onLogLevelSelected = { level ->
            localState.currentLogLevel = level
            localState.showLogLevelSheet = false
            settings.prefs.edit().putString("core_log_level", level).apply()
        },
        onDismissLogLevelSheet = { localState.showLogLevelSheet = false },
        onConfirmReset = {
            localState.showResetDialog = false
            resetCoreSafely(context, s, onCoreReset)
        },
        onDismissResetDialog = { localState.showResetDialog = false },
        onDismissUpdateDialog = { localState.showUpdateDialog = false },
        onConfirmImport = { uri ->
            localState.pendingImportUri = null
            onImport(uri)
        },
        onDismissImportDialog = { localState.pendingImportUri = null },
    )

    // Overlays are emitted after the layout and each one shows only while its flag or value in
    // overlayState is set.
    AboutScreenOverlays(
        s = s,
        state = overlayState,
        actions = overlayActions,
    )
}

@Composable
fun AboutScreenLayout(
    s: String,
    updateUi: AboutUpdateUiState,
    updateActions: AboutUpdateActions,
    onBack: () -> Unit,
) {
    // Only the top status bar and horizontal cutout insets are applied here. The bottom
    // navigation-bar inset is added to the list's content padding instead, so rows can scroll
    // underneath it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LoonBg)
            .statusBarsPadding()
            .windowInsetsPadding(WindowInsets.displayCutout.only(WindowInsetsSides.Horizontal)),
    ) {
        CupertinoNavBar(
            title = AppStrings.get("settings_about_page", s),
            showBack = true,
            onBack = onBack,
        )
        // weight(1f) gives the content all the height left below the nav bar.
        LoonResponsiveContent(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        ) {
            AboutScreenList(s, updateUi, updateActions)
        }
    }
}

@Composable
fun AboutScreenList(
    s: String,
    updateUi: AboutUpdateUiState,
    updateActions: AboutUpdateActions,
) {
    // The bottom inset is added to a fixed 32dp. For example, a 48dp navigation bar gives 80dp of
    // bottom padding, so the last section can scroll clear of it.
    val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    LazyColumn(
        modifier = Modifier.fillMaxSize().bounceOverscroll(),
        contentPadding = PaddingValues(top = 12.dp, bottom = 32.dp + bottomPadding),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            CupertinoGroupedSection {
                // Tapping the update cell always runs onCheckUpdate. The cell itself only reflects
                // download progress or a discovered update.
                AboutUpdateCell(s, updateUi, updateActions.onCheckUpdate)
                CupertinoDivider()
                CupertinoSwitchCell(
                    AppStrings.get("settings_auto_check_update", s),
                    updateUi.autoCheckUpdate,
                    updateActions.onAutoCheckUpdateToggle,
                )
            }
        }
        item {
            CupertinoGroupedSection {
                CupertinoCell(
                    title = AppStrings.get("settings_log_level_short", s),
                    value = updateUi.currentLogLevel.uppercase(Locale.ROOT),
                    showChevron = true,
                    onClick = updateActions.onShowLogLevelSheet,
                )
                CupertinoDivider()
                CupertinoCell(
                    title = AppStrings.get("settings_reset_core_short", s),
                    showChevron = true,
                    onClick = updateActions.onShowResetDialog,
                )
            }
        }
        item {
            CupertinoGroupedSection {
                CupertinoCell(
                    title = AppStrings.get("settings_backup_export", s),
                    showChevron = true,
                    onClick = updateActions.onExportBackup,
                )
                CupertinoDivider()
                CupertinoCell(
                    title = AppStrings.get("settings_backup_import", s),
                    showChevron = true,
                    onClick = updateActions.onImportBackup,
                )
            }
        }
    }
}

@Composable
fun AboutScreenOverlays(
    s: String,
    state: AboutOverlayState,
    actions: AboutOverlayActions,
) {
    if (state.showLogLevelSheet) {
        // The first value of each option is the key that is stored, and the second is the label.
        // The descriptions come from AppStrings for the current language.
        val options = listOf(
            CupertinoSingleSelectOption("info", "INFO", AppStrings.get("loglevel_desc_info", s)),
            CupertinoSingleSelectOption("warning", "WARN", AppStrings.get("loglevel_desc_warning", s)),
            CupertinoSingleSelectOption("error", "ERROR", AppStrings.get("loglevel_desc_error", s)),
            CupertinoSingleSelectOption("debug", "DEBUG", AppStrings.get("loglevel_desc_debug", s)),
        )
        // The current level is lowercased before matching, so a stored value in another case still
        // highlights the right option.
        CupertinoSingleSelectSheet(
            AppStrings.get("log_detail_level_title", s),
            options,
            state.currentLogLevel.lowercase(Locale.ROOT),
            actions.onLogLevelSelected,
            actions.onDismissLogLevelSheet,
        )
    }

    if (state.showResetDialog) {
        CupertinoAlertDialog(
            title = AppStrings.get("settings_reset_core_short", s),
            onDismissRequest = actions.onDismissResetDialog,
            message = AppStrings.get("settings_reset_confirm_long", s),
            confirmText = AppStrings.get("reset_action", s),
            dismissText = AppStrings.get("cancel", s),
            isDestructive = true,
            onConfirm = actions.onConfirmReset,
        )
    }

    // Copied into a local val so the null check smart-casts. updateResult is only non-null while
    // showUpdateDialog is set, as arranged in AboutScreen.
    val updateResult = state.updateResult
    if (updateResult != null) {
        AboutUpdateDialog(
            updateResult,
            s,
            state.installedVersion,
            state.isDownloadingUpdate,
            actions.onDismissUpdateDialog,
        )
    }

    // The confirm action reads pendingImportUri again and passes it on only if still set.
    // Dismissing clears it without importing.
    if (state.pendingImportUri != null) {
        CupertinoAlertDialog(
            title = AppStrings.get("settings_backup_import", s),
            onDismissRequest = actions.onDismissImportDialog,
            message = AppStrings.get("backup_import_confirm", s),
            confirmText = AppStrings.get("confirm", s),
            isDestructive = true,
            onConfirm = { state.pendingImportUri?.let(actions.onConfirmImport) },
        )
    }
}

@Composable
fun AboutUpdateCell(
    s: String,
    state: AboutUpdateUiState,
    onClick: () -> Unit,
) {
    val discoveredUpdate = state.discoveredUpdate
    // With a discovered tag such as v1.2.0, the {v} placeholder in the localized text is replaced
    // by it. Otherwise the installed version, for example 1.0.0, is shown as v1.0.0.
    val summary = if (discoveredUpdate != null) {
        AppStrings.get("settings_update_available_short", s).replace("{v}", discoveredUpdate.tagName)
    } else {
        "v${state.installedVersion}"
    }
    CupertinoCell(
        title = AppStrings.get("settings_check_update", s),
        value = summary,
        showChevron = false,
        trailing = {
            val progress = state.updateDownloadProgress
            when {
                // Download progress takes precedence over the update dot. When neither applies,
                // the trailing slot stays empty.
                progress != null -> Text(
                    text = "$progress%",
                    color = LoonTextSecondary,
                    style = subtitle(),
                )
                discoveredUpdate != null -> Box(
                    Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(IosGreen)
                )
            }
        },
        onClick = onClick,
    )
}

@Composable
fun AboutUpdateDialog(
    result: UpdateChecker.CheckResult,
    s: String,
    installedVersion: String,
    isDownloading: Boolean,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // Only a successful check that found a newer release offers Download and Later. Errors and
    // up-to-date results get a single OK button with no dismiss text.
    val canDownload = result is UpdateChecker.CheckResult.Success && result.info.isNewer
    val title = AppStrings.get("settings_check_update", s)
    val confirmText: String
    val dismissText: String?
    if (canDownload) {
        confirmText = AppStrings.get("action_download", s)
        dismissText = AppStrings.get("later", s)
    } else {
        confirmText = AppStrings.get("action_ok", s)
        dismissText = null
    }
    CupertinoAlertDialog(
        title = title,
        onDismissRequest = onDismiss,
        confirmText = confirmText,
        dismissText = dismissText,
        onConfirm = {
            onDismiss()
            if (result is UpdateChecker.CheckResult.Success && result.info.isNewer) {
                // onDismiss has already closed the dialog before this point, whatever happens
                // next. The type check is repeated here because it is what smart-casts result
                // inside this lambda.
                val apkAsset = result.info.apkAsset
                if (apkAsset != null) {
                    // If a download is already running, confirming only closes the dialog.
                    if (!isDownloading) {
                        UpdateDownloadManager.startDownload(context, apkAsset, result.info.sumsAsset, s)
                    }
                } else {
                    // Without an APK asset, fall back to the release page in a browser.
                    try {
                        // Opens the release page URL with ACTION_VIEW. Any failure to start the
                        // activity is caught and the dialog simply stays closed.
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(result.info.htmlUrl)))
                    } catch (e: Throwable) {
                    }
                }
            }
        },
        onDismiss = onDismiss,
    ) {
        AboutUpdateDialogContent(result, s, installedVersion)
    }
}

@Composable
fun AboutUpdateDialogContent(
    result: UpdateChecker.CheckResult,
    s: String,
    installedVersion: String,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The when covers the two result kinds that this dialog renders: success with or without a
        // newer release, and error.
        when (result) {
            is UpdateChecker.CheckResult.Success -> {
                val info = result.info
                if (info.isNewer) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            Modifier
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(IosGreen)
                        )
                        Text(
                            text = AppStrings.get("update_found", s).replace("{v}", info.tagName),
                            color = LoonSuccessText,
                            style = body().copy(fontWeight = FontWeight.Bold),
                        )
                    }
                    // The APK file name is listed under the headline only when the release has
                    // one.
                    val apkName = info.apkName
                    if (apkName != null) {
                        Text(
                            text = apkName,
                            color = LoonTextSecondary,
                            style = subtitle(),
                        )
                    }
                    // The notes box is shown only when the release notes contain non-whitespace
                    // text.
                    if (info.releaseNotes.isNotBlank()) {
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            color = LoonBg,
                        ) {
                            Text(
                                text = info.releaseNotes,
                                color = LoonTextPrimary,
                                style = subtitle(),
                            )
                        }
                    }
                } else {
                    // For an up-to-date result, {v} is filled with the installed version, not the
                    // fetched tag.
                    Text(
                        text = AppStrings.get("update_up_to_date", s).replace("{v}", installedVersion),
                        color = LoonTextPrimary,
                        style = value(),
                    )
                }
            }
            is UpdateChecker.CheckResult.Error -> {
                // The {msg} placeholder receives the error message carried by the result.
                Text(
                    text = AppStrings.get("update_check_failed", s).replace("{msg}", result.message),
                    color = LoonDangerText,
                    style = calloutLarge(),
                )
            }
        }
    }
}

@Composable
fun AboutUpdateDownloadEffect(
    context: Context,
    s: String,
    updateState: UpdateDownloadUiState,
    installLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    onReadyToInstall: (UpdateDownloadUiState.ReadyToInstall?) -> Unit,
) {
    // Keyed on updateState, so the block restarts whenever the state changes. Only a
    // ReadyToInstall state acts: it is first recorded through onReadyToInstall and then handed to
    // the installer with installLauncher.
    LaunchedEffect(updateState) {
        if (updateState is UpdateDownloadUiState.ReadyToInstall) {
            onReadyToInstall(updateState)
            UpdateDownloadManager.install(context, updateState, s, installLauncher)
        }
    }
}

/**
 * Runs the reset flow without blocking the caller. A second call while a reset is pending returns
 * at once, so repeated taps on Reset start only one flow.
 */
private fun resetCoreSafely(context: Context, s: String, onCoreReset: (() -> Unit)?) {
    // Only one reset may run at a time.
    if (!coreResetInProgress.compareAndSet(false, true)) return
    coreResetScope.launch {
        try {
            // The confirmation says the VPN stops: ask it to, then wait for it.
            WelbebexVpnService.stop(context)
            // Wait until the VPN service reports that it has stopped.
            withContext(Dispatchers.Default) { WelbebexVpnService.vpnState.first { it.status == VpnState.Status.STOPPED } }
            // Give native workers a moment to exit before the core assets are touched.
            withContext(Dispatchers.Default) { delay(500L) }
            // Calls Bridge.assetsReady on the IO dispatcher, off the main thread, after the VPN
            // wait and the delay have finished and before onCoreReset runs.
            withContext(Dispatchers.IO) {
                // The core's data files go back to their defaults: the downloaded GEO databases
                // are removed and the copies the APK bundles (if any) extracted again.
                GeoFile.all.forEach { File(context.filesDir, "clash/${it.fileName}").delete() }
                Clash.geoAssetsExtractionCheck(GEO_ASSETS_EXPECTED_ENTRY_COUNT)
                Bridge.assetsReady()
                true
            }
            // Invoked back on the main thread. A null callback means the flow ends here with
            // nothing further run.
            onCoreReset?.invoke()
        } finally {
            // Cleared in finally, so a failure or cancellation in any step above still lets a
            // later reset start.
            coreResetInProgress.set(false)
        }
    }
}
