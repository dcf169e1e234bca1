/*
 * Column content for two core-screen sections, chosen by classId. The first public constructor
 * sets classId 0, which draws a GEO file list followed by a diagnostics export cell. The second
 * sets classId 1, which draws a password text field above a row with generate and save buttons.
 * The shared fields hold different types in each branch, so invoke casts them back according to
 * classId. Both branches skip their whole body when the changed bits show nothing to redo.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.data.GeoFileInfo
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoButton
import com.github.welbebex.android.ui.components.CupertinoButtonStyle
import com.github.welbebex.android.ui.components.CupertinoCell
import com.github.welbebex.android.ui.components.CupertinoDivider
import com.github.welbebex.android.ui.components.CupertinoTextField
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.IosGreen

/**
 * classId 0：GEO 文件列表与诊断导出；其他：局域网密码编辑区。
 *
 * R8 had merged both bodies into one lambda class whose classId picked the branch; they are plain
 * composables now: [GeoFileListRows] (classId 0, the rows of GeoDatabaseSection) and
 * [LanPasswordEditor] (classId 1, the network share screen's password editor). The core screen's
 * list items, which stood in CoreScreenSectionLambda.2.kt, follow as [CoreScreenCallbackItem].
 */

/**
 * For classId 0, files goes into itemsOrSave, language into text, exportingDiagnostics into
 * flag and onExport into onAction. buildEpochs goes into sizesOrSaved, updatingGeoFile into name
 * and onUpdateGeo into onText.
 */
@Composable
fun GeoFileListRows(
    files: List<GeoFileInfo>,
    language: String,
    exportingDiagnostics: Boolean,
    onExport: () -> Unit,
    buildEpochs: Map<String, Long>,
    updatingGeoFile: String?,
    onUpdateGeo: (String) -> Unit
) {
    // An empty list shows one InfoRow with the localized empty-provider text and
    // no file rows or dividers.
    if (files.isEmpty()) {
        InfoRow(AppStrings.get("core_provider_empty", language), "")
    } else {
        // The empty and non-empty layouts use different replace-group keys, so
        // Compose never reuses slots between them.
        files.forEachIndexed { idx, file ->
            if (idx > 0) {
                // A divider goes before every file except the first, so three
                // files give two dividers. The index-0 branch opens an empty group
                // so that every file keeps the same group shape.
                CupertinoDivider()
            }
            // buildEpochMs is null when buildEpochs has no entry for this file name, and
            // GeoFileRow receives that null as it is.
            val buildEpochMs = buildEpochs[file.fileName]
            // Only the file whose name equals the stored updating name is marked
            // as updating. A null name marks no file.
            val isUpdating = updatingGeoFile == file.fileName
            // The per-file click lambda is remembered. It is rebuilt only when
            // onUpdateGeo or the file instance changes, so unchanged rows get the same
            // callback object across recompositions.
            val onUpdate = remember(onUpdateGeo, file) {
                // Captures this file, so a tap passes this file's name to onUpdateGeo.
                { onUpdateGeo(file.fileName) }
            }
            GeoFileRow(file, buildEpochMs, isUpdating, onUpdate)
        }
    }

    // This divider and the export cell follow the list in both the empty and the
    // non-empty case.
    CupertinoDivider()
    // The export cell shows an ellipsis while exportingDiagnostics is true,
    // and calls onExport when tapped.
    CupertinoCell(
        title = AppStrings.get("diagnostics_export", language),
        value = if (exportingDiagnostics) "…" else "", showChevron = false, onClick = onExport,
    )
}

/**
 * For classId 1, onSave goes into itemsOrSave, password into text, showPassword into flag and
 * onGenerate into onAction. savedPassword goes into sizesOrSaved, language into name and
 * onPasswordChange into onText.
 */
@Composable
fun LanPasswordEditor(
    password: String,
    onPasswordChange: (String) -> Unit,
    language: String,
    showPassword: Boolean,
    onGenerate: () -> Unit,
    onSave: () -> Unit,
    savedPassword: String
) {
    // The column fills the width, with 16 dp horizontal and 12 dp vertical
    // padding.
    Column(Modifier.fillMaxWidth().padding(16.dp, 12.dp)) {
        // In this branch name holds the language string used for every label.
        val pwdLabel = AppStrings.get("share_password_hint", language)
        // showPassword switches between plain text and masked input.
        val transformation =
            if (showPassword) VisualTransformation.None else PasswordVisualTransformation()
        CupertinoTextField(
            password, onPasswordChange, label = pwdLabel, singleLine = true, visualTransformation = transformation,
        )
        // A 10 dp gap between the text field and the button row.
        Spacer(Modifier.height(10.dp))

        // The row fills the width, with 8 dp between the buttons and the children
        // centered vertically.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The generate button calls onGenerate.
            CupertinoButton(
                AppStrings.get("lan_password_generate", language), onGenerate,
                style = CupertinoButtonStyle.Tinted,
            )
            // The boolean given to the save button is true only when the trimmed input
            // differs from savedPassword. For a saved value "abc", the input " abc " gives
            // false and "abcd" gives true.
            CupertinoButton(
                AppStrings.get("action_save", language), onSave,
                enabled = password.trim() != savedPassword,
            )
        }
    }
}

/*
 * Renders one section of the core screen per instance, chosen by classId: 0 is vitals, 1 and 2 are
 * proxy and rule providers drawn by the same CoreProvidersSection with a different icon, tint,
 * title and flag, and any other id is the geo database section. All values come from the shared
 * CoreScreenUiData snapshot and all user actions go to CoreScreenCallbacks, so the class holds no
 * state of its own.
 */

/**
 * This stood in CoreScreenSectionLambda.2.kt as a lambda class under the same name as the one
 * above; it is the CoreScreenCallbackItem of the core screen's list (ClashCoreFunction1 kind 8).
 */
@Composable
internal fun CoreScreenCallbackItem(
    data: CoreScreenUiData,
    callbacks: CoreScreenCallbacks,
    classId: Byte,
) {
    when (classId) {
        0.toByte() -> {
            CoreVitalsSection(
                data.lang,
                data.versionDisplay,
                data.isRunning,
                data.connectionsCount,
                data.memoryBytes,
                data.startedAtMs,
                data.totalTraffic,
                data.forcingGc,
                callbacks.onForceGc,
            )
        }

        1.toByte() -> {
            CoreProvidersSection(
                CoreProviderSectionConfig(
                    R.drawable.ic_ms_public,
                    IosBlue.value.toLong(),
                    AppStrings.get("core_proxies_providers", data.lang),
                    false
                ),
                data.lang,
                data.proxyProviders,
                data.updatingNames,
                callbacks.onUpdateProvider,
            )
        }

        2.toByte() -> {
            // Identical to the proxy branch apart from the icon, tint, title, the trailing
            // true in the config and the rule provider list.
            CoreProvidersSection(
                CoreProviderSectionConfig(
                    R.drawable.ic_ms_dns,
                    IosGreen.value.toLong(),
                    AppStrings.get("core_rules_providers", data.lang),
                    true
                ),
                data.lang,
                data.ruleProviders,
                data.updatingNames,
                callbacks.onUpdateProvider,
            )
        }

        else -> {
            GeoDatabaseSection(
                data.lang,
                data.geoFiles,
                data.geoBuildEpochs,
                data.updatingGeo,
                data.exportingDiagnostics,
                callbacks.onUpdateGeo,
                callbacks.onExportDiagnostics,
            )
        }
    }
}
