/*
 * Holds one proxy-selection context (model, group, proxy, prevNode) and offers suspend helpers
 * that act on the shared ProxiesViewModel, settings and scripts. Failure paths roll state back and
 * then show an error toast: a failed node selection, or a failed core reload that reapplies a log
 * level. The group and prevNode strings are reused by role. They act as log level and language in
 * revertLogLevel, and as the two name fields in saveScript. pruneQueue drains a channel into a
 * deque and completes a deferred once a predicate passes, while launchCursorHandles starts two
 * gesture coroutines.
 */
package com.github.welbebex.android.ui

import android.content.Context
import android.util.Log
import androidx.compose.foundation.text.`CoreTextFieldKt$TextFieldCursorHandle$2$1$1$1`
import androidx.compose.foundation.text.TextDragObserver
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.material.ripple.`RippleNode$onAttach$1`
import androidx.compose.ui.input.pointer.PointerInputScope
import com.github.kr328.clash.core.model.Proxy
import com.github.welbebex.android.data.ScriptItem
import com.github.welbebex.android.data.ScriptManager
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoToast
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import org.yaml.snakeyaml.Yaml

internal class ProxiesViewModelSelectProxy(
    private val model: ProxiesViewModel,
    private val group: String,
    private val proxy: Proxy,
    private val prevNode: String,
) {
    // Restores the previous node when the failed node is still the selected one, then reports the failure.
    private suspend fun updateSelectedNode() {
        val nodeName = proxy.name
        // The rollback runs only while the failed proxy is still the group's selection, so a newer
        // user choice is not overwritten; a blank prevNode skips the rollback, and the proxy stays
        // selected.
        if (model.selectedNodes[group] == nodeName && prevNode.isNotBlank()) {
            model.applyNodeSelectionState(group, prevNode)
        }
        // The toast is shown on both paths, with {name} replaced by the failed proxy's name.
        CupertinoToast.show(AppStrings.get("proxy_select_failed", model.settings.appLanguage).replace("{name}", nodeName), isError = true)
    }

    // Moves everything pending in the channel into the queue and completes the waiter once the check passes.
    @Suppress("UNCHECKED_CAST")
    private suspend fun pruneQueue(
        queue: Yaml,
        firstItem: Any?,
        lastProcessedKey: Ref.ObjectRef<*>,
        allItemsReceived: Ref.ObjectRef<*>,
    ) {
        // The Yaml fields are cast by role: loadingConfig to the deque, dumperOptions to the
        // channel and resolver to the predicate; a mismatched type throws ClassCastException.
        val pendingByPriority = queue.loadingConfig as ArrayDeque<Any?>
        // firstItem goes in ahead of anything drained, so with firstItem A and buffered B, C the
        // deque ends ...A, B, C.
        pendingByPriority.addLast(firstItem)
        val incoming = queue.dumperOptions as ReceiveChannel<*>
        while (true) {
            // tryReceive never suspends, so only already-buffered items are drained; an empty or
            // closed channel ends the loop.
            val next = incoming.tryReceive()
            if (next.isFailure) break
            pendingByPriority.addLast(next.getOrThrow())
        }
        Log.d("CXCP", "PruningProcessingQueue: Pruning $pendingByPriority")
        val isParseComplete = queue.resolver as (ArrayDeque<Any?>, Any?) -> Boolean
        // The deferred may be null, and completing an already completed deferred has no effect.
        if (isParseComplete(pendingByPriority, lastProcessedKey.element)) {
            (allItemsReceived.element as CompletableDeferred<Unit>?)?.complete(Unit)
        }
    }

    // Starts both handle gesture loops without dispatching first.
    @Suppress("UNCHECKED_CAST")
    private fun launchCursorHandles(
        scope: CoroutineScope,
        pointerScope: PointerInputScope,
        touchObserver: TextDragObserver,
        selectionManager: TextFieldSelectionManager,
    ) {
        // UNDISPATCHED runs each block on the caller's thread up to its first suspension, so both
        // loops start listening before launch returns.
        scope.launch(
            start = CoroutineStart.UNDISPATCHED,
            block = `CoreTextFieldKt$TextFieldCursorHandle$2$1$1$1`(pointerScope, touchObserver, null, 0)
                as suspend CoroutineScope.() -> Unit
        )
        scope.launch(
            start = CoroutineStart.UNDISPATCHED,
            block = `RippleNode$onAttach$1`(pointerScope, selectionManager, null, 20)
                as suspend CoroutineScope.() -> Unit
        )
    }

    /**
     * The backing store and the exposed field get the same list.
     */
    private fun storeProfiles(list: List<String>, anyPresent: Boolean, firstProfile: String?) {
        model.profilesStore = list
        model.profiles = list
        // The first profile is chosen only when there is one and nothing is selected yet, so an
        // existing selection survives a refresh.
        if (anyPresent && model.selectedProfileId == null) {
            model.selectedProfileIdStore = firstProfile
            model.selectedProfileId = firstProfile
        }
    }

    // Applies the log level in the UI and settings after a failed core reload; prevNode holds the app language here.
    suspend fun revertLogLevel(
        onLogLevelChange: (String) -> Unit,
        settings: SettingsManager,
    ) {
        // The UI callback runs before the persisted setting is written.
        onLogLevelChange(group)
        settings.setLogLevel(group)
        CupertinoToast.show(AppStrings.get("core_reload_failed", prevNode), isError = true)
    }

    // Saves the script again with the stored code and the given name fields.
    private suspend fun saveScript(
        context: Context,
        src: ScriptItem,
    ) = ScriptManager.saveScript(
        context,
        src.id,
        group,
        prevNode,
        src.pattern,
        src.type,
        ScriptManager.readScriptCode(context, src),
        true
    )
}
