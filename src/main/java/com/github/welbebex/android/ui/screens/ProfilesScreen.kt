/*
 * The profiles screen: the profile list (a tap activates a profile, a long press opens its actions:
 * update, rename (for a subscription, edit: also its URL and auto-update), override, move up or
 * down, delete), refresh-all and add in the nav bar, and the add flow (subscription URL with
 * clipboard or QR prefill, QR scan, file import). Its sheets and dialogs live in
 * ProfilesModalState; every change goes out through the callbacks, so the list shown is always the
 * caller's.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.data.ProfileItem
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.service.formatPackedTraffic
import com.github.welbebex.android.ui.components.CupertinoActionSheet
import com.github.welbebex.android.ui.components.CupertinoActionSheetItem
import com.github.welbebex.android.ui.components.CupertinoActivityIndicator
import com.github.welbebex.android.ui.components.CupertinoAlertDialog
import com.github.welbebex.android.ui.components.CupertinoNavBar
import com.github.welbebex.android.ui.components.CupertinoTextField
import com.github.welbebex.android.ui.components.IconWithWord
import com.github.welbebex.android.ui.components.iosPressable
import com.github.welbebex.android.ui.components.rememberClipboardReadText
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.LoonBg
import com.github.welbebex.android.ui.theme.LoonCard
import com.github.welbebex.android.ui.theme.LoonCardBorder
import com.github.welbebex.android.ui.theme.LoonResponsiveContent
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.RoundedCornerShape
import com.github.welbebex.android.ui.theme.body
import com.github.welbebex.android.ui.theme.cellTitle
import com.github.welbebex.android.ui.theme.subtitle
import java.text.DateFormat
import java.util.Date

/**
 * The list of [profiles] with [selectedProfileId] marked. [qrPrefillUrl], set by the QR screen,
 * opens the add dialog filled with it; [onClearQrPrefill] is called once that dialog closes.
 * [onEditSubscription] saves a subscription's edit: id, name, URL, auto-update and its interval
 * in minutes.
 */
@Composable
fun ProfilesScreen(
    profiles: List<ProfileItem>,
    selectedProfileId: String?,
    onBack: () -> Unit,
    onAddFromUrl: (String) -> Unit,
    onRename: (String, String) -> Unit,
    onEditSubscription: (String, String, String, Boolean, Int) -> Unit,
    onActivate: (String) -> Unit,
    onRefresh: (String) -> Unit,
    onDelete: (String) -> Unit,
    isRefreshingAll: Boolean,
    onRefreshAll: () -> Unit,
    onPickProfileFile: () -> Unit,
    onPersist: (List<ProfileItem>) -> Unit,
    onOpenOverride: (String) -> Unit,
    onOpenQrScan: () -> Unit,
    qrPrefillUrl: String?,
    onClearQrPrefill: () -> Unit,
) {
    val lang = LocalAppLanguage.current
    // Remembered without a key, so one ProfilesModalState lives as long as this composition. It
    // holds which sheet or dialog is open and the add dialog's fields. It is not saved, so after
    // the activity is recreated every sheet and dialog starts closed.
    val state = remember { ProfilesModalState() }
    // A scanned URL opens the add dialog with it: the name is cleared, the URL filled in and the
    // prefill flag set, so closing the dialog hands the prefill back. A blank string changes nothing.
    LaunchedEffect(qrPrefillUrl) {
        // The effect is keyed on the URL, so it runs again only when the value changes. If the
        // caller sets it back to null through onClearQrPrefill, a later scan of the same URL
        // counts as a change and reopens the dialog.
        if (qrPrefillUrl != null && qrPrefillUrl.isNotBlank()) {
            state.newSubName = ""
            state.newSubUrl = qrPrefillUrl
            state.addDialogFromPrefill = true
            state.showAddDialog = true
        }
    }
    // The nav bar sits on top; the weight(1f) content below takes whatever height is left, so the
    // list scrolls under a fixed bar.
    Column(Modifier.fillMaxSize().background(LoonBg)) {
        CupertinoNavBar(
            title = AppStrings.get("settings_profiles_subs_plain", lang),
            showBack = true,
            onBack = onBack,
            actions = {
                ProfilesNavBarActions(isRefreshingAll, lang, onRefreshAll) { state.showAddSheet = true }
            },
        )
        LoonResponsiveContent(Modifier.fillMaxWidth().weight(1f)) {
            // An empty list shows only a centred hint. The add button in the nav bar stays
            // available, so the user can still create the first profile.
            if (profiles.isEmpty()) {
                Text(
                    AppStrings.get("profiles_empty_short", lang),
                    color = LoonTextSecondary,
                    style = body(),
                    modifier = Modifier.fillMaxWidth().padding(top = 48.dp),
                    textAlign = TextAlign.Center,
                )
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 32.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Items are keyed by profile id, so a reorder from move up or down moves the
                    // existing rows instead of rebuilding them. LazyColumn does not accept two
                    // items with the same key, so ids must be unique within the list.
                    items(profiles, key = { it.id }) { item ->
                        ProfileListCard(
                            item = item,
                            selected = item.id == selectedProfileId,
                            lang = lang,
                            onClick = { onActivate(item.id) },
                            onLongClick = { state.actionSheetProfile = item },
                        )
                    }
                }
            }
        }
    }

    // The sheet holds the profile as it was at the long press. Its edit and delete actions only
    // set editingProfile or deletingProfile. The wrapper in ProfileActionSheet dismisses the sheet
    // first, so the sheet is gone when the dialog opens.
    state.actionSheetProfile?.let { profile ->
        ProfileActionSheet(
            profile = profile,
            profiles = profiles,
            lang = lang,
            callbacks = ProfileActionSheetCallbacks(
                onEdit = { state.editingProfile = profile },
                onRequestDelete = { state.deletingProfile = profile },
                onRefreshSubscription = onRefresh,
                onNavigateToOverride = onOpenOverride,
            ),
            onPersist = onPersist,
            onDismiss = { state.actionSheetProfile = null },
        )
    }
    // The dialog is cleared before the callback runs. A null URL comes back only for a local
    // profile, so the URL decides the path. For example, a subscription edited to name "Home" with
    // auto-update on every 60 minutes reaches onEditSubscription(id, "Home", url, true, 60).
    state.editingProfile?.let { profile ->
        ProfileRenameDialog(profile, lang, onDismiss = { state.editingProfile = null }) { name, url, autoUpdate, minutes ->
            state.editingProfile = null
            if (url == null) onRename(profile.id, name) else onEditSubscription(profile.id, name, url, autoUpdate, minutes)
        }
    }
    // The profile's name is put into the confirm title's {name} placeholder. Confirming clears the
    // dialog state before onDelete, so the dialog never shows a profile that is being removed.
    state.deletingProfile?.let { profile ->
        CupertinoAlertDialog(
            title = AppStrings.get("profiles_delete_confirm", lang).replace("{name}", profile.name),
            onDismissRequest = { state.deletingProfile = null },
            confirmText = AppStrings.get("profile_delete", lang),
            dismissText = AppStrings.get("cancel", lang),
            isDestructive = true,
            onConfirm = {
                state.deletingProfile = null
                onDelete(profile.id)
            },
        )
    }
    if (state.showAddSheet) {
        ProfileAddSheet(state, lang, onOpenQrScan, onPickProfileFile)
    }
    // The add dialog has two ways in: the add sheet (no prefill flag) and a QR scan (flag set).
    // Only the QR path reports back through onClearQrPrefill.
    if (state.showAddDialog) {
        // Closing the dialog either way ends a QR prefill, so it does not open again.
        val close = {
            state.showAddDialog = false
            if (state.addDialogFromPrefill) {
                state.addDialogFromPrefill = false
                onClearQrPrefill()
            }
        }
        // Confirming with a blank or all-space URL does nothing and the dialog stays open.
        // Otherwise the trimmed URL is sent on.
        CupertinoAlertDialog(
            title = AppStrings.get("profiles_add_url", lang),
            onDismissRequest = close,
            confirmText = AppStrings.get("action_add", lang),
            dismissText = AppStrings.get("cancel", lang),
            onConfirm = {
                val url = state.newSubUrl.trim()
                if (url.isNotEmpty()) {
                    // close() runs before onAddFromUrl, so the prefill is handed back and the
                    // dialog is closed before the caller starts adding.
                    close()
                    onAddFromUrl(url)
                }
            },
            onDismiss = close,
        ) {
            // The field writes straight into the shared state, so a URL filled in by the QR scan
            // or the clipboard can be edited before confirming.
            CupertinoTextField(
                value = state.newSubUrl,
                onValueChange = { state.newSubUrl = it },
                label = AppStrings.get("field_url", lang),
            )
        }
    }
}

/** Refresh-all (a spinner while it runs) and add buttons of the nav bar. */
@Composable
private fun ProfilesNavBarActions(
    isRefreshingAll: Boolean,
    lang: String,
    onRefreshAll: () -> Unit,
    onAdd: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The minimum 48dp size keeps the touch target usable even though the icon is 20dp. The
        // button is disabled while a refresh-all runs, so extra taps cannot start it again.
        Box(
            Modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp).clip(CircleShape)
                .iosPressable(enabled = !isRefreshingAll, shape = CircleShape, onClick = onRefreshAll),
            contentAlignment = Alignment.Center,
        ) {
            // The spinner replaces the icon for the whole run, and isRefreshingAll going false
            // brings the icon back.
            if (isRefreshingAll) {
                CupertinoActivityIndicator(size = 18.dp, color = IosBlue)
            } else {
                IconWithWord(
                    painterResource(R.drawable.ic_ms_refresh),
                    AppStrings.get("profiles_update_all", lang),
                    tint = IosBlue,
                    modifier = Modifier.size(20.dp),
                    word = AppStrings.get("profile_update", lang),
                )
            }
        }
        // The add button only opens the add sheet; which kind of add to do is chosen there.
        Box(
            Modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp).clip(CircleShape)
                .iosPressable(shape = CircleShape, onClick = onAdd),
            contentAlignment = Alignment.Center,
        ) {
            IconWithWord(
                painterResource(R.drawable.ic_ms_add),
                AppStrings.get("action_add", lang),
                tint = IosBlue,
                modifier = Modifier.size(20.dp),
            )
        }
    }
}

/**
 * One profile: its name (with a check when [selected]), the kind and the last update, and for a
 * subscription that reports them its traffic used of the total and its expiry date.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ProfileListCard(
    item: ProfileItem,
    selected: Boolean,
    lang: String,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    // The same shape is used for the clip and the Surface, so the click area matches the drawn
    // rounded card.
    val shape = RoundedCornerShape(14.dp)
    // The click uses no indication, so neither a tap nor a long press shows a ripple on the card.
    // Role.Button still announces the card as a button to accessibility services.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .combinedClickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                role = Role.Button,
                onLongClick = onLongClick,
                onClick = onClick,
            ),
        shape = shape,
        color = LoonCard,
        border = BorderStroke(if (selected) 1.5.dp else 0.5.dp, if (selected) IosBlue else LoonCardBorder),
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    item.name,
                    style = cellTitle().copy(fontWeight = FontWeight.SemiBold),
                    color = LoonTextPrimary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(2.dp))
                // Any profile with a URL is shown as a subscription, and every other profile as
                // local.
                val kind = AppStrings.get(if (item.url != null) "scripts_subscription" else "scripts_local", lang)
                Text("$kind · ${timeAgo(item.lastUpdated, lang)}", style = subtitle(), color = LoonTextSecondary)
                // The traffic line needs a total above zero. The amount used is the sum of upload
                // and download, so 1 GiB up plus 3 GiB down of a 10 GiB total fills {used} from 4
                // GiB and {total} from 10 GiB.
                if (item.totalBytes > 0L) {
                    Text(
                        AppStrings.get("profiles_traffic", lang)
                            .replace("{used}", formatPackedTraffic(item.uploadBytes + item.downloadBytes, false))
                            .replace("{total}", formatPackedTraffic(item.totalBytes, false)),
                        style = subtitle(),
                        color = LoonTextSecondary,
                    )
                }
                // The timestamp is taken in seconds and multiplied by 1000 for Date, which expects
                // milliseconds. Zero or below means no expiry is shown. The date is formatted with
                // the device's default locale, not with lang.
                if (item.expireTimestamp > 0L) {
                    Text(
                        AppStrings.get("profiles_expires", lang).replace(
                            "{date}",
                            DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(item.expireTimestamp * 1000L)),
                        ),
                        style = subtitle(),
                        color = LoonTextSecondary,
                    )
                }
            }
            if (selected) {
                Spacer(Modifier.width(8.dp))
                Icon(painterResource(R.drawable.ic_ms_check), null, tint = IosBlue, modifier = Modifier.size(20.dp))
            }
        }
    }
}

/** "Just now", "5 min ago" … for [timestamp]; a month counts 30 days, a year 12 months. */
private fun timeAgo(timestamp: Long, lang: String): String {
    // Integer division truncates at each step. For example, 5,400,000 ms gives 90 minutes, then 1
    // hour, so the text reads "1" hour ago. A timestamp in the future gives a negative count,
    // which falls into "just now".
    val minutes = (System.currentTimeMillis() - timestamp) / 60_000L
    val hours = minutes / 60L
    val days = hours / 24L
    // With 30-day months, 45 days gives 1 month and 400 days gives 13 months. The branches below
    // turn 13 months into 1 year.
    val months = days / 30L
    return when {
        minutes < 1L -> AppStrings.get("time_just_now", lang)
        minutes < 60L -> AppStrings.get("time_minutes_ago", lang).replace("{n}", minutes.toString())
        hours < 24L -> AppStrings.get("time_hours_ago", lang).replace("{n}", hours.toString())
        days < 30L -> AppStrings.get("time_days_ago", lang).replace("{n}", days.toString())
        months < 12L -> AppStrings.get("time_months_ago", lang).replace("{n}", months.toString())
        else -> AppStrings.get("time_years_ago", lang).replace("{n}", (months / 12L).toString())
    }
}

/**
 * The actions of [profile]: update (subscriptions only), rename, override, move up or down in
 * [profiles] (handed to [onPersist] in the new order) and delete. Each action closes the sheet.
 */
@Composable
private fun ProfileActionSheet(
    profile: ProfileItem,
    profiles: List<ProfileItem>,
    lang: String,
    callbacks: ProfileActionSheetCallbacks,
    onPersist: (List<ProfileItem>) -> Unit,
    onDismiss: () -> Unit,
) {
    // The index is −1 when the profile is no longer in the list, for example after the caller
    // changed it since the long press. In that case neither move item is offered.
    val index = profiles.indexOfFirst { it.id == profile.id }
    // The profile is removed, then inserted at the target. For [A, B, C] with B at index 1, moving
    // up gives [B, A, C] and moving down gives [A, C, B]. The index is the one read when the sheet
    // was composed.
    fun moveTo(target: Int) = onPersist(profiles.toMutableList().apply { add(target, removeAt(index)) })
    val items = buildList {
        if (profile.url != null) {
            add(CupertinoActionSheetItem(AppStrings.get("profile_update", lang)) { callbacks.onRefreshSubscription(profile.id) })
        }
        add(CupertinoActionSheetItem(AppStrings.get(if (profile.url != null) "profiles_edit" else "profiles_rename", lang), onClick = callbacks.onEdit))
        // The override item appears only when a handler is given, and it opens the screen for this
        // profile's id.
        callbacks.onNavigateToOverride?.let { open ->
            add(CupertinoActionSheetItem(AppStrings.get("profile_override_title", lang)) { open(profile.id) })
        }
        if (index > 0) add(CupertinoActionSheetItem(AppStrings.get("profiles_move_up", lang)) { moveTo(index - 1) })
        // This range is empty for the last item and for a one-item list, whose lastIndex is 0, so
        // move down never goes past the end.
        if (index in 0 until profiles.lastIndex) {
            add(CupertinoActionSheetItem(AppStrings.get("profiles_move_down", lang)) { moveTo(index + 1) })
        }
        add(CupertinoActionSheetItem(AppStrings.get("profile_delete", lang), isDestructive = true, onClick = callbacks.onRequestDelete))
    }
    // Each item is copied with a click that dismisses the sheet first and then runs the action.
    // This way, state set by the action, such as opening a dialog, is not undone by the dismissal.
    CupertinoActionSheet(
        title = profile.name,
        items = items.map { item -> item.copy(onClick = { onDismiss(); item.onClick() }) },
        cancelLabel = AppStrings.get("cancel", lang),
        onDismiss = onDismiss,
    )
}

/**
 * Asks for a new name of [profile], and for a subscription also its URL, auto-update and interval
 * (minutes). [onConfirm] gets the name, the URL (null for a local profile), the switch and the
 * interval; a blank name or URL is not accepted, nor is auto-update without an interval of at
 * least one minute.
 */
@Composable
private fun ProfileRenameDialog(
    profile: ProfileItem,
    lang: String,
    onDismiss: () -> Unit,
    onConfirm: (String, String?, Boolean, Int) -> Unit,
) {
    // The drafts are keyed on the profile id, so editing a different profile starts from that
    // profile's saved values and not from leftover text.
    var name by remember(profile.id) { mutableStateOf(profile.name) }
    var url by remember(profile.id) { mutableStateOf(profile.url.orEmpty()) }
    var autoUpdate by remember(profile.id) { mutableStateOf(profile.autoUpdate) }
    // The interval is kept as text so that partial or empty input can be typed. It is parsed only
    // on confirm.
    var interval by remember(profile.id) { mutableStateOf(profile.autoUpdateInterval.toString()) }
    CupertinoAlertDialog(
        title = AppStrings.get(if (profile.url != null) "profiles_edit" else "profiles_rename", lang),
        onDismissRequest = onDismiss,
        confirmText = AppStrings.get("action_save", lang),
        dismissText = AppStrings.get("cancel", lang),
        onConfirm = {
            val minutes = interval.toIntOrNull()?.takeIf { it > 0 }
            if (name.isNotBlank() && (profile.url == null || (url.isNotBlank() && (minutes != null || !autoUpdate)))) {
                // An interval that is not a positive number counts only when auto-update is off.
                // In that case the saved interval is passed on unchanged. So "0" with the switch
                // off keeps the old interval, and "abc" with it on is rejected. The URL is passed
                // only when the profile has one.
                onConfirm(name.trim(), profile.url?.let { url.trim() }, autoUpdate, minutes ?: profile.autoUpdateInterval)
            }
        },
        onDismiss = onDismiss,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CupertinoTextField(value = name, onValueChange = { name = it }, label = AppStrings.get("field_name", lang), singleLine = true)
            // Only subscriptions show the URL, auto-update and interval fields. A local profile's
            // dialog edits just the name.
            if (profile.url != null) {
                EditSubscriptionAutoUpdateFields(url, { url = it }, autoUpdate, { autoUpdate = it }, interval, { interval = it }, lang)
            }
        }
    }
}

/**
 * The add menu: a subscription URL (filled from the clipboard when it holds a link), a QR scan,
 * or a file. Each item closes the sheet first.
 */
@Composable
private fun ProfileAddSheet(
    state: ProfilesModalState,
    lang: String,
    onOpenQrScan: () -> Unit,
    onPickProfileFile: () -> Unit,
) {
    // The reader is remembered once and is read only when the URL item is tapped, not when the
    // sheet opens.
    val readClipboardText = rememberClipboardReadText()
    val close = { state.showAddSheet = false }
    CupertinoActionSheet(
        items = listOf(
            CupertinoActionSheetItem(AppStrings.get("profiles_add_url", lang)) {
                close()
                val clipText = readClipboardText()?.trim().orEmpty()
                // The fields are reset on each open, so text from an earlier add does not carry
                // over.
                state.newSubName = ""
                state.newSubUrl = if (clipText.startsWith("http://") || clipText.startsWith("https://")) clipText else ""
                // The flag is cleared because this dialog did not come from a QR scan. Closing it
                // therefore leaves the caller's prefill alone.
                state.addDialogFromPrefill = false
                state.showAddDialog = true
            },
            CupertinoActionSheetItem(AppStrings.get("qr_scan_title", lang)) {
                // The sheet is closed before the QR screen opens. A scanned URL comes back as
                // qrPrefillUrl, which opens the add dialog through the effect above.
                close()
                onOpenQrScan()
            },
            CupertinoActionSheetItem(AppStrings.get("profiles_import_file", lang)) {
                close()
                onPickProfileFile()
            },
        ),
        cancelLabel = AppStrings.get("cancel", lang),
        onDismiss = close,
    )
}
