/*
 * Composes a tappable save label shown in the nav bar and wires it to ProfileOverrideSave. The
 * action object is remembered against the seven captured values, so it is rebuilt only when one
 * has changed; otherwise the pressable modifier keeps the same action object. The label is a
 * centered box holding the action_save text.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.github.welbebex.android.data.ProfileItem
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.iosPressable
import com.github.welbebex.android.ui.theme.LoonInfoText
import com.github.welbebex.android.ui.theme.RoundedCornerShape
import com.github.welbebex.android.ui.theme.actionLabelStrong

import kotlinx.coroutines.CoroutineScope

/**
 * 覆写页保存按钮 — 使用 AppStrings 统一管理文案
 */
class ProfileSaveButton(
    private val item: ProfileItem,
    private val list: SnapshotStateList<*>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val onSaved: () -> Any?,
    private val onError: (Any?) -> Any?,
    private val lang: String,
) {

    @Composable
    fun Content() {
        // The area is at least 48 by 48 and is clipped to a shape with corner radius 6. The
        // clip comes first in the chain, and the pressable modifier and padding follow it.
        val modifier = Modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp).clip(RoundedCornerShape(6.dp))
        val onSave = remember(item, list, scope, context, onSaved, onError, lang) {
            ProfileOverrideSave(item, list, scope, context, onSaved, onError, lang)
        }
        // Padding of 8 horizontally and 6 vertically is chained after the pressable modifier,
        // so it sits inside the tappable area around the text.
        val modifier1 = modifier.iosPressable(onClick = onSave).padding(8.dp, 6.dp)
        Box(modifier1, contentAlignment = Alignment.Center) {
            val saveLabel = AppStrings.get("action_save", lang)
            Text(
                saveLabel,
                color = LoonInfoText,
                style = actionLabelStrong(),
            )
        }
    }
}
