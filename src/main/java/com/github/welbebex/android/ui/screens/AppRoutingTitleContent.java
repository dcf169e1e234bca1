/*
 * Wraps a composable call that takes two strings and a modifier as a Function2 of composer and
 * int. Variant 0 renders CoreScreenKt.AppIcon, and any other value renders
 * CupertinoNavTitleColumn. Both calls use flags from Updater.updateChangedFlags over a constant,
 * not from the passed int.
 */
package com.github.welbebex.android.ui.screens;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;

import com.github.welbebex.android.ui.components.RemoteIconKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class AppRoutingTitleContent implements Function2 {
    public final byte variant;
    public final String text1;
    public final String text2;
    public final Modifier modifier;

    /**
     * The changed argument is accepted but never stored; the flags used at call time are fixed
     * constants.
     */
    public AppRoutingTitleContent(String text1, String text2, Modifier modifier, int changed, byte variant) {
        this.variant = variant;
        this.text1 = text1;
        this.text2 = text2;
        this.modifier = modifier;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        Unit unit = Unit.INSTANCE;
        Modifier modifier = this.modifier;
        String second = this.text2;
        String first = this.text1;
        GapComposer gapComposer = (GapComposer) p1;
        ((Number) p2).intValue();
        switch (this.variant) {
            case 0:
                int updateChangedFlags = Updater.updateChangedFlags(385);
                CoreScreenKt.AppIcon(first, second, modifier, gapComposer, updateChangedFlags);
                return unit;
            default:
                int titleChangedFlags = Updater.updateChangedFlags(1);
                RemoteIconKt.CupertinoNavTitleColumn(first, second, modifier, gapComposer, titleChangedFlags);
                return unit;
        }
    }
}
