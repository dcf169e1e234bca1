/*
 * Stores one CupertinoTextField call's arguments, including its visual transformation and keyboard
 * options, and replays them unchanged when invoked during composition. value is fixed per
 * instance, so edits reach the field only through onValueChange and a rebuilt call.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.VisualTransformation

private class TextFieldCall(
    val value: String,
    val onValueChange: (String) -> Unit,
    val modifier: Modifier,
    val placeholder: String?,
    val enabled: Boolean,
    val singleLine: Boolean,
    val visualTransformation: VisualTransformation,
    val keyboardOptions: KeyboardOptions,
) {
    @Composable
    operator fun invoke() {
        CupertinoTextField(value, onValueChange, modifier, placeholder, singleLine, enabled, visualTransformation, keyboardOptions)
    }
}
