/*
 * Composes the scripts screen for an animated content target. A non-null ScriptEditorTarget shows
 * the script editor with the target's script id, script, template name key and code, along with
 * the three editor callbacks. A null target shows the list scaffold driven by the controller. The
 * list part reads scripts, updating ids and the update-all flag from the controller, and it
 * bundles the navigation callbacks with a remembered update-all function into
 * ScriptsScaffoldActions.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
import com.github.welbebex.android.data.ScriptItem

// 脚本列表：视图层切换 lambda（编辑器 ↔ 列表）
internal class ScriptsScreenEditorLambda(
    val onEditorSaved: Function1<*, *>,
    val onEditorBack: Function0<*>,
    val onEditorClose: Function0<*>,
    val controller: ScriptsListController,
    val onBack: Function0<*>,
    val onOpenAdd: Function0<*>,
    val onOpenScript: Function1<*, *>,
    val onScriptAction: Function1<*, *>,
) : @Composable (AnimatedContentScope, ScriptEditorTarget?) -> Unit {
    @Composable override fun invoke(scope: AnimatedContentScope, target: ScriptEditorTarget?) {
        // The Compose compiler passes the composer and the changed flags, and skips the content
        // while target is unchanged.
            if (target != null) {
                // The editor and list branches use distinct replace group keys, so switching
                // between them does not reuse the other branch's slots.
                ScriptEditorScreen(
                    target.existingScriptId, target.existingScript, target.templateNameKey, target.templateCode,
                    onEditorSaved as (Boolean) -> Unit, onEditorBack as () -> Unit, onEditorClose as () -> Unit
                )
            } else {
                val scripts = controller.scripts
                val updatingScriptIds = controller.updatingScriptIds
                val updatingAll = controller.isUpdatingAll
                // The reference calls controller.updateAll and is kept until a different
                // controller instance arrives, so updateAll keeps its identity across
                // recompositions.
                val updateAll = remember(controller) { controller::updateAll }
                ScriptsListScaffold(
                    scripts, updatingScriptIds, updatingAll,
                    ScriptsScaffoldActions(onBack as () -> Unit, updateAll, onOpenAdd as () -> Unit, onOpenScript as (ScriptItem) -> Unit, onScriptAction as (ScriptItem) -> Unit)
                )
            }
    }
}
