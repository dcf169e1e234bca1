/*
 * Builds the app's root screen around one MainAppState and one ProxiesViewModel, keeping tab,
 * sub-screen stack, override target and QR prefill in saveable holders so they survive recreation.
 * A three-page pager shows the tabs, a floating bottom bar switches them, and a full-screen
 * overlay shows the top of the sub-screen stack with its own slide animations, edge-swipe back and
 * predictive back. Effects watch the tab, VPN status, selected profile and sub-screen to scroll
 * the pager, run auto refresh and notify the view model. Backup dialogs are driven by flags on
 * BackupDialogState, and their work runs in the view model scope. The remaining top-level helpers
 * cover update download reuse, redirect checks, delay snapshot filtering, proxy group rules and
 * locale sync.
 */
package com.github.welbebex.android.ui

import android.app.LocaleManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.LocaleList
import androidx.activity.BackEventCompat
import androidx.activity.compose.PredictiveBackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.data.AppFont
import com.github.welbebex.android.data.ParsedProfile
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.SpeedTestState
import com.github.welbebex.android.data.ThemeMode
import com.github.welbebex.android.data.UpdateChecker
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.service.WelbebexVpnService
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.ui.components.CupertinoAlertDialog
import com.github.welbebex.android.ui.components.CupertinoButton
import com.github.welbebex.android.ui.components.CupertinoNavBar
import com.github.welbebex.android.ui.components.CupertinoToast
import com.github.welbebex.android.ui.components.CupertinoToastHost
import com.github.welbebex.android.ui.components.LoonFloatingBottomBar
import com.github.welbebex.android.ui.screens.AboutScreen
import com.github.welbebex.android.ui.screens.AppRoutingScreen
import com.github.welbebex.android.ui.screens.AppearanceScreen
import com.github.welbebex.android.ui.screens.CoreScreen
import com.github.welbebex.android.ui.screens.DashboardActions
import com.github.welbebex.android.ui.screens.DashboardNavigation
import com.github.welbebex.android.ui.screens.DashboardProxySummary
import com.github.welbebex.android.ui.screens.DashboardScreen
import com.github.welbebex.android.ui.screens.DashboardShortcutsState
import com.github.welbebex.android.ui.screens.DashboardStatusState
import com.github.welbebex.android.ui.screens.DnsScreen
import com.github.welbebex.android.ui.screens.DnsSettingsScreen
import com.github.welbebex.android.ui.screens.LogsScreen
import com.github.welbebex.android.ui.screens.NetworkShareScreen
import com.github.welbebex.android.ui.screens.ProfileOverrideScreen
import com.github.welbebex.android.ui.screens.ProfilesScreen
import com.github.welbebex.android.ui.screens.ProxiesCallbacks
import com.github.welbebex.android.ui.screens.ProxiesDisplayConfig
import com.github.welbebex.android.ui.screens.ProxiesScreen
import com.github.welbebex.android.ui.screens.ProxiesState
import com.github.welbebex.android.ui.screens.QrScanScreen
import com.github.welbebex.android.ui.screens.RequestLogsScreen
import com.github.welbebex.android.ui.screens.RulesScreen
import com.github.welbebex.android.ui.screens.ScriptsScreen
import com.github.welbebex.android.ui.screens.importBackupFromUri
import com.github.welbebex.android.ui.screens.SettingsScreen
import com.github.welbebex.android.ui.screens.VpnTunnelCallbacks
import com.github.welbebex.android.ui.screens.VpnTunnelScreen
import com.github.welbebex.android.ui.screens.VpnTunnelUiState
import com.github.welbebex.android.ui.theme.LocalReduceMotion
import com.github.welbebex.android.ui.theme.LoonBg
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.LoonTheme
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Interceptor

/**
 * Main app shell: state wiring, tab pager, sub-screen routing and backup dialogs.
 */
val subScreenStackSaver: Saver<List<SubScreen>, List<String>> = Saver(
    save = { stack -> stack.map { it.name } },
    restore = { names -> names.mapNotNull { name -> SubScreen.entries.firstOrNull { it.name == name } } },
)

/**
 * Root composable. Navigation values live in rememberSaveable holders, and MainAppState gets
 * writer lambdas back into those holders, so every change it makes is also what gets restored
 * after a configuration change or process recreation.
 */
@Composable
fun MainAppScreen(
    settings: SettingsManager,
    onToggleVpn: () -> Unit,
    currentThemeMode: ThemeMode,
    currentAppFont: AppFont,
    onThemeModeChanged: (ThemeMode) -> Unit,
    onAppFontChanged: (AppFont) -> Unit,
) {
    // This context is also handed on as the environment's activity member and used to start
    // activities and to set the app locale.
    val context = LocalContext.current
    // The view model is scoped to the nearest ViewModelStoreOwner, so it and its viewModelScope
    // outlive recompositions and configuration changes.
    val vm: ProxiesViewModel = viewModel()
    // Tab 0 is the dashboard page. The pager reads this value only for its initial page, and later
    // changes reach the pager through MainAppEffects.
    val currentTab = rememberSaveable { mutableIntStateOf(0) }
    // The stack is saved as enum names through subScreenStackSaver. On restore, names that match
    // no SubScreen entry are dropped by mapNotNull instead of failing.
    val subScreenStack = rememberSaveable(stateSaver = subScreenStackSaver) { mutableStateOf(emptyList<SubScreen>()) }
    val overrideTargetProfileId = rememberSaveable { mutableStateOf<String?>(null) }
    val qrPrefillUrl = rememberSaveable { mutableStateOf<String?>(null) }
    // BackupDialogState brings its own Saver, so open dialogs and pending values survive
    // recreation together with the rest of the screen.
    val backupDialogs = rememberSaveable(saver = BackupDialogState.Saver) { BackupDialogState() }
    // The holder values are read only when this block runs, that is on first composition or when
    // settings or backupDialogs change. After that, MainAppState reports changes through the three
    // lambdas below.
    val state = remember(settings, backupDialogs) {
        MainAppState(
            settings,
            currentTab.intValue,
            subScreenStack.value,
            overrideTargetProfileId.value,
            qrPrefillUrl.value,
            backupDialogs,
            { stack: List<SubScreen>, targetProfileId: String? ->
                subScreenStack.value = stack
                // The stack and the override target are written in the same callback, so each
                // stack change also replaces the target profile id, possibly with null.
                overrideTargetProfileId.value = targetProfileId
            },
            { tab: Int -> currentTab.intValue = tab },
            { url: String? -> qrPrefillUrl.value = url },
            onThemeModeChanged,
            onAppFontChanged,
        )
    }

    // Tab scroll states are hoisted above the pager because pages that leave the viewport can be
    // disposed, and their own remembered state would be lost.
    val dashboardScrollState = rememberScrollState()
    val proxiesScrollState = rememberScrollState()
    val profilesListState = rememberLazyListState()
    val logsListState = rememberLazyListState()
    val rulesListState = rememberLazyListState()
    // Offsets in this map outlive configuration changes. They are saved as a plain HashMap copy
    // and restored into a fresh snapshot map, so later writes still trigger recomposition.
    val savedScrollOffsets = rememberSaveable(
        saver = Saver<SnapshotStateMap<String, Int>, HashMap<String, Int>>(
            save = { HashMap(it) },
            restore = { saved -> mutableStateMapOf<String, Int>().apply { putAll(saved) } },
        ),
    ) { mutableStateMapOf<String, Int>() }
    // Plain remember, so these offsets are lost on recreation. They are kept apart from
    // savedScrollOffsets inside MainLazyListStates.
    val transientScrollOffsets = remember { mutableStateMapOf<String, Int>() }
    // This is created once with no keys. It relies on the hoisted states above keeping the same
    // identity for the life of this composable.
    val scrollStates = remember {
        MainScrollStates(
            dashboardScrollState,
            proxiesScrollState,
            MainLazyListStates(profilesListState, logsListState, rulesListState, savedScrollOffsets, transientScrollOffsets),
        )
    }
    val scope = rememberCoroutineScope()
    // Collection pauses while the lifecycle is below STARTED, so a stopped screen does not react
    // to service state pushes.
    val vpnState = WelbebexVpnService.vpnState.collectAsStateWithLifecycle()
    // Readers of vpnStatus recompose only when the status enum changes, not when the message or
    // core version in the same VpnState changes.
    val vpnStatus = remember { derivedStateOf { vpnState.value.status } }
    val coreLoaded = ClashCore.isCoreLoadedFlow.collectAsStateWithLifecycle()
    // The core counts as active either while the service reports RUNNING or when the core library
    // has been loaded without a running tunnel. Backup import and DNS reloads use this flag.
    val coreActive = vpnStatus.value == VpnState.Status.RUNNING || coreLoaded.value
    // The page count is fixed at 3. Starting on state.currentTab lets a restored tab show at once,
    // without a scroll animation.
    val pagerState = rememberPagerState(initialPage = state.currentTab) { 3 }
    MainAppEffects(context, vm, state, scrollStates, pagerState, vpnStatus.value)

    // File picker for importing a profile
    val onProfileImported = remember(state) { { state.navigateToSubScreen(SubScreen.PROFILES) } }
    // GetContent delivers null when the picker is cancelled, and then nothing happens.
    val pickProfileFile = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            // The composition scope cancels this import if MainAppScreen leaves composition before
            // it finishes.
            scope.launch {
                // The screen opens the profiles list only when the view model reports a successful
                // import.
                if (vm.importProfileFromUri(context, it)) onProfileImported()
            }
        }
    }

    // This is rebuilt on every recomposition, so sub-screens always get the current status and
    // coreActive values.
    val subScreenEnv = SubScreenEnvironment(state, vm, vpnStatus.value, coreActive, context, scope)
    val subScreenThemeCallbacks = SubScreenThemeCallbacks(
        currentThemeMode,
        currentAppFont,
        onThemeModeChanged,
        onAppFontChanged,
        remember(pickProfileFile) { { pickProfileFile.launch("*/*") } },
    )
    // While a sub-screen is open, the pager and bottom bar underneath stay composed but are hidden
    // from accessibility and focus.
    val isSubScreenActive = state.currentSubScreen != null

    // Every AppStrings lookup below LocalAppLanguage.current follows state.appLanguage, so a
    // language change recomposes the whole shell.
    CompositionLocalProvider(LocalAppLanguage provides state.appLanguage) {
        // Children are drawn in order: pager, then bottom bar, then the overlay, which is also
        // lifted with zIndex 20. Backup dialogs come last.
        Box(modifier = Modifier.fillMaxSize()) {
            MainTabsPager(pagerState, subScreenEnv, scrollStates, vpnState, currentThemeMode, onToggleVpn, isSubScreenActive)
            // Writing currentTab only updates state. The pager then scrolls because the
            // LaunchedEffect keyed on currentTab in MainAppEffects reacts to it.
            MainBottomBarContainer(state.currentTab, vpnStatus.value, vm, isSubScreenActive) { tab -> state.currentTab = tab }
            MainSubScreenOverlay(subScreenEnv, subScreenThemeCallbacks)
            MainAppBackupDialogs(state, vm, coreActive, context)
            CupertinoToastHost()
        }
    }
}

/**
 * Holds every side effect of the shell. Each effect is keyed so that it restarts only when its own
 * input changes.
 */
@Composable
fun MainAppEffects(
    context: Context,
    vm: ProxiesViewModel,
    state: MainAppState,
    scrollStates: MainScrollStates,
    pagerState: PagerState,
    vpnStatus: VpnState.Status,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val reduceMotion = LocalReduceMotion.current

    // Keyed on Unit, so it runs once each time this composable enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        vm.onAppStarted()
    }

    // Also runs on first composition, so scroll positions are reset once at startup as well as on
    // each profile switch.
    LaunchedEffect(vm.selectedProfileId) {
        scrollStates.resetForProfileChange()
    }

    // The flag is true only while the effect below is moving the pager.
    val isProgrammaticPageChange = remember { mutableStateOf(false) }
    // A new tab value cancels any scroll still running for the previous value, and then starts a
    // new one.
    LaunchedEffect(state.currentTab) {
        // Skips the scroll when the pager already shows the tab, for example right after restore,
        // where initialPage already matched.
        if (pagerState.currentPage == state.currentTab) return@LaunchedEffect
        isProgrammaticPageChange.value = true
        try {
            // With reduce motion on, the pager jumps to the page instead of animating.
            if (reduceMotion) {
                pagerState.scrollToPage(state.currentTab)
            } else {
                pagerState.animateScrollToPage(state.currentTab)
            }
        } finally {
            isProgrammaticPageChange.value = false
        }
    }

    // Fires on first composition and on every status change, so the view model always sees the
    // initial status.
    LaunchedEffect(vpnStatus) {
        vm.onVpnStatusChanged(vpnStatus)
    }

    // Periodic refresh only while running on the dashboard or proxies tab
    val autoRefreshActive = vpnStatus == VpnState.Status.RUNNING &&
        state.currentSubScreen == null &&
        (state.currentTab == 0 || state.currentTab == 1)
    // When the flag turns false, the effect restarts and returns, which cancels the running loop.
    // While it is true, repeatOnLifecycle cancels the loop when the app stops and starts it again
    // on return to STARTED. Example: status RUNNING on tab 1 with no sub-screen gives true.
    // Opening any sub-screen gives false and the loop stops.
    LaunchedEffect(autoRefreshActive, lifecycleOwner) {
        if (!autoRefreshActive) return@LaunchedEffect
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            vm.runAutoRefreshLoop()
        }
    }

    // The status passed in is the one from the composition where the sub-screen changed. A later
    // status change alone does not call onSubScreenChanged again.
    LaunchedEffect(state.currentSubScreen) {
        state.onSubScreenChanged(vpnStatus, context)
    }
    // A message the shell's actions leave in errorMessage (a failed reload after a profile switch,
    // a failed import, an override error) shows once as an error toast.
    LaunchedEffect(vm.errorMessage) {
        val message = vm.errorMessage ?: return@LaunchedEffect
        CupertinoToast.show(message, isError = true)
        vm.errorMessage = null
    }
}

/**
 * Floats the tab bar at the bottom center, above the navigation bar inset plus a 16 dp gap.
 */
@Composable
fun BoxScope.MainBottomBarContainer(
    currentTab: Int,
    vpnStatus: VpnState.Status,
    vm: ProxiesViewModel,
    isSubScreenActive: Boolean,
    onTabSelected: (Int) -> Unit,
) {
    var modifier = Modifier
        .align(Alignment.BottomCenter)
        .wrapContentSize()
        .navigationBarsPadding()
        .padding(bottom = 16.dp)
    // While an overlay covers the bar, it stays drawn but screen readers and keyboard focus skip
    // it, so users cannot reach hidden tabs.
    if (isSubScreenActive) {
        modifier = modifier
            .semantics { hideFromAccessibility() }
            .focusProperties { canFocus = false }
    }
    Box(modifier = modifier) {
        // The view model is told about the tab first, with the current status, and then the tab
        // state changes.
        LoonFloatingBottomBar(currentTab, { tab ->
            vm.onTabSelected(tab, vpnStatus)
            onTabSelected(tab)
        })
    }
}

/**
 * Hosts the three tab pages. Swiping is disabled, so the page changes only when state.currentTab
 * changes.
 */
@Composable
fun MainTabsPager(
    pagerState: PagerState,
    environment: SubScreenEnvironment,
    scrollStates: MainScrollStates,
    vpnState: State<VpnState>,
    currentThemeMode: ThemeMode,
    onToggleVpn: () -> Unit,
    isSubScreenActive: Boolean,
) {
    val state = environment.state
    // The same accessibility and focus hiding as the bottom bar applies while a sub-screen covers
    // the pager.
    val modifier = if (isSubScreenActive) {
        Modifier
            .fillMaxSize()
            .semantics { hideFromAccessibility() }
            .focusProperties { canFocus = false }
    } else {
        Modifier.fillMaxSize()
    }
    HorizontalPager(
        state = pagerState,
        modifier = modifier,
        userScrollEnabled = false,
    ) { page ->
        when (page) {
            // Page 0 is the dashboard and page 1 the proxies list. Any other index, in practice 2,
            // shows settings.
            0 -> DashboardTabContent(environment, scrollStates, vpnState, onToggleVpn)
            1 -> ProxiesTabContent(state, scrollStates, environment.vm, environment.vpnStatus)
            else -> SettingsTabContent(state, scrollStates.settingsScrollState, currentThemeMode)
        }
    }
}

/**
 * Feeds the dashboard from the environment, preferring live core data and falling back to the
 * parsed profile.
 */
@Composable
fun DashboardTabContent(
    environment: SubScreenEnvironment,
    scrollStates: MainScrollStates,
    vpnState: State<VpnState>,
    onToggleVpn: () -> Unit,
) {
    val state = environment.state
    val vm = environment.vm
    val vpnStatus = environment.vpnStatus
    val coreActive = environment.coreActive
    val activity = environment.activity
    val coroutineScope = environment.coroutineScope
    // Derived reads mean the status message and core version recompose only their readers, not
    // every VpnState change.
    val statusMessage = remember { derivedStateOf { vpnState.value.error } }
    val coreVersion = remember { derivedStateOf { vpnState.value.coreVersion } }
    val mainProxyGroupName = vm.mainProxyGroupName
    // Keyed on the group name so a renamed main group builds a new derivation. The proxy list
    // comes from the live core map when the group is there, else from the parsed profile, else it
    // is empty.
    val mainGroupProxies = remember(mainProxyGroupName) {
        derivedStateOf {
            vm.liveGroupMap[mainProxyGroupName]?.proxies
                ?: vm.parsedProfile.groups[mainProxyGroupName]?.proxies.orEmpty()
        }
    }
    // The node falls back in order: the live group's current node, the parsed group's current
    // node, the user's saved selection, then the view model's active node name.
    val mainCurrentNode = vm.liveGroupMap[mainProxyGroupName]?.now
        ?: vm.parsedProfile.groups[mainProxyGroupName]?.now
        ?: vm.selectedNodes[mainProxyGroupName]
        ?: vm.activeNodeName
    // A blank result, for example when the group has no current node yet, shows the parsed
    // profile's active node instead.
    val displayedNode = if (mainCurrentNode.isBlank()) vm.parsedProfile.activeNode else mainCurrentNode

    // An unknown or missing selected profile id falls back to the localized default profile name.
    val activeProfileName = vm.profiles.firstOrNull { it.id == vm.selectedProfileId }?.name
        ?: AppStrings.get("default_profile_name", state.appLanguage)

    // Inputs are grouped into state, summary, shortcuts, actions and navigation holders. Each
    // navigation callback pushes one SubScreen onto the stack.
    DashboardScreen(
        DashboardStatusState(
            vpnStatus,
            statusMessage.value,
            coreVersion.value,
            vpnState,
            state.tunnelMode,
            activeProfileName,
            state.mixedPort,
        ),
        DashboardProxySummary(
            mainProxyGroupName,
            mainGroupProxies.value,
            vm.cacheStore.delayCache,
            displayedNode,
            vm.parsedProfile.totalNodes,
            vm.parsedProfile.totalRules,
        ),
        DashboardShortcutsState(
            state.visibleShortcuts,
            state.shortcutOrder,
            { state.updateVisibleShortcuts(it) },
            { state.updateShortcutOrder(it) },
        ),
        DashboardActions(
            onToggleVpn,
            { mode -> state.updateTunnelMode(mode, vm, vpnStatus, coreActive, activity, coroutineScope) },
            { groupName: String, proxyName: String -> vm.selectProxy(groupName, proxyName, vpnStatus) },
            { group -> vm.testGroupDelay(group) },
        ),
        DashboardNavigation(
            { state.navigateToSubScreen(SubScreen.PROFILES) },
            { state.navigateToSubScreen(SubScreen.APP_ROUTING) },
            { state.navigateToSubScreen(SubScreen.DNS) },
            { state.navigateToSubScreen(SubScreen.RULES) },
            { state.navigateToSubScreen(SubScreen.REQUEST_LOGS) },
            { state.navigateToSubScreen(SubScreen.LOGS) },
            { state.navigateToSubScreen(SubScreen.NETWORK_SHARE) },
        ),
        scrollStates.dashboardScrollState,
    )
}

/**
 * Connects the proxies screen to view model data and to display preferences stored in
 * MainAppState.
 */
@Composable
fun ProxiesTabContent(
    state: MainAppState,
    scrollStates: MainScrollStates,
    vm: ProxiesViewModel,
    vpnStatus: VpnState.Status,
) {
    // A derived read lets only this page's readers react when the live group map changes.
    val liveGroupMap = remember { derivedStateOf { vm.liveGroupMap } }
    // The selected group's live data wins. When the core has no entry for that name, the view
    // model's stored currentGroupData is shown.
    val currentGroup = liveGroupMap.value[vm._selectedGroupName] ?: vm.currentGroupData
    ProxiesScreen(
        ProxiesState(
            vm.proxyGroups,
            liveGroupMap.value,
            currentGroup,
            vm._selectedGroupName,
            vm.parsedProfile.groupIcons,
            vm.cacheStore.delayCache,
            vm.testingNodes,
        ),
        ProxiesDisplayConfig(state.nodeColumns, state.proxiesViewMode, state.nodeSortMode, state.showGroupIcons),
        ProxiesCallbacks(
            { state.updateProxiesViewMode(it) },
            { state.updateShowGroupIcons(it) },
            { state.updateNodeColumns(it) },
            { state.updateNodeSortMode(it) },
            { group -> vm.selectGroup(group, vpnStatus) },
            { group: String, node: String -> vm.selectProxy(group, node, vpnStatus) },
            { group -> vm.testGroupDelay(group) },
            { group: String, node: String -> vm.testNodeDelay(group, node) },
        ),
        scrollStates.proxiesScrollState,
    )
}

/**
 * The settings tab: each cell opens its sub-screen on top of the tabs. The scroll position is
 * hoisted in MainScrollStates, since the pager may dispose this page.
 */
@Composable
fun SettingsTabContent(
    state: MainAppState,
    scrollState: ScrollState,
    currentThemeMode: ThemeMode,
) {
    // MainAppScreenLambda2's ids 1 to 10 open the destinations in SettingsScreen's parameter order,
    // from scripts to about; they are built once per state, so the callbacks stay stable.
    @Suppress("UNCHECKED_CAST")
    val open = remember(state) { List(11) { id -> MainAppScreenLambda2(state, id.toByte()) as () -> Unit } }
    SettingsScreen(
        scrollState,
        state.tunStack,
        state.fakeIpEnabled,
        currentThemeMode,
        open[1],
        open[2],
        open[3],
        open[4],
        open[5],
        open[6],
        open[7],
        open[8],
        open[9],
        open[10],
        uncovered = state.currentSubScreen == null,
    )
}

/**
 * Shows the top sub-screen above the tabs. Visibility runs through overlayVisibleState,
 * screen-to-screen changes run through overlayTransition, and back gestures are turned by
 * SubScreenEdgeBackController into drag offsets and stack pops.
 */
@Composable
fun MainSubScreenOverlay(
    environment: SubScreenEnvironment,
    callbacks: SubScreenThemeCallbacks,
) {
    val state = environment.state
    val reduceMotion = LocalReduceMotion.current
    val density = LocalDensity.current
    // Only touches that start within 32 dp of the leading edge count toward the edge-back gesture.
    val edgeWidthPx = with(density) { 32.dp.toPx() }
    // The 200 dp trigger distance is converted to pixels here and pushed to the controller on
    // every composition.
    val edgeTriggerThresholdPx = with(density) { 200.dp.toPx() }
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // The overlay starts visible without an enter animation when a sub-screen is already open, for
    // example after restore.
    val overlayVisibleState = remember { MutableTransitionState(state.currentSubScreen != null) }
    // The last non-null screen is kept while the overlay animates out, so the exit shows real
    // content instead of an empty target.
    val activeSubScreenForTransition = remember { mutableStateOf<SubScreen?>(null) }
    // Keep the last screen as target while the overlay animates out
    val overlayTransition = updateTransition(
        targetState = state.currentSubScreen ?: activeSubScreenForTransition.value,
        label = "SubScreenOverlayTransition",
    )
    val coroutineScope = environment.coroutineScope
    // The controller is rebuilt only if the state, the visibility holder or the scope changes. It
    // holds its own drag offset and flags across recompositions.
    val edgeBackController = remember(state, overlayVisibleState, coroutineScope) {
        SubScreenEdgeBackController(state, overlayVisibleState, coroutineScope)
    }

    // SideEffect runs after every successful composition, so density or reduce-motion changes
    // reach the controller before the next gesture.
    SideEffect {
        edgeBackController.syncTriggerThreshold(edgeTriggerThresholdPx)
        edgeBackController.syncReduceMotion(reduceMotion)
    }
    // This runs on every composition, so the controller always sees the current transition's
    // state.
    SideEffect {
        edgeBackController.syncVisibility(overlayTransition)
    }
    // The controller is told first, and only then is a non-null screen recorded. A null screen
    // leaves the last one in place for the exit animation.
    LaunchedEffect(state.currentSubScreen) {
        edgeBackController.onSubScreenChanged()
        val activeSubScreen = state.currentSubScreen ?: return@LaunchedEffect
        activeSubScreenForTransition.value = activeSubScreen
    }
    // Keyed on both the current and target visibility, so it runs again when an enter or exit
    // animation settles.
    LaunchedEffect(state.currentSubScreen, overlayVisibleState.currentState, overlayVisibleState.targetState) {
        edgeBackController.syncSettledState()
    }
    // System predictive back is off when no sub-screen is open, so back then falls through to the
    // default handling. It is also off while a child screen blocks edge back.
    SubScreenPredictiveBackEffect(
        enabled = state.currentSubScreen != null && !state.edgeBackBlockedByChild,
        onDragProgress = edgeBackController::handlePredictiveBack,
    )
    // A positive offset starts the overlay one full width to the right in LTR. In RTL the negated
    // offset starts it on the left.
    val enterSpec = if (reduceMotion) EnterTransition.None else slideInHorizontally(
        animationSpec = tween(300, easing = FastOutSlowInEasing),
        initialOffsetX = { if (isRtl) -it else it },
    )
    // The exit is shorter than the 300 ms enter. It is dropped entirely with reduce motion or
    // while the controller's skipVisibilityExit is set.
    val exitSpec = if (reduceMotion || edgeBackController.skipVisibilityExit.value) ExitTransition.None else slideOutHorizontally(
        animationSpec = tween(220, easing = FastOutSlowInEasing),
        targetOffsetX = { if (isRtl) -it else it },
    )

    // Modifier order matters. The size callback gives the controller its width, the gesture sits
    // on the same full-size box, and the graphics layer applies the drag offset.
    AnimatedVisibility(
        visibleState = overlayVisibleState,
        modifier = Modifier
            .fillMaxSize()
            .zIndex(20f)
            .onSizeChanged { size -> edgeBackController.updateContainerWidth(size.width) }
            .subScreenEdgeBackGesture(
                currentSubScreen = state.currentSubScreen,
                enabled = !state.edgeBackBlockedByChild,
                controller = edgeBackController,
                edgeWidthPx = edgeWidthPx,
                isRtl = isRtl,
            )
            .graphicsLayer {
                // The offset is read inside the graphicsLayer block, so drag updates only redraw
                // the layer and do not recompose the overlay.
                val offset = edgeBackController.dragOffsetPx.value
                // The controller keeps a positive offset, and it is mirrored here in RTL so the
                // overlay follows the finger toward the left.
                translationX = if (isRtl) -offset else offset
            },
        enter = enterSpec,
        exit = exitSpec,
    ) {
        SubScreenAnimatedBody(
            overlayTransition,
            isRtl,
            reduceMotion,
            environment,
            callbacks,
        )
    }
}

/**
 * Restarts the pointer coroutine whenever the screen, the enabled flag, the layout direction or
 * the controller's reduce-motion setting changes. With no sub-screen, or when disabled, it
 * installs no detector.
 */
fun Modifier.subScreenEdgeBackGesture(
    currentSubScreen: SubScreen?,
    enabled: Boolean,
    controller: SubScreenEdgeBackController,
    edgeWidthPx: Float,
    isRtl: Boolean,
): Modifier = pointerInput(currentSubScreen, enabled, isRtl, controller.reduceMotion) {
    if (currentSubScreen == null || !enabled) return@pointerInput
    // The drag is handled by the controller, inside this pointer input scope.
    controller.awaitEdgeBackDrag(this, edgeWidthPx, isRtl)
}

/**
 * Passes the flow of back events during a predictive back gesture to onDragProgress, which the
 * overlay connects to the controller.
 */
@Composable
fun SubScreenPredictiveBackEffect(
    enabled: Boolean,
    onDragProgress: suspend (Flow<BackEventCompat>) -> Unit,
) {
    PredictiveBackHandler(enabled = enabled, onBack = onDragProgress)
}

/**
 * Animates between sub-screens. The slide direction comes from navigation depth, and the slide is
 * mirrored in RTL.
 */
@Composable
fun SubScreenAnimatedBody(
    overlayTransition: Transition<SubScreen?>,
    isRtl: Boolean,
    reduceMotion: Boolean,
    environment: SubScreenEnvironment,
    callbacks: SubScreenThemeCallbacks,
) {
    // The slide offsets below are multiplied by this sign, so in RTL they mirror and forward
    // motion still comes from the trailing edge.
    val layoutDirectionSign = if (isRtl) -1 else 1
    overlayTransition.AnimatedContent(
        modifier = Modifier.fillMaxSize(),
        transitionSpec = {
            // Navigation depth decides whether the change slides forward or back
            fun depthOf(screen: SubScreen?): Int = when (screen) {
                // Null means no sub-screen and counts as depth 0, so the first screen always
                // counts as forward. The overlay's own enter animation moves it as well.
                null -> 0
                SubScreen.PROFILE_OVERRIDE, SubScreen.QR_SCAN -> 2
                // Scripts opened from the profile override count as one level deeper than the
                // override (depth 3 against 2). Otherwise scripts sit at depth 2.
                SubScreen.SCRIPTS ->
                    if (initialState == SubScreen.PROFILE_OVERRIDE || targetState == SubScreen.PROFILE_OVERRIDE) 3 else 2
                // DNS settings count as a child of the DNS screen, depth 2 against 1. Example: DNS
                // to DNS_SETTINGS goes 1 to 2, so it slides forward, and the way back slides
                // backward.
                SubScreen.DNS_SETTINGS ->
                    if (initialState == SubScreen.DNS || targetState == SubScreen.DNS) 2 else 1
                else -> 1
            }

            if (reduceMotion) {
                EnterTransition.None togetherWith ExitTransition.None
            } else {
                val initialDepth = depthOf(initialState)
                val targetDepth = depthOf(targetState)
                // The direction is 1 going deeper, -1 coming back, and 0 between screens of equal
                // depth, such as LOGS to RULES.
                val direction = when {
                    targetDepth > initialDepth -> 1
                    targetDepth < initialDepth -> -1
                    else -> 0
                }
                // Equal depth swaps the content instantly, with no slide.
                if (direction == 0) {
                    EnterTransition.None togetherWith ExitTransition.None
                } else {
                    // The new screen enters from a full width away and the old one moves a third
                    // of its width the other way. Example in LTR going forward: the new screen
                    // starts at +width and the old one ends at -width/3. Going back reverses both
                    // signs.
                    slideInHorizontally(tween(300, easing = FastOutSlowInEasing)) {
                        it * direction * layoutDirectionSign
                    } togetherWith slideOutHorizontally(tween(300, easing = FastOutSlowInEasing)) {
                        -it * direction * layoutDirectionSign / 3
                    }
                }
            }
        },
    ) { subScreen ->
        if (subScreen != null) {
            // A null target, reached as the overlay closes with no screen recorded, renders
            // nothing.
            SubScreenDestinationContent(
                screen = subScreen,
                environment = environment,
                callbacks = callbacks,
            )
        }
    }
}

/**
 * Routes a screen to one of three group composables. The environment is destructured by position,
 * and its fourth component, coreActive as built in MainAppScreen, is named isRunning here.
 */
@Composable
fun SubScreenDestinationContent(
    screen: SubScreen,
    environment: SubScreenEnvironment,
    callbacks: SubScreenThemeCallbacks,
) {
    val (state, vm, vpnStatus, isRunning, context, coroutineScope) = environment
    // Every SubScreen entry is listed, so adding an entry makes this when non-exhaustive and must
    // be routed here.
    when (screen) {
        SubScreen.PROFILES,
        SubScreen.PROFILE_OVERRIDE,
        SubScreen.SCRIPTS,
        SubScreen.QR_SCAN,
            -> ProfilesAndScriptsDestinations(
                screen = screen,
                state = state,
                vm = vm,
                isRunning = isRunning,
                context = context,
                coroutineScope = coroutineScope,
                onPickProfileFile = callbacks.onPickProfileFile,
            )

        SubScreen.APP_ROUTING,
        SubScreen.DNS_SETTINGS,
        SubScreen.NETWORK_SHARE,
        SubScreen.VPN_TUNNEL,
            -> NetworkAndTunnelDestinations(
                screen = screen,
                state = state,
                vpnStatus = vpnStatus,
                isRunning = isRunning,
                context = context,
                coroutineScope = coroutineScope,
            )

        SubScreen.LOGS,
        SubScreen.RULES,
        SubScreen.DNS,
        SubScreen.REQUEST_LOGS,
        SubScreen.APPEARANCE,
        SubScreen.CORE,
        SubScreen.ABOUT,
            -> DiagnosticsAndGeneralDestinations(
                screen = screen,
                environment = environment,
                callbacks = callbacks,
            )
    }
}

/**
 * Profile list, override, scripts and QR scanning. Each screen's back action pops the sub-screen
 * stack.
 */
@Composable
fun ProfilesAndScriptsDestinations(
    screen: SubScreen,
    state: MainAppState,
    vm: ProxiesViewModel,
    isRunning: Boolean,
    context: Context,
    coroutineScope: CoroutineScope,
    onPickProfileFile: () -> Unit,
) {
    when (screen) {
        SubScreen.PROFILES -> ProfilesScreen(
            vm.profiles,
            vm.selectedProfileId,
            state::navigateBackSubScreen,
            { url -> vm.addProfileFromUrl(url, isRunning) },
            { id: String, name: String -> vm.renameProfile(id, name) },
            { id, name, url, autoUpdate, minutes -> vm.editSubscription(id, name, url, autoUpdate, minutes) },
            {
                // Activation suspends, so it runs in the environment's scope, which is the
                // composition scope from MainAppScreen.
                coroutineScope.launch {
                    // Applied shows its message through errorMessage. ConfirmForceSwitch and
                    // PermissionRequired both start the intent they carry. NotFound does nothing.
                    when (val outcome = vm.activateProfile(it, isRunning)) {
                        is ProfileActivationOutcome.Applied -> vm.errorMessage = outcome.message
                        is ProfileActivationOutcome.ConfirmForceSwitch -> {
                            context.startActivity(outcome.vpnIntent)
                        }
                        is ProfileActivationOutcome.PermissionRequired -> {
                            context.startActivity(outcome.vpnIntent)
                        }
                        ProfileActivationOutcome.NotFound -> Unit
                    }
                }
            },
            { id -> vm.refreshProfile(id, isRunning) },
            { id -> vm.deleteProfile(id, isRunning) },
            vm.isRefreshingAll,
            { vm.refreshAllProfiles(isRunning) },
            onPickProfileFile,
            { profiles -> vm.persistProfiles(profiles) },
            { id -> state.openProfileOverride(id) },
            { state.navigateToSubScreen(SubScreen.QR_SCAN) },
            state.qrPrefillUrl,
            { state.clearQrPrefillUrl() },
        )

        SubScreen.PROFILE_OVERRIDE -> {
            // The target falls back from the requested override id, to the selected profile, to
            // the first profile. It is null only when there are no profiles at all.
            val targetProfile = vm.profiles.firstOrNull { it.id == state.overrideTargetProfileId }
                ?: vm.profiles.firstOrNull { it.id == vm.selectedProfileId }
                ?: vm.profiles.firstOrNull()
            // With no profile to edit, a fallback screen with a back button is shown instead of
            // the editor.
            if (targetProfile != null) {
                ProfileOverrideScreen(
                    targetProfile,
                    state::navigateBackSubScreen,
                    { state.navigateToSubScreen(SubScreen.SCRIPTS) },
                    { vm.errorMessage = it },
                )
            } else {
                ProfileOverrideEmptyFallback(
                    appLanguage = state.appLanguage,
                    onBack = state::navigateBackSubScreen,
                )
            }
        }

        // Reloads are passed the isRunning flag; an open editor with unsaved edits blocks the edge
        // back gesture.
        SubScreen.SCRIPTS -> ScriptsScreen(
            state::navigateBackSubScreen,
            { vm.reloadScripts(isRunning) },
            { hasUnsavedEditor -> state.edgeBackBlockedByChild = hasUnsavedEditor },
        )

        // A scanned URL is stored as the prefill before popping back, so the screen below,
        // ProfilesScreen in this wiring, gets it through qrPrefillUrl and clears it afterwards.
        SubScreen.QR_SCAN -> QrScanScreen(
            onBack = state::navigateBackSubScreen,
            onResult = { url ->
                state.onQrPrefillUrlChange(url)
                state.navigateBackSubScreen()
            },
        )

        else -> Unit
    }
}

/**
 * Shown in place of the override editor when no profile exists. Its title and back button match
 * the normal screen, so back always works.
 */
@Composable
fun ProfileOverrideEmptyFallback(
    appLanguage: String,
    onBack: () -> Unit,
) {
    // The status bar inset is applied once at the column top, so the nav bar and the message sit
    // below it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LoonBg)
            .statusBarsPadding(),
    ) {
        CupertinoNavBar(
            AppStrings.get("profile_override_title", appLanguage),
            showBack = true,
            onBack = onBack,
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = AppStrings.get("profiles_empty_short", appLanguage),
                color = LoonTextSecondary,
                textAlign = TextAlign.Center,
                style = LoonTheme.type.body,
            )
            Spacer(modifier = Modifier.height(16.dp))
            CupertinoButton(AppStrings.get("back", appLanguage), onBack)
        }
    }
}

/**
 * Per-app routing, DNS settings, LAN sharing and tunnel settings. Each one receives the status and
 * coreActive values captured for this composition.
 */
@Composable
fun NetworkAndTunnelDestinations(
    screen: SubScreen,
    state: MainAppState,
    vpnStatus: VpnState.Status,
    isRunning: Boolean,
    context: Context,
    coroutineScope: CoroutineScope,
) {
    when (screen) {
        // keepOpen = true is passed when the mode changes from this screen.
        SubScreen.APP_ROUTING -> AppRoutingScreen(
            perAppMode = state.perAppMode,
            selectedPackages = state.selectedPackages,
            installedApps = state.installedApps,
            isAppsLoading = state.isAppsLoading,
            onBack = state::navigateBackSubScreen,
            onPerAppModeChange = { state.updatePerAppMode(it, keepOpen = true) },
            onTogglePackage = { state.togglePackage(it) },
            onRefreshApps = { state.refreshInstalledApps(it) },
        )

        SubScreen.DNS_SETTINGS -> DnsSettingsDestination(
            state = state,
            coreActive = isRunning,
            context = context,
            coroutineScope = coroutineScope,
        )

        SubScreen.NETWORK_SHARE -> NetworkShareDestination(
            state = state,
            vpnStatus = vpnStatus,
            isRunning = isRunning,
            context = context,
            coroutineScope = coroutineScope,
        )

        SubScreen.VPN_TUNNEL -> VpnTunnelDestination(
            state = state,
            vpnStatus = vpnStatus,
            isRunning = isRunning,
            context = context,
            coroutineScope = coroutineScope,
        )

        else -> Unit
    }
}

/**
 * LAN sharing changes are written to UI state, to settings, and applied through
 * settings.applyAllowLan, in that order.
 */
@Composable
fun NetworkShareDestination(
    state: MainAppState,
    vpnStatus: VpnState.Status,
    isRunning: Boolean,
    context: Context,
    coroutineScope: CoroutineScope,
) {
    val settings = state.settings
    NetworkShareScreen(
        allowLan = state.allowLan,
        allowLanPassword = state.allowLanPassword,
        onAllowLanChange = { enabled ->
            state.onAllowLanChange(enabled)
            settings.allowLan = enabled
            settings.applyAllowLan()
            if (!enabled) {
                // Turning sharing off also clears the password in state and settings and applies
                // again, so a later enable starts without a password.
                state.onAllowLanPasswordChange("")
                settings.allowLanPassword = ""
                settings.applyAllowLan()
            }
            if (isRunning) {
                // Only a running core needs notice. The restart-required channel receives true,
                // and the quick settings tile is asked to refresh.
                coroutineScope.launch {
                    com.github.welbebex.android.service.VpnStateChannel._restartRequired.emit(true)
                    com.github.welbebex.android.service.VpnTile.requestRefresh(context)
                }
            }
        },
        onAllowLanPasswordChange = { password ->
            state.onAllowLanPasswordChange(password)
            settings.allowLanPassword = password
            settings.applyAllowLan()
            if (isRunning) {
                // A password change while running raises the same restart signal and tile refresh
                // as the toggle.
                coroutineScope.launch {
                    com.github.welbebex.android.service.VpnStateChannel._restartRequired.emit(true)
                    com.github.welbebex.android.service.VpnTile.requestRefresh(context)
                }
            }
        },
        vpnStatus = vpnStatus,
        mixedPort = state.mixedPort,
        onBack = state::navigateBackSubScreen,
    )
}

/**
 * Wraps the tunnel settings in a UI state snapshot plus callbacks that forward to MainAppState.
 */
@Composable
fun VpnTunnelDestination(
    state: MainAppState,
    vpnStatus: VpnState.Status,
    isRunning: Boolean,
    context: Context,
    coroutineScope: CoroutineScope,
) {
    val tunnelState = VpnTunnelUiState(
        tunStack = state.tunStack,
        tunMtu = state.tunMtu,
        mixedPort = state.mixedPort,
        ipv6Enabled = state.ipv6Enabled,
        allowBypassEnabled = state.allowBypassEnabled,
        allowPrivateSubscriptions = state.allowPrivateSubs,
        autoBootOnStartup = state.bootOnStartup,
    )
    // The update methods take their arguments in different orders. For example, updateIpv6Enabled
    // takes isRunning before the scope, while updateAllowBypassEnabled takes the status before the
    // scope, so each call must follow its own signature.
    val tunnelActions = VpnTunnelCallbacks(
        onTunStackChange = { stack -> state.updateTunStack(stack, vpnStatus, context) },
        onTunMtuChange = { mtu -> state.updateTunMtu(mtu, vpnStatus, context) },
        onIpv6EnabledChange = { newVal -> state.updateIpv6Enabled(newVal, isRunning, coroutineScope, context, vpnStatus) },
        onAllowBypassEnabledChange = { newVal -> state.updateAllowBypassEnabled(newVal, vpnStatus, coroutineScope, isRunning, context) },
        onMixedPortChange = { port -> state.updateMixedPort(port, vpnStatus, context) },
        onAllowPrivateSubscriptionsChange = { newVal -> state.updateAllowPrivateSubs(newVal) },
        onAutoBootOnStartupChange = { newVal -> state.updateBootOnStartup(newVal) },
    )
    VpnTunnelScreen(
        state = tunnelState,
        callbacks = tunnelActions,
        onBack = state::navigateBackSubScreen,
    )
}

/**
 * Logs, rules, DNS, appearance, core and about screens, all fed from the environment and the theme
 * callbacks.
 */
@Composable
fun DiagnosticsAndGeneralDestinations(
    screen: SubScreen,
    environment: SubScreenEnvironment,
    callbacks: SubScreenThemeCallbacks,
) {
    val state = environment.state
    val vm = environment.vm
    when (screen) {
        SubScreen.LOGS -> LogsScreen(
            onBack = state::navigateBackSubScreen,
        )

        SubScreen.REQUEST_LOGS -> RequestLogsScreen(
            environment.vpnStatus,
            state::navigateBackSubScreen,
        )

        // A chosen export file waits in the backup dialogs while the password is asked; a chosen
        // import file is read, and its password asked when it is encrypted.
        SubScreen.ABOUT -> AboutScreen(
            { uri -> state.backupDialogs.run { pendingExportUri = uri; showPasswordDialog = true } },
            { uri -> environment.coroutineScope.launch { importBackupFromUri(environment.activity, uri, state, environment.coroutineScope, environment.coreActive, vm) } },
            state::navigateBackSubScreen,
            null,
        )

        SubScreen.RULES -> RulesScreen(
            vm.parsedProfile.rules,
            vm.parsedProfile.totalRules,
            state.tunnelMode,
            state::navigateBackSubScreen,
        )

        SubScreen.DNS -> DnsScreen(
            { state.navigateToSubScreen(SubScreen.DNS_SETTINGS) },
            state::navigateBackSubScreen,
        )

        SubScreen.APPEARANCE -> AppearanceScreen(
            callbacks.currentThemeMode,
            callbacks.onThemeModeChanged,
            state::navigateBackSubScreen,
            callbacks.currentAppFont,
            callbacks.onAppFontChanged,
            state.appLanguage,
            { language ->
                state.onAppLanguageChange(language)
                // After the in-app language changes, the system per-app locale is synced to match,
                // from API 33 on.
                syncAppLocaleWithSystem(environment.activity, language)
            },
        )

        SubScreen.CORE -> CoreScreen(
            onBack = state::navigateBackSubScreen,
        )

        else -> Unit
    }
}

/**
 * Each DNS change updates UI state and settings first. Only when the core is active is the active
 * profile reloaded in the background.
 */
@Composable
fun DnsSettingsDestination(
    state: MainAppState,
    coreActive: Boolean,
    context: Context,
    coroutineScope: CoroutineScope,
) {
    DnsSettingsScreen(
        fakeIpEnabled = state.fakeIpEnabled,
        onFakeIpToggle = { newValue ->
            state.onFakeIpEnabledChange(newValue)
            state.settings.fakeIpEnabled = newValue
            if (coreActive) {
                // "FakeIP" and "DNS" are the labels passed to reloadActiveProfileInBackground for
                // each kind of change.
                state.reloadActiveProfileInBackground(context, coroutineScope, "FakeIP")
            }
        },
        dnsNameservers = state.dnsNameservers,
        dnsFallbackServers = state.dnsFallbackServers,
        blockThirdPartyDns = state.blockThirdPartyDns,
        onSaveDnsConfig = { servers, fallback, blockThirdParty ->
            state.onDnsNameserversChange(servers)
            state.onDnsFallbackServersChange(fallback)
            state.onBlockThirdPartyDnsChange(blockThirdParty)
            state.settings.dnsNameservers = servers
            state.settings.dnsFallbackServers = fallback
            state.settings.blockThirdPartyDns = blockThirdParty
            if (coreActive) {
                state.reloadActiveProfileInBackground(context, coroutineScope, "DNS")
            }
        },
        onBack = state::navigateBackSubScreen,
    )
}

/**
 * Shows whichever backup dialogs BackupDialogState flags as open, plus one combined dialog for
 * import notices and failures.
 */
@Composable
fun MainAppBackupDialogs(
    state: MainAppState,
    vm: ProxiesViewModel,
    isRunning: Boolean,
    context: Context,
) {
    val appLanguage = LocalAppLanguage.current
    val backupDialogs = state.backupDialogs
    // Background work keeps only the application context, so it does not hold on to an Activity
    // that may be destroyed mid-export.
    val applicationContext = context.applicationContext
    // viewModelScope keeps export and import running after this composable leaves composition,
    // until the view model is cleared.
    val appScope = vm.viewModelScope

    fun launchExport(uri: Uri, password: String?) {
        // The export runs on Dispatchers.IO. A null password means a plain export, which is
        // reached through the plain-confirm dialog.
        appScope.launch(Dispatchers.IO) {
            exportBackupToUri(applicationContext, uri, appLanguage, password)
        }
    }

    fun importBackup(payload: String, password: String) {
        importBackupAsync(
            appScope,
            applicationContext,
            BackupImportRequest(payload, password, appLanguage, isRunning),
            state,
            vm,
        )
    }

    // Each flag maps to one dialog, so several can show at once if several flags are set.
    if (backupDialogs.showPasswordDialog) {
        BackupExportPasswordDialog(backupDialogs, appLanguage, ::launchExport)
    }

    if (backupDialogs.showPlainConfirmDialog) {
        BackupPlainConfirmDialog(backupDialogs, appLanguage) { uri -> launchExport(uri, null) }
    }

    if (backupDialogs.showImportPasswordDialog) {
        BackupImportPasswordDialog(backupDialogs, appLanguage, ::importBackup)
    }

    // Security notices and import failures are merged and duplicates removed. Example: ["a", "b"]
    // joins to "• a\n• b". The dialog stays until dismissImportIssues clears them.
    val allIssues = (backupDialogs.securityNotices + backupDialogs.importFailures).distinct()
    if (allIssues.isNotEmpty()) {
        CupertinoAlertDialog(
            AppStrings.get("settings_backup_import", appLanguage),
            backupDialogs::dismissImportIssues,
            allIssues.joinToString("\n• ", prefix = "• "),
            AppStrings.get("dialog_ok", appLanguage),
            null,
            onConfirm = backupDialogs::dismissImportIssues,
        )
    }
}

/**
 * Asks for an export password. The text field is seeded from state.password only when it is first
 * remembered.
 */
@Composable
fun BackupExportPasswordDialog(
    state: BackupDialogState,
    appLanguage: String,
    onConfirm: (uri: Uri, password: String) -> Unit,
) {
    // rememberTextFieldState uses its argument only as the initial text. Later changes to
    // state.password do not reach the field.
    val password = rememberTextFieldState(state.password)
    CupertinoAlertDialog(
        AppStrings.get("backup_password_title", appLanguage),
        {
            // Dismissing, by this callback or by onDismiss, clears the stored password and closes
            // the dialog.
            state.password = ""
            state.showPasswordDialog = false
        },
        AppStrings.get("backup_password_warning", appLanguage),
        AppStrings.get("action_save", appLanguage),
        AppStrings.get("cancel", appLanguage),
        // Closes the dialog; a blank password asks to confirm a plain export first.
        onConfirm = BackupPasswordConfirmAction(state, password, onConfirm, 1),
        onDismiss = {
            state.password = ""
            state.showPasswordDialog = false
        },
        content = {
            BasicTextField(
                state = password,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                lineLimits = TextFieldLineLimits.SingleLine,
            )
        },
    )
}

/**
 * Asks for the password of an encrypted backup. The payload waits in importPayload until it is
 * confirmed or dismissed.
 */
@Composable
fun BackupImportPasswordDialog(
    state: BackupDialogState,
    appLanguage: String,
    onConfirm: (payload: String, password: String) -> Unit,
) {
    // As in the export dialog, the field copies state.password only when it is first created.
    val password = rememberTextFieldState(state.password)
    CupertinoAlertDialog(
        AppStrings.get("backup_password_import_title", appLanguage),
        {
            // Dismissing drops both the password and the pending payload, so a cancelled import
            // leaves nothing behind.
            state.password = ""
            state.importPayload = null
            state.showImportPasswordDialog = false
        },
        AppStrings.get("backup_password_import_hint", appLanguage),
        AppStrings.get("action_ok", appLanguage),
        AppStrings.get("cancel", appLanguage),
        onConfirm = {
            val value = password.text.toString()
            state.password = value
            state.showImportPasswordDialog = false
            state.importPayload?.let { payload -> onConfirm(payload, value) }
        },
        onDismiss = {
            state.password = ""
            state.importPayload = null
            state.showImportPasswordDialog = false
        },
        content = {
            BasicTextField(
                state = password,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                lineLimits = TextFieldLineLimits.SingleLine,
            )
        },
    )
}

/**
 * Confirms exporting without a password. It is styled as destructive, and confirming exports to
 * pendingExportUri when one exists.
 */
@Composable
fun BackupPlainConfirmDialog(
    state: BackupDialogState,
    appLanguage: String,
    onConfirm: (uri: Uri) -> Unit,
) {
    CupertinoAlertDialog(
        AppStrings.get("backup_password_title", appLanguage),
        {
            // Cancelling also clears any typed password.
            state.password = ""
            state.showPlainConfirmDialog = false
        },
        AppStrings.get("backup_password_plain_warning", appLanguage),
        AppStrings.get("action_save", appLanguage),
        AppStrings.get("cancel", appLanguage),
        isDestructive = true,
        onConfirm = {
            state.pendingExportUri?.let(onConfirm)
            BackupDialogResetAction(state, 2).invoke()
        },
        onDismiss = {
            state.password = ""
            state.showPlainConfirmDialog = false
        },
    )
}

/**
 * Decrypts and imports on IO, then switches to Main to update Compose state and the view model.
 */
fun importBackupAsync(
    scope: CoroutineScope,
    context: Context,
    request: BackupImportRequest,
    state: MainAppState,
    vm: ProxiesViewModel,
) {
    // The caller passes viewModelScope, so the import is not cancelled when the dialog composable
    // leaves composition.
    scope.launch(Dispatchers.IO) {
        val imported = importWelbebexFullFromContent(
            context = context,
            welbebexJson = request.payload,
            password = request.password,
            appLanguage = request.appLanguage,
        )
        // The state writes are kept on the main thread because MainAppState and the dialog flags
        // are read by composition.
        withContext(Dispatchers.Main) {
            // On success, failures are deduplicated and stored for the issues dialog, settings are
            // reloaded into state, and the view model refreshes with the isRunning flag captured
            // at request time. On failure, only the exception's localized message is shown.
            imported.fold(
                onSuccess = { result ->
                    state.backupDialogs.importFailures = result.failures.distinct()
                    state.reloadFromSettings()
                    vm.refreshAfterBackupImport(request.isRunning)
                },
                onFailure = { throwable ->
                    vm.errorMessage = throwable.localizedMessage
                },
            )
            // The payload is cleared after both outcomes, so a retry needs a new import.
            state.backupDialogs.importPayload = null
        }
    }
}

/**
 * Runs after chain.proceed and checks only responses that are redirects. The trust check can be
 * replaced, for example in tests.
 */
fun createTrustedReleaseRedirectInterceptor(
    isTrustedUrl: (String) -> Boolean = UpdateChecker::isTrustedReleaseUrl,
): Interceptor = Interceptor { chain ->
    val response = chain.proceed(chain.request())
    if (response.isRedirect) {
        // The Location header is resolved against the request URL, so "/a" becomes an absolute URL
        // on the same host. A missing or unresolvable header gives null and is rejected.
        val target = response.header("Location")?.let { response.request.url.resolve(it)?.toString() }
        if (target == null || !isTrustedUrl(target)) {
            // The body is closed before throwing, so the rejected response releases its
            // connection.
            response.close()
            throw IOException("Untrusted release redirect")
        }
    }
    // Non-redirect responses and trusted redirects are returned as they are.
    response
}

/**
 * Per-app locales via LocaleManager exist from API 33 (TIRAMISU) on. Older versions return without
 * doing anything.
 */
fun syncAppLocaleWithSystem(context: Context, language: String) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
    val localeManager = context.getSystemService(LocaleManager::class.java) ?: return
    // Input is trimmed and lowercased first, so " EN " maps to "en". Any language outside en, ru
    // and zh maps to an empty tag.
    val tag = when (language.trim().lowercase(Locale.ROOT)) {
        "en" -> "en"
        "ru" -> "ru"
        "zh" -> "zh"
        else -> ""
    }
    // An empty tag gives an empty locale list, which sets no per-app locale.
    val locales = if (tag.isEmpty()) LocaleList.getEmptyLocaleList() else LocaleList.forLanguageTags(tag)
    // The locale is written only when the current application locales differ, so repeated calls
    // with the same language do nothing.
    if (localeManager.applicationLocales != locales) {
        // A failed write is swallowed by runCatching, and the app language state stays as it is.
        runCatching { localeManager.applicationLocales = locales }
    }
}
