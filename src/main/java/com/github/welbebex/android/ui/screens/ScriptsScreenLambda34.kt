/*
 * Wraps five screen composables in one Function2 so they can be passed on as composable content,
 * with classId choosing the screen. Each constructor spreads its arguments over label, primary,
 * secondary, tertiary, onValue, onAction and handler in its own order. The matching when branch
 * casts them back in that same order, so a constructor and its branch must change together. The
 * composer given to invoke is forwarded to the chosen screen.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import com.github.welbebex.android.data.AppFont
import com.github.welbebex.android.data.ScriptItem
import com.github.welbebex.android.data.ThemeMode
import com.github.welbebex.android.ui.components.IosHapticHelper

 internal class ScriptsScreenLambda34 private constructor(
    private val classId: Byte,
    private val label: String,
    private val primary: Any?,
    private val secondary: Any?,
    private val tertiary: Any?,
    private val onValue: Function1<*, *>,
    private val onAction: Function0<*>,
    private val handler: Function<*>,
) : Function2<GapComposer, Int, Unit> {

    /**
     * Id 4, action sheet: primary holds item, secondary onEditInfo, tertiary onDelete, onValue
     * onEdit, onAction onDismiss and handler onShare.
     */
    constructor(
        item: ScriptItem,
        label: String,
        onDismiss: () -> Unit,
        onEdit: (ScriptItem) -> Unit,
        onEditInfo: (ScriptItem) -> Unit,
        onShare: () -> Unit,
        onDelete: () -> Unit,
        changed: Int,
    ) : this(4, label, item, onEditInfo, onDelete, onEdit, onDismiss, onShare)

    /**
     * Id 1, appearance: primary holds onFontChange, secondary themeMode, tertiary font, onValue
     * onThemeModeChange, onAction onBack and handler onLanguageChange, and label is the language.
     */
    constructor(
        themeMode: ThemeMode,
        onThemeModeChange: (ThemeMode) -> Unit,
        onBack: () -> Unit,
        font: AppFont,
        onFontChange: (AppFont) -> Unit,
        language: String,
        onLanguageChange: (String) -> Unit,
        changed: Int,
    ) : this(1, language, onFontChange, themeMode, font, onThemeModeChange, onBack, onLanguageChange)

    /**
     * Id 0, editor: the slots follow the declared order, with onSaved, onBack and onDelete in
     * onValue, onAction and handler.
     */
    constructor(
        title: String,
        script: ScriptItem?,
        initialName: String,
        initialContent: String,
        onSaved: (ScriptItem) -> Unit,
        onBack: () -> Unit,
        onDelete: () -> Unit,
        changed: Int,
    ) : this(0, title, script, initialName, initialContent, onSaved, onBack, onDelete)

    /**
     * Id 2, add-profile sheet: primary holds onCreateEmpty, secondary helper, tertiary onScanQr,
     * onValue onSelect, onAction onDismiss and handler onImportFile.
     */
    constructor(
        title: String,
        helper: IosHapticHelper,
        onDismiss: () -> Unit,
        onImportFile: () -> Unit,
        onSelect: (String) -> Unit,
        onScanQr: () -> Unit,
        onCreateEmpty: () -> Unit,
        changed: Int,
    ) : this(2, title, onCreateEmpty, helper, onScanQr, onSelect, onDismiss, onImportFile)

    /**
     * Id 3, subscription dialog: primary holds onUrlChange, secondary name, tertiary url, onValue
     * onNameChange, onAction onDismiss and handler onConfirm.
     */
    constructor(
        title: String,
        name: String,
        url: String,
        onNameChange: (String) -> Unit,
        onUrlChange: (String) -> Unit,
        onConfirm: (String, String) -> Unit,
        onDismiss: () -> Unit,
        changed: Int,
    ) : this(3, title, onUrlChange, name, url, onNameChange, onDismiss, onConfirm)

    /**
     * Casts to function types check only the Function arity at runtime, so a slot holding the
     * wrong kind of lambda fails when the screen calls it, not here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: GapComposer, p2: Int) {
        when (classId.toInt()) {
            0 -> ScriptEditorScreen(
                label,
                primary as ScriptItem?,
                secondary as String,
                tertiary as String,
                onValue as (ScriptItem) -> Unit,
                onAction as () -> Unit,
                handler as () -> Unit,
                p1,
                Updater.updateChangedFlags(1)
            )
            1 -> AppearanceScreen(
                secondary as ThemeMode,
                onValue as (ThemeMode) -> Unit,
                onAction as () -> Unit,
                tertiary as AppFont,
                primary as (AppFont) -> Unit,
                label,
                handler as (String) -> Unit,
                p1,
                Updater.updateChangedFlags(1)
            )
            2 -> AddProfileOptionSheet(
                label,
                secondary as IosHapticHelper,
                onAction as () -> Unit,
                handler as () -> Unit,
                onValue as (String) -> Unit,
                tertiary as () -> Unit,
                primary as () -> Unit,
                p1,
                Updater.updateChangedFlags(65)
            )
            3 -> AddSubscriptionDialog(
                label,
                secondary as String,
                tertiary as String,
                onValue as (String) -> Unit,
                primary as (String) -> Unit,
                handler as (String, String) -> Unit,
                onAction as () -> Unit,
                p1,
                Updater.updateChangedFlags(1)
            )
            else -> ScriptItemActionSheet(
                primary as ScriptItem,
                label,
                onAction as () -> Unit,
                onValue as (ScriptItem) -> Unit,
                secondary as (ScriptItem) -> Unit,
                handler as () -> Unit,
                tertiary as () -> Unit,
                p1,
                Updater.updateChangedFlags(1)
            )
        }
    }
}
