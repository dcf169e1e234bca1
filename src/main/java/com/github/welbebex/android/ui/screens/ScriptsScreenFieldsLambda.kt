/*
 * Provides two composable contents, and classId, set by each constructor, picks between them. With
 * classId 0 the holder is a ScriptsScaffoldActions, and the content forwards onUpdateAll,
 * onOpenAdd, lang and flag to ScriptsNavBarActions. With classId 1 the holder is a
 * ScriptListDialogsState, and the content draws a name text field and, when flag is true, a URL
 * field below it. The fields show editInfoName and editInfoUrl from that state. Their change
 * handlers are remembered lambdas tied to the state object.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.RemoteIconKt

// 脚本列表：导航栏操作 / 编辑对话框输入框 lambda
class ScriptsScreenFieldsLambda : Function3<Any, GapComposer, Int, Unit> {
    val classId: Byte
    /**
     * Each constructor pairs its holder type with its own classId, so the casts in invoke always
     * match what was stored.
     */
    val holder: Any
    val lang: String
    /**
     * For classId 1 it decides whether the URL field is drawn; for classId 0 it is passed
     * unchanged to ScriptsNavBarActions.
     */
    val flag: Boolean

    constructor(state: ScriptListDialogsState, lang: String, flag: Boolean) {
        classId = 1
        this.holder = state
        this.lang = lang
        this.flag = flag
    }

    constructor(flag: Boolean, lang: String, actions: ScriptsScaffoldActions) {
        classId = 0
        this.flag = flag
        this.lang = lang
        this.holder = actions
    }

    override fun invoke(scope: Any, composer: GapComposer, flags: Int) {
        when (classId.toInt()) {
            0 -> {
                val actions = holder as ScriptsScaffoldActions
                if (composer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    val onUpdateAll = actions.onUpdateAll
                    val onOpenAdd = actions.onAdd
                    ScriptsScreenKt.ScriptsNavBarActions(0, composer, lang, onUpdateAll, onOpenAdd, flag)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val state = holder as ScriptListDialogsState
                if (composer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    val companion = Modifier.Companion
                    // A 14 dp gap sits above the name field; the URL field gets a 10 dp gap.
                    OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 14.0f))
                    val name = state.editInfoName
                    // The name handler, built with tag 0, is recreated only when the state object
                    // changes or nothing is stored yet, so the text field keeps the same
                    // onValueChange across recompositions.
                    val changed = composer.changed(state)
                    var remembered = composer.rememberedValue()
                    val empty = Composer.Companion.Empty
                    if (changed || remembered == empty) {
                        remembered = `ScriptsScreenKt$$ExternalSyntheticLambda57`(state, 0.toByte())
                        composer.updateRememberedValue(remembered)
                    }
                    RemoteIconKt.CupertinoTextField(
                        name, remembered as Function1<*, *>, null, AppStrings.get("field_name", lang),
                        true, 0, null, null, composer, 24576, 996
                    )
                    // 仅在 flag 为真时显示 URL 输入框
                    if (flag) {
                        // Each branch opens and closes its own keyed replace group, so toggling
                        // the URL field keeps later slots aligned.
                        composer.startReplaceGroup(854565472)
                        OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 10.0f))
                        val url = state.editInfoUrl
                        val changedUrl = composer.changed(state)
                        var rememberedUrl = composer.rememberedValue()
                        // The same caching is applied in the next remembered slot, with tag 1, so
                        // the URL handler stays separate from the name handler.
                        if (changedUrl || rememberedUrl == empty) {
                            rememberedUrl = `ScriptsScreenKt$$ExternalSyntheticLambda57`(state, 1.toByte())
                            composer.updateRememberedValue(rememberedUrl)
                        }
                        RemoteIconKt.CupertinoTextField(
                            url, rememberedUrl as Function1<*, *>, null, AppStrings.get("scripts_url_field", lang),
                            true, 0, null, null, composer, 24576, 996
                        )
                        composer.end(false)
                    } else {
                        // The empty group stands in for the URL field when flag is false.
                        composer.startReplaceGroup(854889329)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
