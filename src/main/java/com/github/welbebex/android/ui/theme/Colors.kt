/*
 * The theme colours in the forms Kotlin code reads them. The Loon* values follow the palette in
 * LocalLoonColors, so they can only be read while composing; the Ios* values are the fixed iOS
 * system colours and can be read anywhere. (ColorKt.java holds the same palette for the rebuilt
 * Java code, as packed longs.)
 */
package com.github.welbebex.android.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

val IosBlue = Color(0xFF007AFF)
val IosGreen = Color(0xFF34C759)
val IosIndigo = Color(0xFF5856D6)
val IosOrange = Color(0xFFFF9500)
val IosPink = Color(0xFFFF2D55)
val IosPurple = Color(0xFFAF52DE)
val IosTeal = Color(0xFF30B0C7)
val IosGray = Color(0xFF8E8E93)

/** The iOS system red, for errors and destructive actions. */
val LoonRed = Color(0xFFFF3B30)

/** Text and icons drawn on an accent fill. */
val LoonOnAccent = Color.White

val LoonBg: Color @Composable @ReadOnlyComposable get() = LocalLoonColors.current.bg
val LoonCard: Color @Composable @ReadOnlyComposable get() = LocalLoonColors.current.card
val LoonCardBorder: Color @Composable @ReadOnlyComposable get() = LocalLoonColors.current.cardBorder
val LoonTextPrimary: Color @Composable @ReadOnlyComposable get() = LocalLoonColors.current.textPrimary
val LoonTextSecondary: Color @Composable @ReadOnlyComposable get() = LocalLoonColors.current.textSecondary
val LoonTextMuted: Color @Composable @ReadOnlyComposable get() = LocalLoonColors.current.textMuted
val LoonSeparator: Color @Composable @ReadOnlyComposable get() = LocalLoonColors.current.separator
val LoonSuccessText: Color @Composable @ReadOnlyComposable get() = LocalLoonColors.current.successText
val LoonWarningText: Color @Composable @ReadOnlyComposable get() = LocalLoonColors.current.warningText
val LoonDangerText: Color @Composable @ReadOnlyComposable get() = LocalLoonColors.current.dangerText
val LoonInfoText: Color @Composable @ReadOnlyComposable get() = LocalLoonColors.current.infoText

/** Fill of a row on a grouped page, which iOS calls the grouped background; the card colour here. */
val IosBackground: Color @Composable @ReadOnlyComposable get() = LocalLoonColors.current.card

/* The same palette under the lower-case names the request log screen reads (JVM names apart). */
@get:JvmName("loonBgLower")
val loonBg: Color @Composable @ReadOnlyComposable get() = LoonBg
@get:JvmName("loonCardLower")
val loonCard: Color @Composable @ReadOnlyComposable get() = LoonCard
@get:JvmName("loonTextPrimaryLower")
val loonTextPrimary: Color @Composable @ReadOnlyComposable get() = LoonTextPrimary
@get:JvmName("loonTextSecondaryLower")
val loonTextSecondary: Color @Composable @ReadOnlyComposable get() = LoonTextSecondary
@get:JvmName("loonTextMutedLower")
val loonTextMuted: Color @Composable @ReadOnlyComposable get() = LoonTextMuted
@get:JvmName("loonSeparatorLower")
val loonSeparator: Color @Composable @ReadOnlyComposable get() = LoonSeparator
@get:JvmName("loonSuccessTextLower")
val loonSuccessText: Color @Composable @ReadOnlyComposable get() = LoonSuccessText
@get:JvmName("loonDangerTextLower")
val loonDangerText: Color @Composable @ReadOnlyComposable get() = LoonDangerText
@get:JvmName("loonInfoTextLower")
val loonInfoText: Color @Composable @ReadOnlyComposable get() = LoonInfoText
