/*
 * Defines two fixed palettes, one light and one dark. Each is built by passing nineteen values by
 * position to LoonThemeColors, so each entry's meaning depends only on that constructor's
 * parameter order. Inserting, removing or reordering one value shifts the meaning of every value
 * after it. Both lists must therefore stay the same length and in the same order.
 */
package com.github.welbebex.android.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The ninth argument is the only non-color value; it is false here and true in the dark palette.
 * Hex literals are ARGB, so 0x1A000000 is black at low alpha.
 */
val LightLoonThemeColors =
    LoonThemeColors(
        Color(0xFFF2F2F7),
        Color.White,
        Color(0x1A000000),
        Color(0xFF000000),
        Color(0xFF6E6E73),
        Color(0xFF8E8E93),
        Color.White.copy(alpha = 0.88f),
        Color(0x1F000000),
        false,
        Color(0x263C3C43),
        Color.White,
        Color(0xFFE5E5EA),
        Color(0xFFC7C7CC),
        Color(0xFFE9E9EA),
        Color(0xFF1B7F3B),
        Color(0xFFA85A00),
        Color(0xFFC62828),
        Color(0xFF0055CC),
        Color(0xFF0055CC),
    )

/**
 * Follows the same argument order as the light palette. The seventh value reaches its alpha
 * through copy(alpha = 0.9f) instead of through an alpha byte in the hex literal.
 */
val DarkLoonThemeColors =
    LoonThemeColors(
        Color(0xFF000000),
        Color(0xFF1C1C1E),
        Color(0x2EFFFFFF),
        Color(0xFFFFFFFF),
        Color(0xFFA1A1A6),
        Color(0xFF8E8E93),
        Color(0xFF1C1C1E).copy(alpha = 0.9f),
        Color(0x26FFFFFF),
        true,
        Color(0x38545458),
        Color(0xFF1C1C1E),
        Color(0xFF2C2C2E),
        Color(0xFF636366),
        Color(0xFF39393D),
        Color(0xFF30D158),
        Color(0xFFFFB340),
        Color(0xFFFF6961),
        Color(0xFF409CFF),
        Color(0xFF409CFF),
    )
