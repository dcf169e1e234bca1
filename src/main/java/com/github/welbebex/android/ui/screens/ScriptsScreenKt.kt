/*
 * Builds the scripts feature: a list of saved config scripts, the dialogs that add, import, edit,
 * update and delete them, and a full-screen code editor with line numbers, syntax colouring and a
 * symbol bar. ScriptsScreen owns the navigation state and a ScriptsListController, and passes them
 * to ScriptsAnimatedHost, which shows either the list or ScriptEditorScreen. Every list dialog
 * reads and writes one shared ScriptListDialogsState, so opening one dialog is done by setting a
 * field and closing it by clearing that field. The editor loads its text off the main thread,
 * keeps unsaved text in saveable state, and saves through launchScriptSave. New scripts are then
 * attached to every profile that has scripts enabled.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.github.welbebex.android.R
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.ProfileStore
import com.github.welbebex.android.data.ScriptItem
import com.github.welbebex.android.data.ScriptManager
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.ui.components.CupertinoActionSheet
import com.github.welbebex.android.ui.components.CupertinoActionSheetItem
import com.github.welbebex.android.ui.components.CupertinoActivityIndicator
import com.github.welbebex.android.ui.components.CupertinoAlertDialog
import com.github.welbebex.android.ui.components.CupertinoModalBottomSheet
import com.github.welbebex.android.ui.components.CupertinoNavBar
import com.github.welbebex.android.ui.components.CupertinoToast
import com.github.welbebex.android.ui.components.IconWithWord
import com.github.welbebex.android.ui.components.iosFocusRing
import com.github.welbebex.android.ui.components.iosHighlightPressable
import com.github.welbebex.android.ui.components.iosPressable
import com.github.welbebex.android.ui.components.rememberClipboardReadText
import com.github.welbebex.android.ui.components.rememberIosHaptic
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.IosContinuousCornerShape
import com.github.welbebex.android.ui.theme.IosOrange
import com.github.welbebex.android.ui.theme.LocalLoonColors
import com.github.welbebex.android.ui.theme.LocalReduceMotion
import com.github.welbebex.android.ui.theme.LoonBg
import com.github.welbebex.android.ui.theme.LoonCard
import com.github.welbebex.android.ui.theme.LoonCardBorder
import com.github.welbebex.android.ui.theme.LoonExtraColors
import com.github.welbebex.android.ui.theme.LoonResponsiveContent
import com.github.welbebex.android.ui.theme.LoonSeparator
import com.github.welbebex.android.ui.theme.LoonTextMuted
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.RoundedCornerShape
import com.github.welbebex.android.ui.theme.body
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Starter scripts offered by the template picker. nameKey and descKey are string keys resolved
 * through AppStrings.get, not display text. When a template is picked, nameKey is passed on as the
 * editor's initialName, and code becomes the editor's starting text.
 */
internal val SCRIPT_TEMPLATES = listOf(
    ScriptTemplate(
        "script_template_basic",
        "script_template_basic_desc",
            """
            // main(config) receives the raw config object and must return the modified config
            function main(config) {
                return config;
            }
            """
                .trimIndent()
    ),
    ScriptTemplate(
        "script_template_block_ads",
        "script_template_block_ads_desc",
            """
            // Prepend REJECT rules for common ad domains
            const AD_RULES = [
                "DOMAIN-SUFFIX,ad.doubleclick.net,REJECT",
                "DOMAIN-SUFFIX,googlesyndication.com,REJECT",
                "DOMAIN-SUFFIX,googleadservices.com,REJECT",
                "DOMAIN-KEYWORD,adservice,REJECT",
                "DOMAIN-SUFFIX,umeng.com,REJECT",
                "DOMAIN-SUFFIX,umeng.co,REJECT"
            ];

            function main(config) {
                const rules = Array.isArray(config.rules) ? config.rules : [];
                config.rules = AD_RULES.concat(rules);
                return config;
            }
            """
                .trimIndent()
    ),
    ScriptTemplate(
        "script_template_force_dns",
        "script_template_force_dns_desc",
            """
            // Replace upstream nameservers with custom DoH endpoints
            function main(config) {
                config.dns = Object.assign({}, config.dns, {
                    enable: true,
                    "default-nameserver": ["223.5.5.5", "119.29.29.29"],
                    nameserver: ["https://223.5.5.5/dns-query", "https://doh.pub/dns-query"]
                });
                return config;
            }
            """
                .trimIndent()
    ),
    ScriptTemplate(
        "script_template_rename_nodes",
        "script_template_rename_nodes_desc",
            """
            // Example: strip regional markers like "🇭🇰 " from every proxy name
            function main(config) {
                const proxies = Array.isArray(config.proxies) ? config.proxies : [];
                for (const proxy of proxies) {
                    if (typeof proxy.name === "string") {
                        proxy.name = proxy.name.replace(/^\S+\s+/, "");
                    }
                }
                return config;
            }
            """
                .trimIndent()
    )
)

// Label to (text to insert, number of characters to move the caret back after inserting)
internal val QUICK_EDITOR_SYMBOLS = listOf(
    "Tab" to ("  " to 0),
    "{" to ("{}" to 1),
    "}" to ("}" to 0),
    "(" to ("()" to 1),
    ")" to (")" to 0),
    "[" to ("[]" to 1),
    "]" to ("]" to 0),
    "=" to ("=" to 0),
    ";" to (";" to 0),
    ":" to (":" to 0),
    "\"" to ("\"\"" to 1),
    "'" to ("''" to 1),
    "/" to ("/" to 0),
    "." to ("." to 0)
)

/**
 * Matches whole words only: the \b anchors stop "for" from matching inside "format" or "forEach".
 * Reserved words must be listed here to be recognised.
 */
internal val JS_KEYWORD_REGEX = Regex("\\b(function|return|const|let|var|if|else|for|while|do|switch|case|break|continue|of|in|true|false|null|undefined|new|typeof|instanceof|try|catch|finally|throw|async|await|module|exports|default|export|import)\\b")
/**
 * Same whole-word rule as the keyword pattern, applied to common global objects and method names.
 * "config" matches, but "configs" does not, because a word character follows it.
 */
internal val JS_BUILTIN_REGEX = Regex("\\b(main|config|proxies|rules|dns|hosts|console|log|info|warn|error|JSON|Array|Object|String|Number|Boolean|Math|RegExp|Map|Set|push|concat|filter|map|forEach|find|some|every|includes|replace|trim|slice|splice|assign|keys|values)\\b")
/**
 * Integers or decimals standing as their own word. "3.14" matches as one token, while the "2" in
 * "v2" does not, because no word boundary lies between "v" and "2".
 */
internal val NUMBER_REGEX = Regex("\\b\\d+(\\.\\d+)?\\b")
/**
 * MULTILINE makes ^ match at each line start. Group 1 takes the indent and an optional list dash,
 * and group 2 takes the key, which must be followed by a colon. For "  - name: a", group 2 is
 * "name". The lookahead keeps the colon itself out of the match.
 */
internal val YAML_KEY_REGEX = Regex("^(\\s*-?\\s*)([A-Za-z0-9_-]+)(?=\\s*:)", RegexOption.MULTILINE)
/**
 * Double-quoted, single-quoted or backtick strings. A backslash consumes the next character, so in
 * "a\"b" the escaped quote does not end the match early. Each alternative stops at the first
 * unescaped closing quote of its own kind.
 */
internal val STRING_REGEX = Regex("\"([^\"\\\\]|\\\\.)*\"|'([^'\\\\]|\\\\.)*'|`([^`\\\\]|\\\\.)*`")
/**
 * Three comment forms: "//" to line end, "#" to line end (MULTILINE makes $ stop at each newline),
 * and block comments. The block form uses [\s\S]*? so it can cross newlines, and it ends at the
 * first closing marker.
 */
internal val COMMENT_REGEX = Regex("//.*$|#.*$|/\\*[\\s\\S]*?\\*/", RegexOption.MULTILINE)

/**
 * Square undo/redo button for the editor's accessory bar. It keeps a 48dp touch target around an
 * 18dp icon, and when disabled it fades the icon instead of hiding it, so the bar layout never
 * shifts.
 * The description shows as a word under the icon (the drawable is a placeholder shape); a long
 * word widens the button past 48dp.
 */
@Composable
internal fun AccessoryBarIconButton(
    iconRes: Int,
    contentDescription: String,
    isEnabled: Boolean,
    shape: IosContinuousCornerShape,
    onClick: () -> Unit
) {
    // The shape is clipped before the focus ring and press highlight are added, so the highlight
    // is drawn inside the rounded corners.
    Box(
        modifier =
            Modifier
                .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                .clip(shape)
                .iosFocusRing(shape)
                .iosHighlightPressable(
                    enabled = isEnabled,
                    onClick = onClick
                ),
        contentAlignment = Alignment.Center
    ) {
        IconWithWord(
            painter = painterResource(iconRes),
            contentDescription = contentDescription,
            modifier = Modifier.size(18.dp),
            tint =
                if (isEnabled) {
                    LoonTextPrimary
                } else {
                    // Disabled state: the muted colour at 35% alpha. The pressable was also
                    // created with enabled = false, so taps are ignored as well.
                    LoonTextMuted.copy(alpha = 0.35f)
                }
        )
    }
}

/**
 * The "add script" menu. Each action closes the sheet, by clearing showAddSheet, before starting
 * its own flow, so only one add flow is open at a time.
 */
@Composable
internal fun ScriptAddActionSheet(
    state: ScriptListDialogsState,
    lang: String,
    readClipboardText: () -> String?,
    callbacks: ScriptDialogsCallbacks
) {
    // Each action fires the haptic first so the tap is felt at once, even when the action that
    // follows opens another dialog.
    val iosHaptic = rememberIosHaptic()
    CupertinoActionSheet(
        onDismiss = { state.showAddSheet = false },
        title = null,
        message = null,
        items =
            listOf(
                CupertinoActionSheetItem(
                    text = AppStrings.get("scripts_new", lang),
                    onClick = {
                        iosHaptic.actionPerform()
                        state.showAddSheet = false
                        callbacks.onCreateNew()
                    },
                    isDestructive = false
                ),
                CupertinoActionSheetItem(
                    text = AppStrings.get("scripts_add_from_template", lang),
                    onClick = {
                        iosHaptic.actionPerform()
                        state.showAddSheet = false
                        state.showTemplateSheet = true
                    },
                    isDestructive = false
                ),
                CupertinoActionSheetItem(
                    text = AppStrings.get("scripts_url_import", lang),
                    onClick = {
                        iosHaptic.actionPerform()
                        state.showAddSheet = false
                        // Prefill the URL field when the clipboard holds a link
                        val clipText = readClipboardText()?.trim().orEmpty()
                        state.importUrl =
                            if (clipText.startsWith("http://") || clipText.startsWith("https://")) clipText else ""
                        state.showUrlImportDialog = true
                    },
                    isDestructive = false
                ),
                CupertinoActionSheetItem(
                    text = AppStrings.get("scripts_import_local", lang),
                    onClick = {
                        iosHaptic.actionPerform()
                        state.showAddSheet = false
                        callbacks.onImportLocalFile()
                    },
                    isDestructive = false
                )
            ),
        cancelLabel = AppStrings.get("cancel", lang)
    )
}

/**
 * Code editing surface: a number gutter beside a scrollable BasicTextField, coloured by
 * CodeSyntaxVisualTransformation. Both columns share one text style, 13sp text on a 20sp line
 * height, so every number lines up with its line of code.
 */
@Composable
internal fun ScriptCodeCanvas(
    value: TextFieldValue,
    highlightCache: Pair<String, AnnotatedString>?,
    isDarkMode: Boolean,
    lang: String,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier
) {
    val verticalScrollState = rememberScrollState()
    val horizontalScrollState = rememberScrollState()
    val separatorColor = LoonSeparator
    val textStyle = TextStyle(
        fontFamily = FontFamily.Monospace,
        fontSize = 13.sp,
        lineHeight = 20.sp
    )

    // Recounted only when the text changes. The count is the newlines plus one, so "a\nb\n" gives
    // 3, and the empty line after a trailing newline still gets a number.
    val lineCount = remember(value.annotatedString.text) {
        value.annotatedString.text.count { it == '\n' } + 1
    }
    // Rebuilt only when the count changes. For 3 lines it yields "1\n2\n3", drawn as one
    // right-aligned Text beside the code.
    val lineNumbers = remember(lineCount) {
        (1..lineCount).joinToString("\n")
    }

    // The base colour passed to the transformation follows the dark/light mode, so text outside
    // any highlighted span still matches the theme.
    val syntaxTextColor = Color((if (isDarkMode) LoonExtraColors.syntaxTextDark else LoonExtraColors.syntaxTextLight).toULong())
    // The transformation is recreated only when the highlight cache or colour changes. The cache
    // pairs a highlight with the text it was computed from, as ScriptEditorScaffold builds it.
    val syntaxTransformation = remember(highlightCache, syntaxTextColor) {
        CodeSyntaxVisualTransformation(highlightCache, syntaxTextColor)
    }

    // Vertical scroll sits on the whole Row, so gutter and code scroll together and stay aligned.
    // Horizontal scroll is added only to the code box, so long lines never push the gutter away.
    Row(
        modifier = modifier
            .background(LoonCard, RectangleShape)
            .verticalScroll(verticalScrollState)
            .drawBehind {
                // Must equal the gutter Box width below. The divider is drawn at that x from top
                // to bottom of the full scrolled height.
                val gutterWidth = 44.dp.toPx()
                drawLine(
                    color = separatorColor,
                    start = Offset(gutterWidth, 0f),
                    end = Offset(gutterWidth, size.height),
                    strokeWidth = 1.dp.toPx()
                )
            },
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .width(44.dp)
                .padding(horizontal = 6.dp, vertical = 12.dp),
            contentAlignment = Alignment.TopEnd
        ) {
            Text(
                text = lineNumbers,
                style = textStyle,
                color = LoonTextMuted,
                textAlign = TextAlign.End
            )
        }
        // weight(1f) gives the code all remaining width. The horizontal scroll then lets it grow
        // past that width instead of wrapping.
        Box(
            modifier = Modifier
                .weight(1f)
                .horizontalScroll(horizontalScrollState)
                .padding(12.dp)
        ) {
            // The 300dp minimum size keeps a large tap area when the script is empty or short. The
            // placeholder in decorationBox is shown only while the text is empty, and
            // innerTextField is drawn after it so the caret still appears.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .defaultMinSize(minWidth = 300.dp, minHeight = 300.dp)
                    .fillMaxWidth(),
                textStyle = textStyle.copy(color = LoonTextPrimary),
                visualTransformation = syntaxTransformation,
                singleLine = false,
                cursorBrush = SolidColor(IosBlue),
                decorationBox = { innerTextField ->
                    if (value.text.isEmpty()) {
                        Text(
                            text = AppStrings.get("script_editor_placeholder_rich", lang),
                            style = textStyle.copy(color = LoonTextMuted)
                        )
                    }
                    innerTextField()
                }
            )
        }
    }
}

/**
 * Confirms and performs a delete. The dialog is closed before the delete starts, so a failure is
 * reported only by toast. On success, onRefresh reloads the list.
 */
@Composable
internal fun ScriptDeleteConfirmDialog(
    item: ScriptItem,
    state: ScriptListDialogsState,
    onRefresh: () -> Unit
) {
    val lang = LocalAppLanguage.current
    val context = LocalContext.current
    // The confirm closes this dialog before the delete runs, so the delete is launched on the
    // lifecycle owner's scope (the activity's), which outlives the dialog, not on its own.
    val scope = LocalLifecycleOwner.current.lifecycleScope

    CupertinoAlertDialog(
        title = AppStrings.get("scripts_delete_title", lang),
        onDismissRequest = { state.deleteConfirmScript = null },
        message = AppStrings.get("scripts_delete_confirm_alt", lang).replace("{name}", item.name),
        confirmText = AppStrings.get("profile_delete", lang),
        dismissText = AppStrings.get("cancel", lang),
        isDestructive = true,
        onConfirm = {
            state.deleteConfirmScript = null
            scope.launch {
                // If there is no exception message, the failure toast falls back to a localised
                // string.
                ScriptManager.deleteScript(context, item.id)
                    .onSuccess { onRefresh() }
                    .onFailure { e ->
                        CupertinoToast.show(
                            message = e.message ?: AppStrings.get("scripts_delete_failed", lang),
                            isError = true
                        )
                    }
            }
        },
        onDismiss = { state.deleteConfirmScript = null },
        content = null
    )
}

/**
 * Edits a script's name and, for subscription scripts, its source URL. A script counts as a
 * subscription when its url is not blank.
 */
@Composable
internal fun ScriptEditInfoDialog(
    item: ScriptItem,
    state: ScriptListDialogsState,
    onRefresh: () -> Unit
) {
    // The text fields are bound to editingInfoName and editingInfoUrl in the shared state.
    // ScriptsDialogsHost fills them before this dialog opens.
    val lang = LocalAppLanguage.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isSubscription = item.url.isNotBlank()

    CupertinoAlertDialog(
        title = AppStrings.get("scripts_edit_info", lang),
        onDismissRequest = { state.editingInfoScript = null },
        message = null,
        confirmText = AppStrings.get("action_save", lang),
        dismissText = AppStrings.get("cancel", lang),
        isDestructive = false,
        onConfirm = {
            scope.launch {
                // The name is trimmed before saving. Local scripts have no URL field, so their
                // stored url is passed back unchanged and never replaced by the unused
                // editingInfoUrl.
                ScriptManager.updateScriptMetadata(
                    context,
                    item.id,
                    state.editingInfoName.trim(),
                    if (isSubscription) state.editingInfoUrl.trim() else item.url
                )
                    .onSuccess {
                        // The dialog closes only after a successful save. After a failure it stays
                        // open with the user's edits and shows a toast.
                        state.editingInfoScript = null
                        onRefresh()
                    }
                    .onFailure { e ->
                        CupertinoToast.show(
                            message = e.message ?: AppStrings.get("scripts_edit_failed", lang),
                            isError = true
                        )
                    }
            }
        },
        onDismiss = { state.editingInfoScript = null },
        content = {
            Column {
                OutlinedTextField(
                    value = state.editingInfoName,
                    onValueChange = { state.editingInfoName = it },
                    label = { Text(AppStrings.get("scripts_name_label", lang)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // The URL field is shown only for subscriptions. It allows up to 3 lines because
                // feed URLs are often long.
                if (isSubscription) {
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlinedTextField(
                        value = state.editingInfoUrl,
                        onValueChange = { state.editingInfoUrl = it },
                        label = { Text(AppStrings.get("scripts_url_label", lang)) },
                        singleLine = false,
                        maxLines = 3,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    )
}

/**
 * Bar shown under the editor: undo, redo, a thin divider, then a sideways-scrolling row of symbol
 * chips taken from QUICK_EDITOR_SYMBOLS.
 */
@Composable
internal fun ScriptEditorAccessoryBar(
    canUndo: Boolean,
    canRedo: Boolean,
    lang: String,
    onUndo: () -> Unit,
    onRedo: () -> Unit,
    onInsert: (text: String, caretBackOffset: Int) -> Unit
) {
    val iconButtonShape = RoundedCornerShape(10.dp)
    val chipShape = RoundedCornerShape(6.dp)
    HorizontalDivider(thickness = 0.5.dp, color = LoonSeparator)
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .background(LoonCard, RectangleShape)
                .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Undo and redo stay in the layout even when disabled. canUndo and canRedo only change
        // their tint and whether they respond to taps.
        AccessoryBarIconButton(
            iconRes = R.drawable.ic_ms_undo,
            contentDescription = AppStrings.get("undo_desc", lang),
            isEnabled = canUndo,
            shape = iconButtonShape,
            onClick = onUndo
        )
        AccessoryBarIconButton(
            iconRes = R.drawable.ic_ms_redo,
            contentDescription = AppStrings.get("redo_desc", lang),
            isEnabled = canRedo,
            shape = iconButtonShape,
            onClick = onRedo
        )
        Box(
            modifier =
                Modifier
                    .padding(horizontal = 4.dp)
                    .width(0.5.dp)
                    .height(18.dp)
                    .background(LoonSeparator, RectangleShape)
        )
        // weight(1f) lets the chip row use whatever width the buttons leave, and the row scrolls
        // when the chips do not fit.
        LazyRow(
            modifier = Modifier
                .weight(1f)
                .height(48.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Chips are keyed by label, which is unique in the list. Tapping "(" calls
            // onInsert("()", 1), so the caller can step the caret back by one and leave it between
            // the brackets.
            items(QUICK_EDITOR_SYMBOLS, key = { it.first }) { (label, insertion) ->
                Box(
                    modifier =
                    Modifier
                        .height(40.dp)
                        .clip(chipShape)
                        .clickable { onInsert(insertion.first, insertion.second) }
                        .padding(horizontal = 10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = label,
                        style = MaterialTheme.typography.labelLarge,
                        fontFamily = FontFamily.Monospace,
                        color = LoonTextPrimary
                    )
                }
            }
        }
    }
}

/**
 * Shows a spinner until the source has loaded (initialSourceCode is null), then the editor. Edits
 * cannot start against empty text that would later be overwritten by the loaded content.
 */
@Composable
internal fun ScriptEditorContentPane(
    initialSourceCode: String?,
    state: ScriptEditorDocumentState,
    highlightCache: Pair<String, AnnotatedString>?,
    isDarkMode: Boolean,
    lang: String,
    modifier: Modifier = Modifier
) {
    if (initialSourceCode == null) {
        Box(
            modifier = modifier,
            contentAlignment = Alignment.Center
        ) {
            CupertinoActivityIndicator(
                size = 24.dp,
                color = IosBlue
            )
        }
    } else {
        // Every edit is routed to the document state's onValueChange, which owns the text,
        // selection and undo history.
        ScriptCodeCanvas(
            value = state.textFieldValue,
            highlightCache = highlightCache,
            isDarkMode = isDarkMode,
            lang = lang,
            onValueChange = { state.updateCode(it) },
            modifier = modifier
        )
    }
}

/**
 * Hosts the editor's two dialogs. The discard alert and the name prompt are controlled by separate
 * flags, so each is shown on its own.
 */
@Composable
internal fun ScriptEditorDialogsHost(
    isAlertDialogVisible: Boolean,
    isRenaming: Boolean,
    isExistingScript: Boolean,
    currentName: String,
    lang: String,
    onDiscard: () -> Unit,
    onCancelDiscard: () -> Unit,
    onNameChange: (String) -> Unit,
    onNameConfirm: () -> Unit,
    onNameCancel: () -> Unit
) {
    // Confirming calls onDiscard, which leaves the editor without saving. Cancelling only hides
    // the alert.
    if (isAlertDialogVisible) {
        CupertinoAlertDialog(
            title = AppStrings.get("cancel", lang),
            onDismissRequest = onCancelDiscard,
            message = AppStrings.get("scripts_discard_confirm", lang),
            confirmText = AppStrings.get("confirm", lang),
            dismissText = AppStrings.get("cancel", lang),
            isDestructive = true,
            onConfirm = onDiscard,
            onDismiss = onCancelDiscard,
            content = null
        )
    }

    if (isRenaming) {
        ScriptEditorNameDialog(
            isExistingScript = isExistingScript,
            currentName = currentName,
            lang = lang,
            onNameChange = onNameChange,
            onConfirm = onNameConfirm,
            onDismiss = onNameCancel
        )
    }
}

/**
 * Name prompt for saving. The title reads as a name label for an existing script, or as a save
 * title for a new one. The field is controlled by the caller through currentName and onNameChange.
 */
@Composable
internal fun ScriptEditorNameDialog(
    isExistingScript: Boolean,
    currentName: String,
    lang: String,
    onNameChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    CupertinoAlertDialog(
        title = if (isExistingScript) {
            AppStrings.get("scripts_name_label", lang)
        } else {
            AppStrings.get("scripts_save_title", lang)
        },
        onDismissRequest = onDismiss,
        message = null,
        confirmText = AppStrings.get("action_save", lang),
        dismissText = AppStrings.get("cancel", lang),
        isDestructive = false,
        onConfirm = onConfirm,
        onDismiss = onDismiss,
        content = {
            OutlinedTextField(
                value = currentName,
                onValueChange = onNameChange,
                label = { Text(AppStrings.get("scripts_name_label", lang)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }
    )
}

/**
 * Large-title nav bar with a single Save action. When canSave is false, the action is disabled in
 * iosPressable and dimmed to 40% alpha, so it stays visible but does nothing.
 */
@Composable
internal fun ScriptEditorNavBar(
    title: String,
    canSave: Boolean,
    lang: String,
    onBack: () -> Unit,
    onAction: () -> Unit
) {
    val shape = RoundedCornerShape(10.dp)
    CupertinoNavBar(
        title = title,
        largeTitle = true,
        showBack = true,
        onBack = onBack,
        actions = {
            Box(
                modifier =
                    Modifier
                        .heightIn(min = 48.dp)
                        .clip(shape)
                        .iosPressable(enabled = canSave, shape = shape, onClick = onAction),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = AppStrings.get("action_save", lang),
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                    color = if (canSave) {
                        IosBlue
                    } else {
                        IosBlue.copy(alpha = 0.4f)
                    },
                    modifier = Modifier.padding(horizontal = 16.dp)
                )
            }
        }
    )
}

/**
 * Lays out the editor page: nav bar, code pane, accessory bar. It also recomputes syntax
 * highlighting in the background whenever the text or theme changes.
 */
@Composable
internal fun ScriptEditorScaffold(
    title: String,
    initialSourceCode: String?,
    isSaving: Boolean,
    editorDocumentState: ScriptEditorDocumentState,
    isDarkMode: Boolean,
    lang: String,
    onBack: () -> Unit,
    onAction: () -> Unit
) {
    val iosHaptic = rememberIosHaptic()
    val text = editorDocumentState.textFieldValue.annotatedString.text
    // Keyed on dark mode, so switching themes drops the old highlight at once instead of showing
    // colours meant for the other theme.
    val highlightState = remember(isDarkMode) { mutableStateOf<Pair<String, AnnotatedString>?>(null) }
    // Restarts on every text change. LaunchedEffect cancels the previous run when its keys change,
    // so only the latest text's highlighting finishes and is stored.
    LaunchedEffect(text, isDarkMode, initialSourceCode) {
        // Nothing is highlighted while the source is still loading.
        if (initialSourceCode == null) return@LaunchedEffect
        // Highlighting is computed off the main thread
        highlightState.value = withContext(Dispatchers.Default) {
            // The text is stored with its highlight so the consumer can tell which text the spans
            // were computed for. While typing, the stored text may be one or more edits behind.
            text to highlightScript(text, isDarkMode)
        }
    }

    // Insets are applied to the whole column. imePadding keeps the accessory bar just above the
    // keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LoonCard, RectangleShape)
            .statusBarsPadding()
            .navigationBarsPadding()
            .windowInsetsPadding(WindowInsets.displayCutout.only(WindowInsetsSides.Horizontal))
            .imePadding()
    ) {
        // A new, still unnamed script shows the "new script" title instead of an empty bar.
        val resolvedTitle = if (title.isBlank()) {
            AppStrings.get("scripts_new", lang)
        } else {
            title
        }

        // Saving is blocked during an in-flight save and before the source has loaded.
        ScriptEditorNavBar(
            title = resolvedTitle,
            canSave = !isSaving && initialSourceCode != null,
            lang = lang,
            onBack = onBack,
            onAction = onAction
        )

        // weight(1f) gives the code pane all height between the nav bar and the accessory bar.
        ScriptEditorContentPane(
            initialSourceCode = initialSourceCode,
            state = editorDocumentState,
            highlightCache = highlightState.value,
            isDarkMode = isDarkMode,
            lang = lang,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        )

        // Undo is possible when the index is past the first snapshot. Redo is possible when
        // snapshots exist after it: with a stack of size 3 and index 2 there is nothing to redo,
        // and with index 1 there is.
        ScriptEditorAccessoryBar(
            canUndo = editorDocumentState.undoIndex > 0,
            canRedo = editorDocumentState.undoIndex < editorDocumentState.undoStack.size - 1,
            lang = lang,
            onUndo = {
                iosHaptic.actionPerform()
                editorDocumentState.undo()
            },
            onRedo = {
                iosHaptic.actionPerform()
                editorDocumentState.redo()
            },
            onInsert = { insertText, caretBackOffset ->
                iosHaptic.actionPerform()
                editorDocumentState.insertToken(insertText, caretBackOffset)
            }
        )
    }
}

/**
 * Editor for one script, existing or new. It loads the source, keeps unsaved text through
 * configuration changes, reports whether edits are unsaved, guards the back action, and saves
 * through launchScriptSave, asking for a name first when needed.
 */
@Composable
internal fun ScriptEditorScreen(
    scriptId: String?,
    initialItem: ScriptItem?,
    initialName: String?,
    initialContent: String?,
    onUnsavedChange: (Boolean) -> Unit,
    onBack: () -> Unit,
    onSaved: () -> Unit
) {
    // All of this state belongs to one editor instance. ScriptsAnimatedHost recreates the screen
    // whenever the list/editor switch happens.
    val lang = LocalAppLanguage.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val iosHaptic = rememberIosHaptic()
    val isDarkMode = LocalLoonColors.current.isDark
    // Key for the saveable state, made from the id and the initial name. An existing script "abc"
    // gives "abc:", and a template gives ":script_template_basic". Opening a different script
    // therefore starts with a fresh name and draft instead of the previous one.
    val rememberIdentityKey = (scriptId ?: "") + ":" + (initialName ?: "")

    // Holds the item being edited, or null for a new script. It is reset when the id or the passed
    // item changes.
    var savedItem by remember(scriptId, initialItem) { mutableStateOf(initialItem) }
    // Null means "not loaded yet", and the UI shows a spinner and blocks saving while it is null.
    // An empty string is a loaded but empty script.
    var sourceCode by remember(scriptId, initialContent) { mutableStateOf<String?>(null) }

    // Loads the text once per script. An existing item is read on the IO dispatcher, and a null
    // read becomes "". A new script uses the provided content, or "" when there is none.
    LaunchedEffect(scriptId, initialItem, initialContent) {
        val item = savedItem
        sourceCode = if (item != null) {
            withContext(Dispatchers.IO) { ScriptManager.readScriptContent(context, item) } ?: ""
        } else {
            initialContent ?: ""
        }
    }

    val currentItem = savedItem
    val currentSource = sourceCode

    var scriptName by rememberSaveable(rememberIdentityKey) {
        // The starting name is the item's name if there is one. Otherwise initialName is treated
        // as a string key and resolved through AppStrings, which is how a template's nameKey
        // becomes a readable name. Otherwise the name is "".
        mutableStateOf(initialItem?.name ?: initialName?.let { AppStrings.get(it, lang) } ?: "")
    }
    // Keeps the title in sync when the item's name changes while the editor is open.
    LaunchedEffect(currentItem?.name) {
        if (currentItem != null) {
            scriptName = currentItem.name
        }
    }

    // Unsaved editor text, kept across configuration changes
    var draftContent by rememberSaveable(rememberIdentityKey) { mutableStateOf<String?>(null) }
    // These flags use plain remember, so an open name prompt or discard alert closes after a
    // configuration change, while the name and draft survive.
    var isRenaming by remember { mutableStateOf(false) }
    var pendingName by remember { mutableStateOf("") }
    var isSaving by remember { mutableStateOf(false) }
    var showDiscardAlert by remember { mutableStateOf(false) }

    // Recreated when the loaded source changes. A saved draft takes priority over the file text,
    // so edits kept across a configuration change come back. The caret starts at offset 0, and the
    // callback copies each reported text into draftContent.
    val editorDocumentState = remember(currentSource) {
        ScriptEditorDocumentState(
            TextFieldValue(draftContent ?: currentSource ?: "", TextRange.Zero),
            { newText -> draftContent = newText }
        )
    }

    // Rebuilt on every recomposition, so a save always sees the current item, language and scope.
    // A successful save clears the draft before telling the caller.
    val saveContext = ScriptSaveContext(
        context = context,
        existingScript = currentItem,
        lang = lang,
        scope = scope,
        onSavingChange = { isSaving = it },
        onSaved = {
            draftContent = null
            onSaved()
        }
    )

    // False while loading. Otherwise it compares the live text with the loaded text. Loading "a"
    // and typing "b" gives true, and deleting the "b" again gives false. A restored draft that
    // differs from the file counts as unsaved.
    val hasUnsavedChanges =
        currentSource != null && editorDocumentState.textFieldValue.annotatedString.text != currentSource

    // Reports only on change, so the parent learns whether leaving would lose edits.
    LaunchedEffect(hasUnsavedChanges) {
        onUnsavedChange(hasUnsavedChanges)
    }

    // The nav bar back button. With unsaved edits it asks first. Otherwise it clears the draft so
    // a later editor with the same key does not bring the old text back.
    val onBackRequest = {
        if (hasUnsavedChanges) {
            showDiscardAlert = true
        } else {
            draftContent = null
            onBack()
        }
    }

    // System back does what the nav bar's back does: it asks first while there are unsaved edits,
    // and otherwise returns to the list (not past it to the screen below Scripts).
    BackHandler(onBack = onBackRequest)

    ScriptEditorScaffold(
        title = scriptName,
        initialSourceCode = currentSource,
        isSaving = isSaving,
        editorDocumentState = editorDocumentState,
        isDarkMode = isDarkMode,
        lang = lang,
        onBack = onBackRequest,
        onAction = {
            iosHaptic.actionPerform()
            if (!isSaving && currentSource != null) {
                // A new script, or one whose name is blank, cannot be saved directly, so the name
                // prompt opens first, prefilled with the current name.
                if (currentItem == null || scriptName.isBlank()) {
                    pendingName = scriptName
                    isRenaming = true
                } else {
                    // An existing, named script saves right away with the text as it is now.
                    launchScriptSave(saveContext, editorDocumentState.textFieldValue.annotatedString.text, scriptName)
                }
            }
        }
    )

    ScriptEditorDialogsHost(
        isAlertDialogVisible = showDiscardAlert,
        isRenaming = isRenaming,
        isExistingScript = currentItem != null,
        currentName = pendingName,
        lang = lang,
        onDiscard = {
            showDiscardAlert = false
            draftContent = null
            onBack()
        },
        onCancelDiscard = { showDiscardAlert = false },
        onNameChange = { pendingName = it },
        onNameConfirm = {
            val name = pendingName.trim()
            if (name.isEmpty()) {
                // An empty name, after trimming, keeps the prompt open with an error toast.
                CupertinoToast.show(message = AppStrings.get("scripts_name_required", lang), isError = true)
            } else if (!isSaving && currentSource != null) {
                // The trimmed name becomes the title and the prompt closes before the save starts.
                // The same name is passed to the save, so the stored name and the title match.
                scriptName = name
                isRenaming = false
                launchScriptSave(saveContext, editorDocumentState.textFieldValue.annotatedString.text, name)
            }
        },
        onNameCancel = { isRenaming = false }
    )
}

/**
 * Long-press menu for one script. "Update" appears only for subscription scripts. Each action
 * closes the sheet before running its callback, and Delete comes last, marked destructive.
 */
@Composable
internal fun ScriptItemActionSheet(
    item: ScriptItem,
    lang: String,
    onDismiss: () -> Unit,
    onUpdateScript: (ScriptItem) -> Unit,
    onEditCode: (ScriptItem) -> Unit,
    onEditInfo: () -> Unit,
    onDelete: () -> Unit
) {
    val iosHaptic = rememberIosHaptic()
    val isSubscription = item.url.isNotBlank()

    CupertinoActionSheet(
        onDismiss = onDismiss,
        title = item.name,
        message = null,
        items = buildList {
            if (isSubscription) {
                add(
                    CupertinoActionSheetItem(
                        text = AppStrings.get("profile_update", lang),
                        onClick = {
                            iosHaptic.actionPerform()
                            onDismiss()
                            onUpdateScript(item)
                        },
                        isDestructive = false
                    )
                )
            }
            add(
                CupertinoActionSheetItem(
                    text = AppStrings.get("scripts_edit_code", lang),
                    onClick = {
                        iosHaptic.actionPerform()
                        onDismiss()
                        onEditCode(item)
                    },
                    isDestructive = false
                )
            )
            add(
                CupertinoActionSheetItem(
                    text = AppStrings.get("scripts_edit_info", lang),
                    onClick = {
                        iosHaptic.actionPerform()
                        onDismiss()
                        onEditInfo()
                    },
                    isDestructive = false
                )
            )
            add(
                CupertinoActionSheetItem(
                    text = AppStrings.get("profile_delete", lang),
                    onClick = {
                        iosHaptic.actionPerform()
                        onDismiss()
                        onDelete()
                    },
                    isDestructive = true
                )
            )
        },
        cancelLabel = AppStrings.get("cancel", lang)
    )
}

/**
 * One row in the script list. A tap opens the editor and a long press opens the action sheet, both
 * through combinedClickable. A spinner appears at the end while this script is updating.
 */
@Composable
internal fun ScriptListCard(
    item: ScriptItem,
    isUpdating: Boolean,
    lang: String,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    val isSubscription = item.url.isNotBlank()
    val cardShape = RoundedCornerShape(14.dp)
    val interactionSource = remember { MutableInteractionSource() }
    // indication is null, so combinedClickable draws no ripple. The interaction source is
    // remembered so it stays the same across recompositions.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(cardShape)
            .iosFocusRing(cardShape)
            .combinedClickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Button,
                onLongClick = onLongClick,
                onClick = onClick
            ),
        shape = cardShape,
        color = LoonCard,
        border = BorderStroke(0.5.dp, LoonCardBorder)
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ScriptTypeIconBadge(isSubscription = isSubscription)
            Spacer(modifier = Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                // Long names wrap to at most two lines and then end with an ellipsis, so one row
                // never grows without limit.
                Text(
                    item.name,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = LoonTextPrimary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.height(2.dp))
                // The subtitle depends only on whether url is blank: a non-blank url labels the
                // script as a subscription, otherwise as local.
                Text(
                    if (isSubscription) {
                        AppStrings.get("scripts_subscription", lang)
                    } else {
                        AppStrings.get("scripts_local", lang)
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = LoonTextSecondary
                )
            }
            if (isUpdating) {
                CupertinoActivityIndicator(
                    size = 16.dp,
                    color = IosBlue
                )
            }
        }
    }
}

/**
 * Bottom sheet listing SCRIPT_TEMPLATES in order. Picking a row hands the template to onPick,
 * which is left to close the sheet.
 */
@Composable
internal fun ScriptTemplatePickerSheet(
    lang: String,
    onDismiss: () -> Unit,
    onPick: (ScriptTemplate) -> Unit
) {
    CupertinoModalBottomSheet(
        onDismiss = onDismiss,
        title = AppStrings.get("scripts_add_from_template", lang)
    ) {
        // Name and description are looked up through AppStrings by the template's keys, so they
        // follow the app language.
        SCRIPT_TEMPLATES.forEach { template ->
            val itemShape = RoundedCornerShape(12.dp)
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 4.dp)
                        .clip(itemShape)
                        .iosHighlightPressable(onClick = { onPick(template) })
                        .background(LoonCard, itemShape)
                        .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_ms_code),
                    contentDescription = null,
                    tint = IosBlue,
                    modifier = Modifier.size(20.dp)
                )
                Spacer(modifier = Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = AppStrings.get(template.nameKey, lang),
                        style = MaterialTheme.typography.titleSmall,
                        color = LoonTextPrimary
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = AppStrings.get(template.descKey, lang),
                        style = MaterialTheme.typography.bodySmall,
                        color = LoonTextSecondary
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
    }
}

/**
 * Small square badge that tells the script types apart: a blue download icon for subscriptions and
 * an orange code icon for local scripts, each on a 12% tint of its colour.
 */
@Composable
internal fun ScriptTypeIconBadge(
    isSubscription: Boolean
) {
    Box(
        modifier =
        Modifier
            .size(34.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(
                (if (isSubscription) IosBlue else IosOrange).copy(alpha = 0.12f),
                RectangleShape
            ),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(
                if (isSubscription) {
                    R.drawable.ic_ms_cloud_download
                } else {
                    R.drawable.ic_ms_code
                }
            ),
            contentDescription = null,
            tint = if (isSubscription) IosBlue else IosOrange,
            modifier = Modifier.size(18.dp)
        )
    }
}

/**
 * Imports a script from a URL typed or pasted into the shared importUrl field. The dialog stays
 * open during the request and on failure, and it closes only on success.
 */
@Composable
internal fun ScriptUrlImportDialog(
    state: ScriptListDialogsState,
    onRefresh: () -> Unit
) {
    val lang = LocalAppLanguage.current
    val context = LocalContext.current
    val scope = LocalLifecycleOwner.current.lifecycleScope

    // While a request is running, the confirm label switches to the "importing" string, driven by
    // isImportingUrl.
    CupertinoAlertDialog(
        title = AppStrings.get("scripts_url_import", lang),
        onDismissRequest = { state.showUrlImportDialog = false },
        message = null,
        confirmText = AppStrings.get(
            if (state.isImportingUrl) "importing" else "scripts_import",
            lang
        ),
        dismissText = AppStrings.get("cancel", lang),
        isDestructive = false,
        onConfirm = {
            val url = state.importUrl.trim()
            if (url.isNotEmpty() && !state.isImportingUrl) {
                state.isImportingUrl = true
                // Clears the previous error before retrying, so old failure text is not left under
                // a new attempt.
                state.errorMessage = null
                scope.launch {
                    // On success, the busy flag is cleared, the dialog is closed and the list is
                    // reloaded. On failure, the dialog stays open with the error message shown
                    // under the field.
                    ScriptManager.importScriptFromUrl(context, url)
                        .onSuccess {
                            state.isImportingUrl = false
                            state.showUrlImportDialog = false
                            onRefresh()
                        }
                        .onFailure { e ->
                            state.isImportingUrl = false
                            // The localised fallback is used when the exception has no message.
                            state.errorMessage = e.message ?: AppStrings.get("scripts_import_failed", lang)
                        }
                }
            }
        },
        onDismiss = { state.showUrlImportDialog = false },
        content = {
            Column {
                OutlinedTextField(
                    value = state.importUrl,
                    onValueChange = { state.importUrl = it },
                    label = { Text(AppStrings.get("scripts_url_label", lang)) },
                    placeholder = { Text("https://example.com/script.js", style = MaterialTheme.typography.bodySmall) },
                    singleLine = false,
                    minLines = 2,
                    maxLines = 4,
                    modifier = Modifier.fillMaxWidth()
                )
                state.errorMessage?.let { msg ->
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        msg,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }
        }
    )
}

/**
 * Switches between the script list and the editor with a sideways slide, or with a cross-fade when
 * reduce motion is on.
 */
@Composable
internal fun ScriptsAnimatedHost(
    target: ScriptEditorTarget?,
    reduceMotion: Boolean,
    controller: ScriptsListController,
    onBack: () -> Unit,
    onEditorUnsavedChange: (Boolean) -> Unit,
    onCloseEditor: () -> Unit,
    onEditorSaved: () -> Unit,
    onAdd: () -> Unit,
    onItemClick: (ScriptItem) -> Unit,
    onItemLongClick: (ScriptItem) -> Unit
) {
    // contentKey only tells "editor" from "list". Moving from one editor target straight to
    // another does not start a transition.
    AnimatedContent(
        targetState = target,
        transitionSpec = {
            if (reduceMotion) {
                fadeIn() togetherWith fadeOut()
            } else if (targetState != null) {
                // Opening the editor: it slides in from the right by its full width while the list
                // drifts left by a quarter width, e.g. 100px and 25px on a 100px-wide screen.
                slideInHorizontally { it } togetherWith slideOutHorizontally { -it / 4 }
            } else {
                // Closing is the reverse: the list comes back from a quarter width on the left
                // while the editor slides out to the right.
                slideInHorizontally { -it / 4 } togetherWith slideOutHorizontally { it }
            }
        },
        label = "scripts_page_transition",
        contentKey = { it != null }
    ) { editorTarget ->
        if (editorTarget != null) {
            // The editor receives the target's id, resolved item, name key and starting content.
            // The item is null when the id is not found in the loaded list.
            ScriptEditorScreen(
                scriptId = editorTarget.existingScriptId,
                initialItem = editorTarget.existingScript,
                initialName = editorTarget.templateNameKey,
                initialContent = editorTarget.templateCode,
                onUnsavedChange = onEditorUnsavedChange,
                onBack = onCloseEditor,
                onSaved = onEditorSaved
            )
        } else {
            ScriptsListScaffold(
                scripts = controller.scripts,
                updatingIds = controller.updatingScriptIds,
                isUpdatingAll = controller.isUpdatingAll,
                actions =
                    ScriptsScaffoldActions(
                        onBack = onBack,
                        onUpdateAll = { controller.updateAll() },
                        onAdd = onAdd,
                        onItemClick = onItemClick,
                        onItemLongClick = onItemLongClick
                    )
            )
        }
    }
}

/**
 * Shows whichever list dialogs the shared state marks as open. Each check is independent, so the
 * action sheet and the dialog it opens can be on screen at the same time.
 */
@Composable
internal fun ScriptsDialogsHost(
    state: ScriptListDialogsState,
    readClipboardText: () -> String?,
    callbacks: ScriptDialogsCallbacks
) {
    val onRefresh = callbacks.onRefresh
    val lang = LocalAppLanguage.current
    val iosHaptic = rememberIosHaptic()

    if (state.showAddSheet) {
        ScriptAddActionSheet(state = state, lang = lang, readClipboardText = readClipboardText, callbacks = callbacks)
    }

    // Picking a template closes the picker before the new editor is opened by the callback.
    if (state.showTemplateSheet) {
        ScriptTemplatePickerSheet(
            lang = lang,
            onDismiss = { state.showTemplateSheet = false },
            onPick = { template ->
                iosHaptic.actionPerform()
                state.showTemplateSheet = false
                callbacks.onCreateFromTemplate(template)
            }
        )
    }

    if (state.showUrlImportDialog) {
        ScriptUrlImportDialog(state = state, onRefresh = onRefresh)
    }

    // Shown while actionSheetScript is set. The sheet clears it on dismiss, and each of its
    // actions dismisses first.
    state.actionSheetScript?.let { actionScript ->
        ScriptItemActionSheet(
            item = actionScript,
            lang = lang,
            onDismiss = { state.actionSheetScript = null },
            onUpdateScript = callbacks.onUpdateSingle,
            onEditCode = callbacks.onEditCode,
            onEditInfo = {
                state.editingInfoName = actionScript.name
                state.editingInfoUrl = actionScript.url
                state.editingInfoScript = actionScript
            },
            onDelete = { state.deleteConfirmScript = actionScript }
        )
    }

    // Each of these dialogs is shown while its field holds a script, and the dialog clears the
    // field to close itself.
    state.editingInfoScript?.let { infoScript ->
        ScriptEditInfoDialog(item = infoScript, state = state, onRefresh = onRefresh)
    }

    state.deleteConfirmScript?.let { deleteScript ->
        ScriptDeleteConfirmDialog(item = deleteScript, state = state, onRefresh = onRefresh)
    }
}

/**
 * Placeholder shown when no scripts exist: a faded code icon and a short message, 100dp below the
 * nav bar.
 */
@Composable
internal fun ScriptsEmptyState(lang: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 100.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                painter = painterResource(R.drawable.ic_ms_code),
                contentDescription = null,
                tint = LoonTextMuted.copy(alpha = 0.4f),
                modifier = Modifier.size(44.dp)
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                AppStrings.get("scripts_empty_short", lang),
                style = body(),
                color = LoonTextSecondary
            )
        }
    }
}

/**
 * The list page: a large nav bar with refresh-all and add buttons above either the empty state or
 * a lazy list of cards.
 */
@Composable
internal fun ScriptsListScaffold(
    scripts: List<ScriptItem>,
    updatingIds: Set<String>,
    isUpdatingAll: Boolean,
    actions: ScriptsScaffoldActions
) {
    val lang = LocalAppLanguage.current
    // This column pads status bars and cutouts but not the navigation bar. The list therefore adds
    // the bottom inset itself, so the last card can scroll clear of the system bar.
    val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(LoonBg, RectangleShape)
                .statusBarsPadding()
                .windowInsetsPadding(WindowInsets.displayCutout.only(WindowInsetsSides.Horizontal))
    ) {
        CupertinoNavBar(
            title = AppStrings.get("scripts_title", lang),
            largeTitle = true,
            showBack = true,
            onBack = actions.onBack,
            actions = {
                ScriptsNavBarActions(
                    isUpdating = isUpdatingAll,
                    lang = lang,
                    onRefresh = actions.onUpdateAll,
                    onAdd = actions.onAdd
                )
            }
        )
        LoonResponsiveContent(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            // The empty state depends only on the list passed in.
            if (scripts.isEmpty()) {
                ScriptsEmptyState(lang)
            } else {
                LazyColumn(
                    contentPadding =
                        PaddingValues(
                            start = 16.dp,
                            top = 8.dp,
                            end = 16.dp,
                            bottom = 28.dp + bottomPadding
                        ),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Keyed by id so rows keep their state when the list order changes. A row
                    // shows its spinner while its id is in updatingIds.
                    items(scripts, key = { it.id }) { item ->
                        ScriptListCard(
                            item = item,
                            isUpdating = item.id in updatingIds,
                            lang = lang,
                            onClick = { actions.onItemClick(item) },
                            onLongClick = { actions.onItemLongClick(item) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Refresh-all and add buttons. While an update is running, refresh is disabled and its icon is
 * replaced by a spinner. Add is always enabled.
 */
@Composable
internal fun ScriptsNavBarActions(
    isUpdating: Boolean,
    lang: String,
    onRefresh: () -> Unit,
    onAdd: () -> Unit
) {
    val iosHaptic = rememberIosHaptic()
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        val refreshShape = CircleShape
        Box(
            modifier =
                Modifier
                    .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                    .clip(refreshShape)
                    .iosPressable(
                        enabled = !isUpdating,
                        shape = refreshShape,
                        onClick = {
                            iosHaptic.actionPerform()
                            onRefresh()
                        }
                    ),
            contentAlignment = Alignment.Center
        ) {
            if (isUpdating) {
                CupertinoActivityIndicator(
                    size = 18.dp,
                    color = IosBlue
                )
            } else {
                IconWithWord(
                    painter = painterResource(R.drawable.ic_ms_refresh),
                    contentDescription = AppStrings.get("scripts_update_all_desc", lang),
                    tint = IosBlue,
                    modifier = Modifier.size(20.dp)
                )
            }
        }
        // Unlike refresh, the add button does not fire a haptic itself, because its onAdd caller
        // does.
        Box(
            modifier =
                Modifier
                    .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                    .clip(CircleShape)
                    .iosPressable(
                        shape = CircleShape,
                        onClick = onAdd
                    ),
            contentAlignment = Alignment.Center
        ) {
            IconWithWord(
                painter = painterResource(R.drawable.ic_ms_add),
                contentDescription = AppStrings.get("scripts_add_desc", lang),
                tint = IosBlue,
                word = AppStrings.get("action_add", lang),
                modifier = Modifier.size(20.dp)
            )
        }
    }
}

/**
 * Entry point for the scripts feature. It owns the list controller, the editor navigation state,
 * the dialog state and the file picker, and joins them through ScriptsAnimatedHost and
 * ScriptsDialogsHost.
 */
@Composable
internal fun ScriptsScreen(
    onBack: () -> Unit,
    onScriptsChanged: () -> Unit,
    onUnsavedEditorChange: (Boolean) -> Unit
) {
    val lang = LocalAppLanguage.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val iosHaptic = rememberIosHaptic()
    val clipboardReadText = rememberClipboardReadText()
    val reduceMotion = LocalReduceMotion.current
    // The controller lives across recompositions, so it reads the callback through this updated
    // state and always calls the caller's latest onScriptsChanged.
    val currentOnScriptsChanged by rememberUpdatedState(onScriptsChanged)

    // A new controller is built when the context, language or scope changes. The LaunchedEffect
    // keyed on the controller then reloads it.
    val controller = remember(context, lang, scope) {
        ScriptsListController(context, lang, scope) { currentOnScriptsChanged() }
    }

    // These four are saveable, so an open editor and the script it points at survive configuration
    // changes.
    var editorOpen by rememberSaveable { mutableStateOf(false) }
    var editingId by rememberSaveable { mutableStateOf<String?>(null) }
    var editingName by rememberSaveable { mutableStateOf<String?>(null) }
    var editingContent by rememberSaveable { mutableStateOf<String?>(null) }
    // Not saveable. After recreation it starts false, and the editor sets it again through
    // onUnsavedChange once its own state is restored.
    var editorDirty by remember { mutableStateOf(false) }

    val dialogsState = remember { ScriptListDialogsState() }

    // Sets the target first and opens last. The dirty flag is reset so a new editor never inherits
    // the previous one's unsaved status.
    val openEditor = { id: String?, name: String?, content: String? ->
        editingId = id
        editingName = name
        editingContent = content
        editorDirty = false
        editorOpen = true
    }

    // Clears the target along with the open flag, so the next open starts from nothing.
    val closeEditor = {
        editorOpen = false
        editingId = null
        editingName = null
        editingContent = null
        editorDirty = false
    }

    // Rebuilt on every recomposition. The item is looked up by id in the current list and is null
    // when the id is null or not yet loaded.
    val animatedEditorTarget =
        if (editorOpen) {
            val id = editingId
            val item = if (id != null) controller.scripts.firstOrNull { it.id == id } else null
            ScriptEditorTarget(editingId, item, editingName, editingContent)
        } else {
            null
        }

    val currentOnUnsavedEditorChange by rememberUpdatedState(onUnsavedEditorChange)
    // Only an open editor with edits counts as unsaved.
    val hasUnsavedEditor = editorOpen && editorDirty
    // Reports on each change, and reports false when this screen leaves composition, so the caller
    // is never left holding a stale "unsaved" state.
    DisposableEffect(hasUnsavedEditor) {
        currentOnUnsavedEditorChange(hasUnsavedEditor)
        onDispose { currentOnUnsavedEditorChange(false) }
    }

    // Loads the list when the screen first appears and again whenever the controller is rebuilt.
    LaunchedEffect(controller) {
        controller.reload()
    }

    // A suspend wrapper kept stable per controller, so the picker callback below can await the
    // reload inside its coroutine.
    val reloadScripts = remember<suspend () -> Unit>(controller) { { controller.reload() } }

    // The system content picker returns a null uri when the user cancels, and nothing happens
    // then. A picked file is imported and the list is reloaded, and a failure shows a toast.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            scope.launch {
                ScriptManager.importLocalScript(context, uri)
                    .onSuccess { reloadScripts() }
                    .onFailure { e ->
                        CupertinoToast.show(
                            message = e.message ?: AppStrings.get("scripts_import_failed", lang),
                            isError = true
                        )
                    }
            }
        }
    }

    // List actions: a tap opens the editor for that script's id, and a long press opens its action
    // sheet. A save closes the editor first and then reloads the list.
    ScriptsAnimatedHost(
        target = animatedEditorTarget,
        reduceMotion = reduceMotion,
        controller = controller,
        onBack = onBack,
        onEditorUnsavedChange = { editorDirty = it },
        onCloseEditor = closeEditor,
        onEditorSaved = {
            closeEditor()
            scope.launch { controller.reload() }
        },
        onAdd = {
            iosHaptic.actionPerform()
            dialogsState.showAddSheet = true
        },
        onItemClick = { item ->
            iosHaptic.actionPerform()
            openEditor(item.id, null, null)
        },
        onItemLongClick = { item ->
            iosHaptic.actionPerform()
            dialogsState.actionSheetScript = item
        }
    )

    // "New" opens an empty editor. A template opens one with its name key and content. Editing
    // code opens by id, so the text is read from storage.
    val dialogCallbacks =
        ScriptDialogsCallbacks(
            onCreateNew = { openEditor(null, null, null) },
            onImportLocalFile = { launcher.launch("text/*") },
            onRefresh = { scope.launch { controller.reload() } },
            onCreateFromTemplate = { template -> openEditor(null, template.nameKey, template.code) },
            onEditCode = { item -> openEditor(item.id, null, null) },
            onUpdateSingle = controller::updateSingle
        )

    ScriptsDialogsHost(
        state = dialogsState,
        readClipboardText = clipboardReadText,
        callbacks = dialogCallbacks
    )
}

/**
 * Saves editor text as a new local script or over an existing one. Blank text is rejected at once,
 * before the saving flag is set. The result is reported through the callbacks in the given
 * ScriptSaveContext.
 */
internal fun launchScriptSave(
    context: ScriptSaveContext,
    content: String,
    saveName: String
) {
    // Text made only of whitespace counts as blank and is refused with a toast. The save never
    // starts, so isSaving is not touched.
    if (content.isBlank()) {
        CupertinoToast.show(
            message = AppStrings.get("scripts_content_required", context.lang),
            isError = true
        )
        return
    }

    // Set before the coroutine starts, so the Save button is disabled at once and a second tap
    // cannot start a parallel save.
    context.onSavingChange(true)
    context.scope.launch {
        val existing = context.existingScript
        // A null existingScript means the script is new, so it is created under saveName. Otherwise
        // the existing item is updated with the new name and content.
        val result = if (existing == null) {
            ScriptManager.saveLocalScript(context.context, saveName, content)
        } else {
            ScriptManager.updateScript(context.context, existing, saveName, content)
        }
        // Cleared before the result is handled, so the button comes back after a failure as well
        // as after a success.
        context.onSavingChange(false)
        result
            .onSuccess { saved ->
                if (existing == null) {
                    // Only newly created scripts are attached to profiles. Updating an existing
                    // script leaves profile links alone.
                    linkScriptToEnabledProfiles(context.context, saved.id)
                }
                context.onSaved()
            }
            .onFailure { e ->
                CupertinoToast.show(
                    message = e.message ?: AppStrings.get("scripts_save_failed", context.lang),
                    isError = true
                )
            }
    }
}

/**
 * Appends a script id to every profile that has scripts enabled and does not already list it.
 * Profiles with scripts disabled are left unchanged.
 */
internal fun linkScriptToEnabledProfiles(context: Context, scriptId: String) {
    val profiles = ConfigManager.getProfiles(context)
    profiles.forEach { profile ->
        if (profile.scriptEnabled) {
            val currentIds = profile.scriptIds
            // The contains check stops duplicates. Profiles that already list the id are not
            // rewritten at all.
            if (!currentIds.contains(scriptId)) {
                // The new id goes at the end, so ids [a] plus b become [a, b] and existing entries
                // keep their order.
                val updatedIds = currentIds + scriptId
                val updatedProfile = profile.copy(scriptIds = updatedIds)
                ProfileStore.saveProfileMetadata(context, updatedProfile)
            }
        }
    }
}

/**
 * Updates subscription scripts from their URLs one at a time, in list order, and returns the
 * number that succeeded and the number that failed.
 */
internal suspend fun runRemoteUpdates(
    context: Context,
    urlScripts: List<ScriptItem>,
    onScriptUpdated: (String) -> Unit
): Pair<Int, Int> {
    var successCount = 0
    var failureCount = 0
    urlScripts.forEach { script ->
        val result = ScriptManager.updateScriptFromRemote(context, script)
        // Called after each attempt, whether it succeeded or failed, so the caller can clear that
        // script's updating mark either way.
        onScriptUpdated(script.id)
        if (result.isSuccess) {
            successCount++
        } else {
            failureCount++
        }
    }
    // Three scripts with one failure return (2, 1). An empty list returns (0, 0).
    return Pair(successCount, failureCount)
}
