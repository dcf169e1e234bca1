/*
 * Implements Function1 once for many unrelated callbacks, with the kind byte choosing which one
 * runs. Each case reads its captured values from first and second and its argument from p1,
 * casting all three to fixed types. A mismatched kind and argument set therefore fails with
 * ClassCastException on the first call. Every case returns Unit, and cases 6 and 7 share pending
 * install state through UpdateDownloadManager.pendingUnknownSourcesApk.
 */
package com.github.welbebex.android.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.`Latch$await$2$2`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.layout.Placeable
import androidx.lifecycle.viewModelScope
import com.github.welbebex.android.data.LogEntry
import com.github.welbebex.android.data.ScriptItem
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.ui.MainAppState
import com.github.welbebex.android.ui.ProxiesViewModel
import com.github.welbebex.android.ui.ProxiesSelectGroup
import com.github.welbebex.android.ui.SubScreenEnvironment
import com.github.welbebex.android.ui.UpdateDownloadManager
import com.github.welbebex.android.ui.components.BounceOverscrollNode
import com.github.welbebex.android.ui.components.CupertinoToast
import com.github.welbebex.android.ui.components.IosHapticHelper
import com.github.welbebex.android.ui.resolveEffectiveGroupNode
import com.github.welbebex.android.ui.screens.AboutScreenLocalState
import com.github.welbebex.android.ui.screens.CoreScreenCallbacks
import com.github.welbebex.android.ui.screens.CoreScreenDataItem
import com.github.welbebex.android.ui.screens.CoreScreenCallbackItem
import com.github.welbebex.android.ui.screens.CoreScreenUiData
import com.github.welbebex.android.ui.screens.LogFilter
import com.github.welbebex.android.ui.screens.LogsScreenUiState
import com.github.welbebex.android.ui.screens.ProxyGroupListContentType
import com.github.welbebex.android.ui.screens.ScriptEditorAccessoryBarItem
import com.github.welbebex.android.ui.screens.ScriptListDialogsState
import com.github.welbebex.android.ui.screens.QUICK_EDITOR_SYMBOLS
import com.github.welbebex.android.ui.theme.IosContinuousCornerShape
import com.github.welbebex.android.ui.syncAppLocaleWithSystem
import java.io.File
import kotlin.Unit
import kotlin.collections.`AbstractMap$$ExternalSyntheticLambda0`
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3
import kotlin.time.`InstantKt$$ExternalSyntheticLambda0`
import kotlinx.coroutines.android.HandlerContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.`OnTimeout$$ExternalSyntheticLambda0`
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder

// Single-argument callbacks for several call sites, dispatched by kind.
class ClashCoreFunction1 private constructor(private val kind: Byte, private val first: Any?, private val second: Any?) : Function1<Any?, Any?> {
    /**
     * Keeps the given order, and in both public constructors kind comes last.
     */
    constructor(first: Any?, second: Any?, kind: Byte) : this(kind, first, second)
    /**
     * Swaps the order: the first parameter goes to second, and the String goes to first.
     */
    constructor(second: Any?, first: String, kind: Byte) : this(kind, first, second)
    override fun invoke(p1: Any?): Any? {
        when (kind.toInt()) {
            0 -> {
                val groupName = first as String
                val check = second as ActiveHealthCheck
                p1 as Throwable?
                ClashCore.activeGroupChecks.remove(groupName, check)
                return Unit
            }
            1 -> {
                val viewModel = first as ProxiesViewModel
                val running = second as VpnState.Status == VpnState.Status.RUNNING
                val groupName = p1 as String
                // Both the store and the backing field are set before either branch runs.
                viewModel.selectedGroupNameStore = groupName
                viewModel._selectedGroupName = groupName
                // When running, the selection goes through ProxiesSelectGroup in viewModelScope,
                // tagged with the profileScopeEpoch read at this moment. Otherwise the group data
                // is rebuilt from the parsed profile.
                if (running) {
                    val myVersion = viewModel.profileScopeEpoch.get()
                    viewModel.viewModelScope.launch(block = ProxiesSelectGroup(myVersion, viewModel, groupName))
                } else {
                    val group = viewModel.getParsedProfile().groups[groupName]
                    // A group missing from the profile yields null, and that null is stored.
                    // Otherwise selected is replaced by resolveEffectiveGroupNode, given the
                    // remembered node for that group, which may be null.
                    val data = group?.copy(selected = resolveEffectiveGroupNode(group, viewModel.getSelectedNodes()[groupName] as String?))
                    viewModel.currentGroupDataStore = data
                    viewModel.setCurrentGroupData(data)
                }
                return Unit
            }
            2 -> {
                val mainState = first as MainAppState
                val env = second as SubScreenEnvironment
                val appLanguage = p1 as String
                // Updates the state, the persisted setting and the activity locale, in that order,
                // with the same value.
                mainState.appLanguage = appLanguage
                mainState.settingsManager.setAppLanguage(appLanguage)
                syncAppLocaleWithSystem(env.activity, appLanguage)
                return Unit
            }
            3 -> {
                val placeable = first as Placeable
                val node = second as BounceOverscrollNode
                val scope = p1 as Placeable.PlacementScope
                with(scope) {
                    // Places the content at offset (0, 0) with a layer whose block is built from
                    // node.
                    placeable.placeWithLayer(0, 0, layerBlock = `AbstractMap$$ExternalSyntheticLambda0`(node, 14))
                }
                return Unit
            }
            4 -> {
                first as IosHapticHelper
                val onValueChange = second as Function1<Any?, Any?>
                val enabled = p1 as Boolean
                // Forwards the new Boolean unchanged.
                onValueChange(enabled)
                return Unit
            }
            5 -> {
                val state = first as AboutScreenLocalState
                val onResult = second as Function1<Any?, Any?>
                val uri = p1 as Uri
                // The pending value is already cleared when onResult runs.
                state.pendingImportUri = null
                onResult(uri)
                return Unit
            }
            6 -> {
                val context = second as Context
                val mime = first as String
                p1 as ActivityResult
                // Runs when the settings screen returns. The ActivityResult is ignored, and
                // permission is checked again through canRequestPackageInstalls.
                var apk: File? = UpdateDownloadManager.pendingUnknownSourcesApk
                // The pending APK is consumed only if it still exists as a file and install
                // permission is now granted. Otherwise it stays pending and nothing is installed.
                if (apk != null && apk.isFile && context.packageManager.canRequestPackageInstalls()) {
                    UpdateDownloadManager.pendingUnknownSourcesApk = null
                } else {
                    apk = null
                }
                if (apk != null) {
                    UpdateDownloadManager.installApk(context, apk, mime, null)
                }
                return Unit
            }
            7 -> {
                val settingsLauncher = first as ManagedActivityResultLauncher<Intent, ActivityResult>
                val context = second as Context
                val apk = p1 as File
                // Stores the APK before launching, so case 6 finds it when the settings screen
                // returns.
                UpdateDownloadManager.pendingUnknownSourcesApk = apk
                try {
                    // A failure to launch the settings screen is swallowed, and the APK stays
                    // pending.
                    settingsLauncher.launch(Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:${context.packageName}")))
                } catch (e: Throwable) {
                }
                return Unit
            }
            8 -> {
                val data = first as CoreScreenUiData
                val callbacks = second as CoreScreenCallbacks
                val scope = p1 as LazyListScope
                // The first item appears only while not running. The other five are always added
                // in this fixed order, each under a constant composable key.
                if (!data.isRunning) {
                    scope.item(content = composableLambdaInstance(-1657618705, true, CoreScreenDataItem(data, 0)) as (@Composable LazyItemScope.() -> Unit))
                }
                scope.item(content = composableLambdaInstance(177411114, true, CoreScreenCallbackItem(data, callbacks, 0)) as (@Composable LazyItemScope.() -> Unit))
                scope.item(content = composableLambdaInstance(-1202441325, true, CoreScreenCallbackItem(data, callbacks, 3)) as (@Composable LazyItemScope.() -> Unit))
                scope.item(content = composableLambdaInstance(-966271502, true, CoreScreenDataItem(data, 1)) as (@Composable LazyItemScope.() -> Unit))
                scope.item(content = composableLambdaInstance(-730101679, true, CoreScreenCallbackItem(data, callbacks, 1)) as (@Composable LazyItemScope.() -> Unit))
                scope.item(content = composableLambdaInstance(-493931856, true, CoreScreenCallbackItem(data, callbacks, 2)) as (@Composable LazyItemScope.() -> Unit))
                return Unit
            }
            9 -> {
                val haptics = first as IosHapticHelper
                val onDismiss = second as Function0<Unit>
                p1 as Boolean
                try {
                    // Haptic errors are swallowed so that onDismiss always runs. The Boolean
                    // argument is ignored.
                    haptics.view.performHapticFeedback(1)
                } catch (e: Throwable) {
                }
                onDismiss()
                return Unit
            }
            10 -> {
                val state = first as LogsScreenUiState
                val selectedFilter = second as MutableState<LogFilter>
                val filter = p1 as LogFilter
                // Applies the chosen filter and hides the filter sheet in the same call.
                selectedFilter.value = filter
                state.showFilterSheet = false
                return Unit
            }
            11 -> {
                first as IosHapticHelper
                val state = second as LogsScreenUiState
                val entry = p1 as LogEntry
                // Sets the log entry whose details are to be shown.
                state.activeDetailLog = entry
                return Unit
            }
            12 -> {
                val onProceedWebSocket = second as Function1<Any?, Any?>
                val lang = first as String
                // If granted, it proceeds with true. If denied, it shows a notice toast with text
                // localized for lang.
                if (p1 as Boolean) {
                    onProceedWebSocket(true)
                } else {
                    CupertinoToast.show(durationMs = 0L, text = AppStrings.get("local_network_permission_required", lang), isNotice = true)
                }
                return Unit
            }
            13 -> {
                val selectedScriptIds = first as MutableList<String>
                val script = second as ScriptItem
                val id = script.id
                if (p1 as Boolean) {
                    // The contains check keeps ids unique, so selecting the same script twice adds
                    // one entry. Because ids are unique, remove dropping only the first occurrence
                    // is enough.
                    if (!selectedScriptIds.contains(id)) selectedScriptIds.add(id)
                } else {
                    selectedScriptIds.remove(id)
                }
                return Unit
            }
            14 -> {
                val shimmerShape = first as IosContinuousCornerShape
                val content = second as Function2<Any?, Any?, Any?>
                val scope = p1 as LazyListScope
                val symbols = QUICK_EDITOR_SYMBOLS
                // Adds one item per symbol. The key and content-type functions are built from the
                // same list, and one composable renders each index with shimmerShape and content.
                scope.items(
                    symbols.size,
                    `Latch$await$2$2`(`InstantKt$$ExternalSyntheticLambda0`(19), symbols, 19),
                    ProxyGroupListContentType(symbols, 8),
                    composableLambdaInstance(802480018, true, ScriptEditorAccessoryBarItem(symbols, shimmerShape, content, 0)) as (@Composable LazyItemScope.(Int) -> Unit),
                )
                return Unit
            }
            15 -> {
                first as IosHapticHelper
                val onDelete = second as Function3<ScriptItem, Any?, Any?, Any?>
                val script = p1 as ScriptItem
                // Deletion is forwarded with null for the last two parameters.
                onDelete(script, null, null)
                return Unit
            }
            16 -> {
                first as IosHapticHelper
                val dialogsState = second as ScriptListDialogsState
                val script = p1 as ScriptItem
                // Records which script the action sheet is for.
                dialogsState.actionSheetScript = script
                return Unit
            }
            17 -> {
                val handler = (first as HandlerContext).handler
                val block = second as `OnTimeout$$ExternalSyntheticLambda0`
                p1 as Throwable?
                handler.removeCallbacks(block)
                return Unit
            }
            else -> {
                val keySerializer = first as KSerializer<*>
                val valueSerializer = second as KSerializer<*>
                p1 as ClassSerialDescriptorBuilder
                // Key is added first and value second, each non-optional, with no annotations and
                // with its serializer's descriptor, so their element indices are 0 and 1.
                p1.element("key", keySerializer.descriptor, emptyList(), false)
                p1.element("value", valueSerializer.descriptor, emptyList(), false)
                return Unit
            }
        }
    }
}
