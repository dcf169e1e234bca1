/*
 * The accent colours MainActivity hands to Material's colour scheme: the primary accent, the
 * colour drawn on it, and the colour of errors and destructive actions. light() and dark() give
 * the iOS system blue and red in their light and dark variants.
 */
package com.github.welbebex.android.ui

import androidx.compose.ui.graphics.Color
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.LoonRed

class MimoColors(
    val primary: Color,
    val onPrimary: Color,
    val danger: Color,
) {
    companion object {
        fun light() = MimoColors(primary = IosBlue, onPrimary = Color.White, danger = LoonRed)

        /** iOS brightens its system colours on dark backgrounds; these are those dark variants. */
        fun dark() = MimoColors(primary = Color(0xFF0A84FF), onPrimary = Color.White, danger = Color(0xFFFF453A))
    }
}
