/*
 * Composes the scripts screen for an animated content target. A non-null ScriptEditorTarget shows
 * the script editor with the target's script id, script, template name key and code, along with
 * the three editor callbacks. A null target shows the list scaffold driven by the controller. The
 * list part reads scripts, updating ids and the update-all flag from the controller, and it
 * bundles the navigation callbacks with a remembered update-all function into
 * ScriptsScaffoldActions.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.animation.AnimatedContentScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer

// 脚本列表：视图层切换 lambda（编辑器 ↔ 列表）
class ScriptsScreenEditorLambda(
    val onEditorSaved: Function1<*, *>,
    val onEditorBack: Function0<*>,
    val onEditorClose: Function0<*>,
    val controller: ScriptsListController,
    val onBack: Function0<*>,
    val onOpenAdd: Function0<*>,
    val onOpenScript: Function1<*, *>,
    val onScriptAction: Function1<*, *>,
) : Function4<AnimatedContentScopeImpl, ScriptEditorTarget?, GapComposer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScopeImpl, target: ScriptEditorTarget?, composer: GapComposer, changed: Int) {
        var flags = changed
        // When bits 0x30 carry no change information for target, it is compared here, by equality
        // when bit 0x40 is clear and by identity when it is set. The result is recorded as 32 for
        // changed or 16 for the same.
        if ((flags and 0x30) == 0) {
            val targetChanged = if ((flags and 0x40) == 0) composer.changed(target) else composer.changedInstance(target)
            flags = flags or (if (targetChanged) 32 else 16)
        }
        // Example: target the same (16), bit 0x80 set and bit 1 clear gives a masked value of 144,
        // so rendering is skipped.
        if (composer.shouldExecute(flags and 1, (flags and 0x91) != 144)) {
            if (target != null) {
                // The editor and list branches use distinct replace group keys, so switching
                // between them does not reuse the other branch's slots.
                composer.startReplaceGroup(-1642136894)
                ScriptsScreenKt.ScriptEditorScreen(
                    target.existingScriptId, target.existingScript, target.templateNameKey, target.templateCode,
                    onEditorSaved, onEditorBack, onEditorClose, composer, 0
                )
                composer.end(false)
            } else {
                composer.startReplaceGroup(-1641701034)
                val scripts = controller.scripts
                val updatingScriptIds = controller.updatingScriptIds
                val updatingAll = controller.isUpdatingAll
                val controllerChanged = composer.changedInstance(controller)
                var remembered = composer.rememberedValue()
                // The reference calls controller.updateAllRemote and is kept until a different
                // controller instance arrives, so updateAll keeps its identity across
                // recompositions.
                if (controllerChanged || remembered == Composer.Companion.Empty) {
                    val reference = `CoreScreenKt$CoreScreen$2$1`(
                        0, controller, ScriptsListController::class.java,
                        "updateAllRemote", "updateAllRemote()V", 0, 4.toByte()
                    )
                    composer.updateRememberedValue(reference)
                    remembered = reference
                }
                val updateAll = remembered as Function0<*>
                ScriptsScreenKt.ScriptsListScaffold(
                    scripts, updatingScriptIds, updatingAll,
                    ScriptsScaffoldActions(onBack, updateAll, onOpenAdd, onOpenScript, onScriptAction), composer, 0
                )
                composer.end(false)
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
