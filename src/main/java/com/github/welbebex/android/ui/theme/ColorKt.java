/*
 * Supplies the app's theme colors in two ways: fixed palette constants built once from packed ARGB
 * literals, and getters that read the current theme during composition. Each getter consumes
 * ThemeKt.LocalLoonColors from the given composer, casts the result to LoonThemeColors and returns
 * one field of it. The result therefore depends on whichever LoonThemeColors was provided higher
 * in the tree. The getters must be called while composing, with the active composer, but the
 * constants can be read anywhere.
 */
package com.github.welbebex.android.ui.theme;

import static androidx.compose.ui.graphics.ColorKt.Color;

import androidx.compose.runtime.GapComposer;

public abstract class ColorKt {
    public static final int $r8$clinit = 0;
    /**
     * Each long goes through Compose's Color(Long), which reads the low 32 bits as 0xAARRGGBB, so
     * the top byte of each literal is the alpha.
     */
    public static final long LoonOrange = Color(4294929152L);
    public static final long LoonOrangeLight = Color(4294935859L);
    public static final long LoonOrangeBg = Color(4294964459L);
    public static final long LoonGreen = Color(4278241363L);
    public static final long LoonBlue = Color(4283066879L);
    public static final long IosBlue = Color(4278221567L);
    public static final long IosGreen = Color(4281648985L);
    public static final long IosIndigo = Color(4283979478L);
    public static final long IosCyan = Color(4281511398L);
    public static final long IosOrange = Color(4294939904L);
    public static final long IosPink = Color(4294913365L);
    public static final long IosPurple = Color(4289680094L);
    public static final long IosRed = Color(4294916912L);
    public static final long IosTeal = Color(4281381063L);
    public static final long IosGray = Color(4287532691L);
    /**
     * RedDanger is an alias that holds the same packed color as IosRed, so changing IosRed changes
     * both.
     */
    public static final long RedDanger = IosRed;
    public static final long LoonOnAccent = Color(4294967295L);
    /**
     * Unlike its neighbours, this value is an int, which picks the Color(Int) overload; that
     * overload reads the same 0xAARRGGBB layout.
     */
    public static final long LoonOverlayScrim = Color(335544320);

    /**
     * Reading through the composition local instead of a stored field means the color follows the
     * provided LoonThemeColors. The cast throws ClassCastException if the local holds any other
     * type.
     */
    public static final long getLoonBg(GapComposer composer) {
        return ((LoonThemeColors) composer.consume(ThemeKt.LocalLoonColors)).bg;
    }

    public static final long getLoonCard(GapComposer composer) {
        return ((LoonThemeColors) composer.consume(ThemeKt.LocalLoonColors)).card;
    }

    public static final long getLoonCardBorder(GapComposer composer) {
        return ((LoonThemeColors) composer.consume(ThemeKt.LocalLoonColors)).cardBorder;
    }

    public static final long getLoonDangerText(GapComposer composer) {
        return ((LoonThemeColors) composer.consume(ThemeKt.LocalLoonColors)).dangerText;
    }

    public static final long getLoonInfoText(GapComposer composer) {
        return ((LoonThemeColors) composer.consume(ThemeKt.LocalLoonColors)).infoText;
    }

    public static final long getLoonSeparator(GapComposer composer) {
        return ((LoonThemeColors) composer.consume(ThemeKt.LocalLoonColors)).separator;
    }

    public static final long getLoonSuccessText(GapComposer composer) {
        return ((LoonThemeColors) composer.consume(ThemeKt.LocalLoonColors)).successText;
    }

    public static final long getLoonTertiaryBg(GapComposer composer) {
        return ((LoonThemeColors) composer.consume(ThemeKt.LocalLoonColors)).tertiaryBg;
    }

    public static final long getLoonTextMuted(GapComposer composer) {
        return ((LoonThemeColors) composer.consume(ThemeKt.LocalLoonColors)).textMuted;
    }

    public static final long getLoonTextPrimary(GapComposer composer) {
        return ((LoonThemeColors) composer.consume(ThemeKt.LocalLoonColors)).textPrimary;
    }

    public static final long getLoonTextSecondary(GapComposer composer) {
        return ((LoonThemeColors) composer.consume(ThemeKt.LocalLoonColors)).textSecondary;
    }

    public static final long getLoonWarningText(GapComposer composer) {
        return ((LoonThemeColors) composer.consume(ThemeKt.LocalLoonColors)).warningText;
    }

    // Palette entries that are built but not kept in any field
    static {
        Color(4278233156L);
        Color(4281881300L);
        Color(4281303277L);
        Color(4278241214L);
        Color(4294953984L);
        Color(4289638082L);
        Color(4291282892L);
        Color(4291940822L);
        Color(4293256682L);
        Color(4294111991L);
    }
}
