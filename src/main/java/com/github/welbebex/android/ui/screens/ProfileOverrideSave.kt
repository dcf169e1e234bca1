/*
 * Turns the edited script list into an updated profile and starts the save work in a coroutine
 * when the save button is pressed.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.github.welbebex.android.data.ProfileItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 覆写规则保存按钮的点击操作
 */
class ProfileOverrideSave(
    private val item: ProfileItem,
    private val list: SnapshotStateList<*>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val onSaved: () -> Any?,
    private val onError: (Any?) -> Any?,
    private val lang: String,
) : () -> Unit {

    override fun invoke() {
        // toList copies the state list, so later edits do not change the saved item. An empty list
        // gives overrideEnabled false and an empty script list.
        val updated = item.copy(
            scriptEnabled = !list.isEmpty(),
            scriptIds = list.map { it.toString() },
        )
        // The launched block receives the updated item, along with the two callbacks and lang.
        scope.launch { saveProfileOverride(context, updated, onSaved, onError, lang) }
    }
}
