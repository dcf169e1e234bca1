/*
 * Draws the backup password input inside a dialog column. The two public constructors differ only
 * in parameter order, and that order sets the layout. Field then lang gives kind 0, a single
 * secure field labelled with the import hint. Lang then field gives kind 1, which puts
 * secondary-coloured hint text above the field.
 */
package com.github.welbebex.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.TextObfuscationMode
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoSecureTextField
import com.github.welbebex.android.ui.theme.LoonTextSecondary as loonTextSecondary

import com.github.welbebex.android.ui.theme.subtitle

class BackupPasswordFieldContent private constructor(
    private val field: TextFieldState,
    private val lang: String,
    private val kind: Int,
) {

    /**
     * Field first selects kind 0, the import layout with the field alone.
     */
    constructor(field: TextFieldState, lang: String) : this(field, lang, 0)

    /**
     * Lang first selects kind 1, the layout with hint text above the field.
     */
    constructor(lang: String, field: TextFieldState) : this(field, lang, 1)

    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Both layouts start with this 10 dp gap.
        Spacer(Modifier.height(10.dp))
        if (kind == 0) {
            val label = AppStrings.get("backup_password_import_hint", lang)
            CupertinoSecureTextField(
                field,
                Modifier,
                label,
                TextObfuscationMode.RevealLastTyped,
                KeyboardOptions.Default,
            )
        } else {
            val hint = AppStrings.get("backup_password_hint", lang)
            Text(
                hint,
                color = loonTextSecondary,
                style = subtitle(),
            )
            // An 8 dp gap separates the hint text from the field below it.
            Spacer(Modifier.height(8.dp))
            val label = AppStrings.get("backup_password_hint", lang)
            CupertinoSecureTextField(
                field,
                Modifier,
                label,
                TextObfuscationMode.RevealLastTyped,
                KeyboardOptions.Default,
            )
        }
    }
}
