/*
 * Creates one static composition local, LocalAppLanguage, when the class loads, built from a
 * MainAppState$$ExternalSyntheticLambda3 made with byte 14 and a second argument of byte 1.
 */
package com.github.welbebex.android.i18n;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

import com.github.welbebex.android.ui.MainAppState$$ExternalSyntheticLambda3;

public abstract class AppStringsKt {
    public static final StaticProvidableCompositionLocal LocalAppLanguage;

    static {
        MainAppState$$ExternalSyntheticLambda3 defaultFactory = new MainAppState$$ExternalSyntheticLambda3((byte) 14);
        LocalAppLanguage = new StaticProvidableCompositionLocal(defaultFactory, (byte) 1);
    }
}
