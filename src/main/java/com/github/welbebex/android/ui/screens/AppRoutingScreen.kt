/*
 * Per-app routing: the mode (off, whitelist or blacklist) and, unless it is off, the installed apps
 * with a check mark on each selected package. A search bar filters the list by name or package; the
 * nav bar's menu selects all listed apps, inverts the selection of the listed apps
 * (AppRoutingSelectAction) or shows and hides system apps. The caller owns the mode, the selection
 * and the app list: this screen reports each change and asks for the list when it opens.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.data.AppInfoManager
import com.github.welbebex.android.data.InstalledApp
import com.github.welbebex.android.data.PerAppProxyMode
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.ui.components.CupertinoActionSheet
import com.github.welbebex.android.ui.components.CupertinoActionSheetItem
import com.github.welbebex.android.ui.components.CupertinoActivityIndicator
import com.github.welbebex.android.ui.components.CupertinoCell
import com.github.welbebex.android.ui.components.CupertinoGroupedSection
import com.github.welbebex.android.ui.components.CupertinoIndentedDivider
import com.github.welbebex.android.ui.components.CupertinoNavBar
import com.github.welbebex.android.ui.components.IconWithWord
import com.github.welbebex.android.ui.components.cupertinoGroupedItems
import com.github.welbebex.android.ui.components.iosPressable
import com.github.welbebex.android.ui.components.rememberIosHaptic
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.LoonBg
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.body
import com.github.welbebex.android.ui.theme.callout
import com.github.welbebex.android.ui.theme.subtitle

/**
 * Keeps only its own view state (search text, the system-app switch, whether the sheet is open).
 * On each recomposition it rebuilds the filtered list, the list data and the sheet callbacks from
 * the parameters. A change to the mode or the selection leaves through a callback and comes back
 * as new parameters.
 */
@Composable
fun AppRoutingScreen(
    perAppMode: PerAppProxyMode,
    selectedPackages: Set<String>,
    installedApps: List<InstalledApp>,
    isAppsLoading: Boolean,
    onBack: () -> Unit,
    onPerAppModeChange: (PerAppProxyMode) -> Unit,
    onTogglePackage: (String) -> Unit,
    onRefreshApps: (Context) -> Unit,
) {
    val lang = LocalAppLanguage.current
    val context = LocalContext.current
    val haptic = rememberIosHaptic()
    // The search text and the system-app switch use rememberSaveable, so they survive rotation and
    // process recreation. The sheet flag uses plain remember, so a recreated screen starts with
    // the sheet closed.
    var searchQuery by rememberSaveable { mutableStateOf("") }
    var showSystemApps by rememberSaveable { mutableStateOf(false) }
    var showSheet by remember { mutableStateOf(false) }
    // The list is read again on every visit, so apps installed meanwhile show up.
    LaunchedEffect(Unit) { onRefreshApps(context) }
    // Recomputed only when the app list, the system-app switch or the query changes. A system app
    // stays only while the switch is on. A blank query (empty or whitespace only) keeps every app;
    // otherwise the query must occur in the label or the package name, ignoring case. Example: the
    // query "MAPS" keeps an app whose package is com.example.maps.
    val displayApps = remember(installedApps, showSystemApps, searchQuery) {
        installedApps.filter { app ->
            (showSystemApps || !app.isSystem) && (searchQuery.isBlank() ||
                app.label.contains(searchQuery, ignoreCase = true) || app.packageName.contains(searchQuery, ignoreCase = true))
        }
    }
    // appsEmpty comes from the full installed list, not the filtered one. So the loading
    // placeholder shows only before any app has been read. Once apps exist, a search with no hits
    // shows the empty text, even while a reload runs.
    val data = AppRoutingListData(perAppMode, selectedPackages, installedApps.isEmpty(), displayApps, isAppsLoading, searchQuery)
    // Without a whole-set callback the bulk actions toggle package by package.
    val sheet = AppRoutingSheetCallbacks(
        onToggleShowSystemApps = { showSystemApps = !showSystemApps },
        onUpdateSelectedPackages = null,
        onTogglePackage = onTogglePackage,
        onDismiss = { showSheet = false },
    )
    Column(Modifier.fillMaxSize().background(LoonBg)) {
        CupertinoNavBar(
            title = AppStrings.get("settings_app_routing", lang),
            showBack = true,
            onBack = onBack,
            actions = {
                if (perAppMode != PerAppProxyMode.OFF) {
                    // The sheet's bulk actions; the icon is a placeholder shape, so the button says "More".
                    Box(Modifier.iosPressable(onClick = { showSheet = true }).padding(horizontal = 8.dp)) {
                        IconWithWord(painterResource(R.drawable.ic_ms_filter_list), AppStrings.get("app_routing_select_all", lang),
                            Modifier.size(24.dp), IosBlue, AppStrings.get("logs_actions", lang))
                    }
                }
            },
        )
        LazyColumn(Modifier.fillMaxSize()) {
            item {
                CupertinoGroupedSection(title = AppStrings.get("app_routing_mode", lang)) {
                    // AppRoutingModeAction variants: 0 OFF, 2 WHITELIST, any other BLACKLIST.
                    listOf(
                        Triple(PerAppProxyMode.OFF, "app_routing_mode_off", 0),
                        Triple(PerAppProxyMode.WHITELIST, "app_routing_mode_whitelist", 2),
                        Triple(PerAppProxyMode.BLACKLIST, "app_routing_mode_blacklist", 3),
                    ).forEachIndexed { index, (mode, key, variant) ->
                        if (index > 0) CupertinoIndentedDivider(16.dp)
                        // A fresh action is built for each row on every recomposition, closing
                        // over the current haptic and onPerAppModeChange. The variant number from
                        // the triple is narrowed to a Byte for it.
                        val select = AppRoutingModeAction(haptic, onPerAppModeChange, variant.toByte())
                        // Only the row whose mode equals perAppMode gets the check mark. A tap
                        // runs the row's action object rather than calling onPerAppModeChange
                        // directly.
                        CupertinoCell(
                            title = AppStrings.get(key, lang),
                            showChevron = false,
                            trailing = if (mode == perAppMode) ({ CheckMark() }) else null,
                            onClick = { select.invoke() },
                        )
                    }
                }
            }
            // The search bar and the app list exist only while the mode is not OFF. The same
            // condition hides the nav bar's sheet button. App rows are keyed by package name, so a
            // row keeps its identity while the filter changes.
            if (data.currentMode != PerAppProxyMode.OFF) {
                item { AppRoutingSearchBar(data, { searchQuery = it }, lang) }
                when {
                    data.isLoading && data.appsEmpty -> item {
                        AppRoutingLoadingPlaceholder(AppStrings.get("app_routing_loading", lang))
                    }
                    data.displayApps.isEmpty() -> item {
                        AppRoutingEmptyPlaceholder(AppStrings.get("app_routing_empty", lang))
                    }
                    else -> cupertinoGroupedItems(data.displayApps, key = { it.packageName }) { _, app ->
                        AppItemCell(app, app.packageName in data.selectedPackages) { sheet.onTogglePackage(app.packageName) }
                    }
                }
            }
        }
    }
    // Composed only while showSheet is true. Every item and the cancel path end by calling
    // sheet.onDismiss, which clears the flag and removes the sheet.
    if (showSheet) {
        // Both bulk actions close the sheet first, then act on the apps shown now.
        val selectAll = AppRoutingSelectAction(haptic, sheet.onDismiss, data.selectedPackages, data.displayApps,
            sheet.onUpdateSelectedPackages, sheet.onTogglePackage)
        // This action gets the same arguments as selectAll, except that the selected set and the
        // shown apps swap places. Which order means select-all and which means invert is decided
        // inside AppRoutingSelectAction.
        val invert = AppRoutingSelectAction(haptic, sheet.onDismiss, data.displayApps, data.selectedPackages,
            sheet.onUpdateSelectedPackages, sheet.onTogglePackage)
        // The third item closes the sheet before it flips the switch. Its label reads the switch
        // as it stands now, so it names the change that a tap will make.
        CupertinoActionSheet(
            title = null,
            message = null,
            items = listOf(
                CupertinoActionSheetItem(AppStrings.get("app_routing_select_all", lang), false) { selectAll.invoke() },
                CupertinoActionSheetItem(AppStrings.get("app_routing_invert", lang), false) { invert.invoke() },
                CupertinoActionSheetItem(
                    AppStrings.get(if (showSystemApps) "app_routing_hide_system" else "app_routing_show_system", lang), false,
                ) { sheet.onDismiss(); sheet.onToggleShowSystemApps() },
            ),
            cancelLabel = AppStrings.get("cancel", lang),
            onDismiss = sheet.onDismiss,
        )
    }
}

/** One installed app: icon, name, package (marked when it is a system app) and a check mark. */
@Composable
fun AppItemCell(app: InstalledApp, selected: Boolean, onClick: () -> Unit) {
    // Needed only for the localized "system app" suffix under the package name.
    val lang = LocalAppLanguage.current
    Row(
        Modifier.fillMaxWidth().iosPressable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AppIcon(app.packageName, app.label, Modifier.size(36.dp))
        Column(Modifier.weight(1f)) {
            Text(app.label, style = body(), color = LoonTextPrimary, maxLines = 1)
            // The suffix is added only for system apps: the package name, a middle dot, then the
            // localized word. Both texts are capped at one line, so a long label or package cannot
            // make the row taller.
            val system = if (app.isSystem) " · " + AppStrings.get("system_app", lang) else ""
            Text(app.packageName + system, style = subtitle(), color = LoonTextSecondary, maxLines = 1)
        }
        // The check mark has no click of its own. The whole row, padding included, calls onClick,
        // and the caller toggles the package.
        if (selected) CheckMark()
    }
}

/** The app's launcher icon, loaded off the main thread; the label's first letter until then. */
@Composable
fun AppIcon(packageName: String, label: String, modifier: Modifier) {
    val context = LocalContext.current
    // Keyed on packageName, so the load starts again if this slot is given another package. While
    // the value is null, or if loadAppIcon returns null, the letter fallback below stays.
    val icon by produceState<ImageBitmap?>(null, packageName) { value = AppInfoManager.loadAppIcon(context, packageName) }
    Box(modifier.clip(RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
        // Copied into a local val because a delegated property cannot be smart-cast after the null
        // check.
        val bitmap = icon
        if (bitmap != null) {
            Image(bitmap, contentDescription = label, modifier = Modifier.fillMaxSize())
        } else {
            // take(1) on an empty label gives an empty string, so the box is then blank. Kotlin's
            // uppercase() does not depend on the device locale.
            Text(label.take(1).uppercase(), style = callout(), color = LoonTextSecondary)
        }
    }
}

/**
 * Shared by the mode rows and the app rows: the same 20 dp blue glyph. It has no content
 * description because the row's text already carries the meaning.
 */
@Composable
private fun CheckMark() {
    Icon(painterResource(R.drawable.ic_ms_check), contentDescription = null, tint = IosBlue, modifier = Modifier.size(20.dp))
}

/** Shown when no installed app matches the search (or none is listed). */
@Composable
fun AppRoutingEmptyPlaceholder(text: String) {
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        Text(text, style = callout(), color = LoonTextSecondary)
    }
}

/** Shown while the installed apps are being read for the first time. */
@Composable
fun AppRoutingLoadingPlaceholder(text: String) {
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)) {
        CupertinoActivityIndicator()
        Text(text, style = callout(), color = LoonTextSecondary)
    }
}
