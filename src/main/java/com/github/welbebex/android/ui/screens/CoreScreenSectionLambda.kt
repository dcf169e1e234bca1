/*
 * Column content for two core-screen sections, chosen by classId. The first public constructor
 * sets classId 0, which draws a GEO file list followed by a diagnostics export cell. The second
 * sets classId 1, which draws a password text field above a row with generate and save buttons.
 * The shared fields hold different types in each branch, so invoke casts them back according to
 * classId. Both branches skip their whole body when the changed bits show nothing to redo.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnMeasurePolicy
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowMeasurePolicy
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.PersistentCompositionLocalHashMap
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.data.GeoFileInfo
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoButtonStyle
import com.github.welbebex.android.ui.components.RemoteIconKt

/**
 * classId 0：GEO 文件列表与诊断导出；其他：局域网密码编辑区。
 */
class CoreScreenSectionLambda private constructor(
    val classId: Byte,
    val itemsOrSave: Any,
    val text: String,
    val flag: Boolean,
    val onAction: () -> Unit,
    val sizesOrSaved: Any,
    val name: String?,
    val onText: (String) -> Unit
) : Function3<ColumnScopeInstance, GapComposer, Int, Unit> {
    /**
     * For classId 0, files goes into itemsOrSave, language into text, exportingDiagnostics into
     * flag and onExport into onAction. fileSizes goes into sizesOrSaved, updatingGeoFile into name
     * and onUpdateGeo into onText.
     */
    constructor(
        files: List<GeoFileInfo>,
        language: String,
        exportingDiagnostics: Boolean,
        onExport: () -> Unit,
        fileSizes: Map<String, Long>,
        updatingGeoFile: String?,
        onUpdateGeo: (String) -> Unit
    ) : this(0, files, language, exportingDiagnostics, onExport, fileSizes, updatingGeoFile, onUpdateGeo)

    /**
     * For classId 1, onSave goes into itemsOrSave, password into text, showPassword into flag and
     * onGenerate into onAction. savedPassword goes into sizesOrSaved, language into name and
     * onPasswordChange into onText.
     */
    constructor(
        password: String,
        onPasswordChange: (String) -> Unit,
        language: String,
        showPassword: Boolean,
        onGenerate: () -> Unit,
        onSave: () -> Unit,
        savedPassword: String
    ) : this(1, onSave, password, showPassword, onGenerate, savedPassword, language, onPasswordChange)

    override fun invoke(
        scope: ColumnScopeInstance,
        composer: GapComposer,
        changed: Int
    ) {
        // Any classId other than 0 takes the password branch. That branch casts the fields to the
        // second constructor's layout, so it only works for objects built that way.
        when (classId.toInt()) {
            0 -> {
                // Unchecked casts back to the types the first constructor stored. They hold only
                // while classId 0 comes from that constructor.
                val files = itemsOrSave as List<GeoFileInfo>
                val fileSizes = sizesOrSaved as Map<String, Long>
                // The second argument is true unless the changed bits masked with 0x11 equal
                // exactly 16. For example, changed = 0x11 masks to 17, so it is true. When
                // shouldExecute returns false, skipToGroupEnd keeps the previous output.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // An empty list shows one InfoRow with the localized empty-provider text and
                    // no file rows or dividers.
                    if (files.isEmpty()) {
                        composer.startReplaceGroup(365194325)
                        CoreScreenKt.InfoRow(AppStrings.get("core_provider_empty", text), "", composer, 48)
                        composer.end(false)
                    } else {
                        // The empty and non-empty layouts use different replace-group keys, so
                        // Compose never reuses slots between them.
                        composer.startReplaceGroup(365289154)
                        files.forEachIndexed { idx, file ->
                            if (idx > 0) {
                                // A divider goes before every file except the first, so three
                                // files give two dividers. The index-0 branch opens an empty group
                                // so that every file keeps the same group shape.
                                composer.startReplaceGroup(-1054208673)
                                RemoteIconKt.CupertinoDivider_WMci_g0(null, 0.0f, 0.0f, composer, 0)
                                composer.end(false)
                            } else {
                                composer.startReplaceGroup(1679286805)
                                composer.end(false)
                            }
                            // size is null when fileSizes has no entry for this file name, and
                            // GeoFileRow receives that null as it is.
                            val size = fileSizes[file.fileName]
                            // Only the file whose name equals the stored updating name is marked
                            // as updating. A null name marks no file.
                            val isUpdating = name == file.fileName
                            // The per-file click lambda is remembered. It is rebuilt only when
                            // onText or the file instance changes, so unchanged rows get the same
                            // callback object across recompositions.
                            val invalid = composer.changed(onText) or composer.changedInstance(file)
                            var onUpdate = composer.rememberedValue()
                            if (invalid || onUpdate === Composer.Empty) {
                                // Captures this file, so a tap passes this file's name to onText.
                                onUpdate = { onText(file.fileName) }
                                composer.updateRememberedValue(onUpdate)
                            }
                            CoreScreenKt.GeoFileRow(file, size, isUpdating, onUpdate as () -> Unit, composer, 0)
                        }
                        composer.end(false)
                    }

                    // This divider and the export cell follow the list in both the empty and the
                    // non-empty case.
                    RemoteIconKt.CupertinoDivider_WMci_g0(null, 0.0f, 0.0f, composer, 0)
                    // The export cell shows an ellipsis while flag (exportingDiagnostics) is true,
                    // and calls onAction when tapped.
                    RemoteIconKt.CupertinoCell_HY8N3ZM(
                        null, AppStrings.get("diagnostics_export", text), null, null,
                        0L, if (flag) "…" else "", false, null, false, onAction, composer, 12582912, 829
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Casts back to the second constructor's layout: the save callback and the saved
                // password.
                val onSave = itemsOrSave as () -> Unit
                val savedPassword = sizesOrSaved as String
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // The column fills the width, with 16 dp horizontal and 12 dp vertical
                    // padding.
                    val modifier = OffsetKt.padding_VpY3zN4(SizeKt.fillMaxWidth(Modifier, 1.0f), 16.0f, 12.0f)
                    val policy: ColumnMeasurePolicy =
                        ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Start, composer, 0)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localMap: PersistentCompositionLocalHashMap = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    // Emits the column's layout node. It creates a new node while inserting and
                    // reuses the existing one otherwise. It then writes the measure policy,
                    // composition locals, key hash and modifier in that order, and a closing
                    // composer.end(true) must follow.
                    composer.startReusableNode()
                    val constructor = LayoutNode.Constructor
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    Updater.set_impl(composer, policy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                    Updater.set_impl(composer, localMap, setLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    Updater.set_impl(composer, keyHash, setKeyHash)
                    Updater.reconcile_impl(composer)
                    val setModifier = ComposeUiNode.SetModifier
                    Updater.set_impl(composer, materialized, setModifier)

                    // In this branch name holds the language string used for every label.
                    val language = name as String
                    val pwdLabel = AppStrings.get("share_password_hint", language)
                    // showPassword (flag) switches between plain text and masked input.
                    val transformation =
                        if (flag) VisualTransformation.None else PasswordVisualTransformation()
                    val password = text
                    RemoteIconKt.CupertinoTextField(
                        password, onText, null, pwdLabel, false, 0, transformation, null, composer, 0, 948
                    )
                    // A 10 dp gap between the text field and the button row.
                    OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(Modifier, 10.0f))

                    val rowModifier = SizeKt.fillMaxWidth(Modifier, 1.0f)
                    // The row fills the width, with 8 dp between the buttons and the children
                    // centered vertically.
                    val rowPolicy: RowMeasurePolicy = RowKt.rowMeasurePolicy(
                        Arrangement.spacedBy(8.dp, Alignment.Start),
                        Alignment.CenterVertically, composer, 54
                    )
                    val rowKeyHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocalMap: PersistentCompositionLocalHashMap = composer.currentCompositionLocalScope()
                    val rowMaterialized = AbsoluteAlignment.materializeModifier(composer, rowModifier)
                    // The row's node is emitted the same way as the column's, with the same node
                    // constructor and setter keys.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, rowLocalMap, setLocals)
                    Updater.set_impl(composer, rowKeyHash, setKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, rowMaterialized, setModifier)

                    // The generate button calls onAction, which holds onGenerate.
                    RemoteIconKt.CupertinoButton(
                        AppStrings.get("lan_password_generate", language), onAction, null,
                        CupertinoButtonStyle.Tinted, null, false, composer, 3072, 52
                    )
                    // The boolean given to the save button is true only when the trimmed input
                    // differs from savedPassword. For a saved value "abc", the input " abc " gives
                    // false and "abcd" gives true.
                    RemoteIconKt.CupertinoButton(
                        AppStrings.get("action_save", language), onSave, null, null, null,
                        password.trim() != savedPassword, composer, 0, 28
                    )

                    // The first end closes the row node and the second closes the column node.
                    // Both must run, or the node tree is left open.
                    composer.end(true)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
