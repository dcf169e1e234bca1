/*
 * The script editor's syntax colours as Compose colours, a Dark and a Light entry per role; the
 * editor picks one of each pair by LoonThemeColors.isDark. LoonExtraColors.java is the same table
 * as packed longs, which Kotlin cannot use as Color, so this object is the one built.
 */
package com.github.welbebex.android.ui.theme

import androidx.compose.ui.graphics.Color

object LoonExtraColors {
    val syntaxKeywordDark = Color(0xFFC586C0)
    val syntaxKeywordLight = Color(0xFFAF00DB)
    val syntaxBuiltinDark = Color(0xFF4EC9B0)
    val syntaxBuiltinLight = Color(0xFF0070C1)
    val syntaxKeyDark = Color(0xFF9CDCFE)
    val syntaxKeyLight = Color(0xFF0451A5)
    val syntaxStringDark = Color(0xFFCE9178)
    val syntaxStringLight = Color(0xFFA31515)
    val syntaxNumberDark = Color(0xFFB5CEA8)
    val syntaxNumberLight = Color(0xFF098658)
    val syntaxCommentDark = Color(0xFF6A9955)
    val syntaxCommentLight = Color(0xFF008000)
    val syntaxTextDark = Color(0xFFD4D4D4)
    val syntaxTextLight = Color(0xFF1C1C1E)
}
