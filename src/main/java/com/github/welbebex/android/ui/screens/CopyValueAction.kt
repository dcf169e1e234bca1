/*
 * Click action that copies one value through onCopy, then shows a toast in the given language
 * whose text depends on kind.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoToast
import com.github.welbebex.android.ui.components.IosHapticHelper

/**
 * Copies [value] and shows a toast; [kind] selects the toast message.
 */
class CopyValueAction(
    val haptic: IosHapticHelper,
    val onCopy: (String) -> Unit,
    val value: String,
    val language: String,
    val kind: Byte
) : () -> Unit {

    override fun invoke() {
        // Every branch copies first and toasts second; kind 0 is rule syntax, 1 an IP, 2 an
        // address, and any other value falls to the command message.
        when (kind.toInt()) {
            0 -> {
                onCopy(value)
                CupertinoToast.show(AppStrings.get("rules_syntax_copied", language))
            }
            1 -> {
                onCopy(value)
                CupertinoToast.show(AppStrings.get("share_copied_ip", language).replace("{v}", value))
            }
            2 -> {
                onCopy(value)
                CupertinoToast.show(AppStrings.get("share_copied_address", language).replace("{v}", value))
            }
            else -> {
                onCopy(value)
                CupertinoToast.show(AppStrings.get("share_copied_command", language))
            }
        }
    }
}
