/*
 * The dashboard's shortcuts: the eight shortcuts with their icons, the grid that places them and
 * lets a long-press drag move one to another slot, one tile of that grid, and the row that adds a
 * hidden shortcut back. The file's JVM name is CoreScreenKt because the Java side
 * (DashboardShortcutIcons) reads the icons as that class's static fields. The subscription fields
 * of the profile edit dialog are here too, under the CoreScreenKt name the first commit calls.
 */
@file:JvmName("CoreScreenKt")

package com.github.welbebex.android.ui.screens

import androidx.compose.animation.core.animateOffsetAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.github.welbebex.android.R
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoButton
import com.github.welbebex.android.ui.components.CupertinoButtonStyle
import com.github.welbebex.android.ui.components.CupertinoSwitchVisual
import com.github.welbebex.android.ui.components.CupertinoTextField
import com.github.welbebex.android.ui.components.IosHapticHelper
import com.github.welbebex.android.ui.components.LoonShortcutCard
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.IosGray
import com.github.welbebex.android.ui.theme.IosGreen
import com.github.welbebex.android.ui.theme.IosIndigo
import com.github.welbebex.android.ui.theme.IosOrange
import com.github.welbebex.android.ui.theme.IosPurple
import com.github.welbebex.android.ui.theme.IosTeal
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.RoundedCornerShape
import com.github.welbebex.android.ui.theme.body
import com.github.welbebex.android.ui.theme.subtitle
import com.github.welbebex.android.ui.theme.value

/** The shortcut ids in their default order; the shell shows all of them until the user removes some. */
val DashboardShortcutIds = listOf("nodes", "profiles", "requests", "dns", "rules", "routing", "logs", "network_share")

/** A shortcut's icon: [resId] tinted [tint] on a light square of the same colour. */
@Composable
private fun ShortcutIcon(resId: Int, tint: Color) {
    Box(
        Modifier.size(40.dp).clip(RoundedCornerShape(11.dp)).background(tint.copy(alpha = 0.14f)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(painterResource(resId), contentDescription = null, tint = tint, modifier = Modifier.size(22.dp))
    }
}

@JvmField val nodesIcon: @Composable () -> Unit = { ShortcutIcon(R.drawable.ic_ms_speed, IosBlue) }

@JvmField val profilesIcon: @Composable () -> Unit = { ShortcutIcon(R.drawable.ic_ms_folder_zip, IosOrange) }

@JvmField val requestLogsIcon: @Composable () -> Unit = { ShortcutIcon(R.drawable.ic_ms_swap_vert, IosPurple) }

@JvmField val dnsIcon: @Composable () -> Unit = { ShortcutIcon(R.drawable.ic_ms_dns, IosTeal) }

@JvmField val rulesIcon: @Composable () -> Unit = { ShortcutIcon(R.drawable.ic_ms_rule, IosIndigo) }

@JvmField val routingIcon: @Composable () -> Unit = { ShortcutIcon(R.drawable.ic_ms_apps, IosOrange) }

/** The logs shortcut's icon. */
@JvmField val logsIcon: @Composable () -> Unit = { ShortcutIcon(R.drawable.ic_ms_terminal, IosGray) }

@JvmField val networkShareIcon: @Composable () -> Unit = { ShortcutIcon(R.drawable.ic_ms_public, IosGreen) }

/**
 * The eight shortcuts in [DashboardShortcutIds]' order: the nodes one opens the quick node sheet
 * ([onOpenNodes]), the others their sub-screen.
 */
internal fun dashboardShortcuts(
    lang: String,
    status: DashboardStatusState,
    summary: DashboardProxySummary,
    navigation: DashboardNavigation,
    onOpenNodes: () -> Unit,
): List<ShortcutDef> {
    val nodes = summary.activeNodeName.ifBlank {
        AppStrings.get("shortcut_nodes_count", lang).replace("{n}", summary.totalNodes.toString())
    }
    val rules = AppStrings.get("shortcut_rules_count", lang).replace("{n}", summary.totalRules.toString())
    val port = AppStrings.get("shortcut_port", lang).replace("{port}", status.mixedPort.toString())
    return listOf(
        ShortcutDef("nodes", AppStrings.get("shortcut_nodes", lang), nodes, nodesIcon, onOpenNodes),
        ShortcutDef(
            "profiles",
            AppStrings.get("settings_profiles_subs_plain", lang),
            status.activeProfileName,
            profilesIcon,
            navigation.onNavigateToProfiles,
        ),
        ShortcutDef(
            "requests",
            AppStrings.get("requests_screen_title", lang),
            "",
            requestLogsIcon,
            navigation.onNavigateToRequests,
        ),
        ShortcutDef("dns", AppStrings.get("dns_screen_title", lang), "", dnsIcon, navigation.onNavigateToDns),
        ShortcutDef(
            "rules",
            AppStrings.get("rules_screen_title", lang),
            rules,
            rulesIcon,
            navigation.onNavigateToRules,
        ),
        ShortcutDef(
            "routing",
            AppStrings.get("settings_app_routing", lang),
            "",
            routingIcon,
            navigation.onNavigateToAppRouting,
        ),
        ShortcutDef(
            "logs",
            AppStrings.get("shortcut_logs", lang),
            "",
            logsIcon,
            navigation.onNavigateToLogs,
        ),
        ShortcutDef(
            "network_share",
            AppStrings.get("shortcut_network_share", lang),
            port,
            networkShareIcon,
            navigation.onNavigateToNetworkShare,
        ),
    )
}

/**
 * The shortcut grid: [displayed] placed in [localOrder]'s slots (shortcuts it doesn't name
 * follow), two columns or four from 600dp. [onOrderChanged] gets the ids in their new order after
 * a drop, [onDeleteShortcut] the id whose delete badge was tapped (edit mode).
 */
@Composable
fun DashboardShortcutsGrid(
    displayed: List<ShortcutDef>,
    localOrder: List<String>,
    isEditing: Boolean,
    draggedId: String?,
    onDraggedIdChanged: (String?) -> Unit,
    onOrderChanged: (List<String>) -> Unit,
    onDeleteShortcut: (String) -> Unit,
) {
    val dragState = remember { ShortcutGridDragState() }
    val byId = displayed.associateBy { it.id }
    val ordered = localOrder.mapNotNull { byId[it] } + displayed.filter { it.id !in localOrder }
    val order = ordered.map { it.id }
    val slots = order.withIndex().associate { it.value to it.index }
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        ShortcutGridContent(
            ordered,
            isEditing,
            onDraggedIdChanged,
            onOrderChanged,
            onDeleteShortcut,
            slots,
            draggedId,
            dragState,
            order,
        )
    }
}

/**
 * One tile of the grid at its slot. While another tile is dragged from slot a to slot b, the
 * tiles between them move one slot towards a to make room; the dragged tile follows the finger
 * from its start slot and is drawn above the others.
 */
@Composable
fun ShortcutDragGridItem(def: ShortcutDef, data: ShortcutDragGridItemData, callbacks: ShortcutDragGridCallbacks) {
    val metrics = data.metrics
    val dragState = data.dragState
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val isDragged = dragState.activeDraggedId == def.id
    val from = dragState.initialSlotIndex
    val to = dragState.hoverSlotIndex
    val origSlot = data.origSlot
    val slot = when {
        dragState.activeDraggedId == null || from < 0 || to < 0 -> origSlot
        from < to && origSlot in from + 1..to -> origSlot - 1
        from > to && origSlot in to until from -> origSlot + 1
        else -> origSlot
    }
    val columns = metrics.columns.toInt()
    val slotOffset = Offset(
        (slot % columns) * (metrics.itemWidthPx + metrics.spacingPx),
        (slot / columns) * (metrics.itemHeightPx + metrics.spacingPx),
    )
    val animatedOffset by animateOffsetAsState(slotOffset, label = "shortcutSlot")
    // Grid coordinates run left to right; offset() mirrors them in a right-to-left layout.
    val position =
        if (isDragged) Offset(dragState.startSlotX, dragState.startSlotY) + dragState.dragOffset else animatedOffset
    val displayedRef = rememberUpdatedState(data.displayedShortcuts)
    val localOrderRef = rememberUpdatedState(data.localOrder)
    val dragHandler = DashboardShortcutDragModifier1(
        ShortcutDragTargetContext(def.id, metrics, data.draggedId, dragState),
        displayedRef,
        callbacks.onDraggedIdChanged,
        localOrderRef,
        callbacks.onOrderChanged,
        isRtl,
    )
    LoonShortcutCard(
        modifier = Modifier
            .offset(DashboardScreenLambda24(position.x, position.y))
            .zIndex(if (isDragged) 1f else 0f)
            .graphicsLayer {
                val scale = if (isDragged) 1.04f else 1f
                scaleX = scale
                scaleY = scale
            }
            .size(data.itemWidthDp, data.itemHeightDp)
            .pointerInput(def.id, metrics, isRtl, block = dragHandler),
        title = def.title,
        subtitle = def.subtitle,
        icon = def.icon,
        editing = data.isEditing,
        onClick = def.onClick,
        onDelete = { callbacks.onDeleteShortcut(def.id) },
    )
}

/** A hidden shortcut in the add sheet: icon, title and subtitle, and the button that adds it. */
@Composable
fun HiddenShortcutCard(def: ShortcutDef, lang: String, haptic: IosHapticHelper, onAdd: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(14.dp, 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(36.dp), contentAlignment = Alignment.Center) { def.icon() }
            Spacer(Modifier.width(12.dp))
            Column {
                Text(def.title, color = LoonTextPrimary, style = value().copy(fontWeight = FontWeight.SemiBold))
                if (def.subtitle.isNotBlank()) Text(def.subtitle, color = LoonTextSecondary, style = subtitle())
            }
        }
        CupertinoButton(
            AppStrings.get("shortcuts_add", lang),
            {
                haptic.light()
                onAdd()
            },
            style = CupertinoButtonStyle.Tinted,
            icon = R.drawable.ic_ms_add,
        )
    }
}

/**
 * The subscription part of a profile's edit dialog: its [url], the auto-update switch (the whole
 * row toggles it) and, while that is on, the interval in minutes, which takes digits only. Each
 * change goes out through its callback; the dialog holds the values and saves them.
 */
@Composable
fun EditSubscriptionAutoUpdateFields(
    url: String,
    onUrlChange: (String) -> Unit,
    autoUpdate: Boolean,
    onAutoUpdateChange: (Boolean) -> Unit,
    intervalText: String,
    onIntervalChange: (String) -> Unit,
    lang: String,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CupertinoTextField(url, onUrlChange, label = AppStrings.get("field_url", lang), singleLine = true)
        Row(
            Modifier.fillMaxWidth().toggleable(autoUpdate, role = Role.Switch, onValueChange = onAutoUpdateChange),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(AppStrings.get("profile_auto_update", lang), color = LoonTextPrimary, style = body(), modifier = Modifier.weight(1f))
            CupertinoSwitchVisual(autoUpdate, true)
        }
        if (autoUpdate) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(AppStrings.get("profile_auto_update_interval", lang), color = LoonTextPrimary, style = body(), modifier = Modifier.weight(1f))
                CupertinoTextField(
                    intervalText,
                    { text -> onIntervalChange(text.filter(Char::isDigit)) },
                    Modifier.width(88.dp),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
            }
        }
    }
}
