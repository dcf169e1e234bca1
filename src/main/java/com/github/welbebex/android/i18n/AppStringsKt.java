/*
 * Gives Java callers the static composition local LocalAppLanguage: the field holds the same
 * object as the Kotlin top-level val in LocalAppLanguage.kt, whose default is AppLanguage.SYSTEM.
 */
package com.github.welbebex.android.i18n;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

public abstract class AppStringsKt {
    public static final StaticProvidableCompositionLocal LocalAppLanguage;

    static {
        LocalAppLanguage = (StaticProvidableCompositionLocal) LocalAppLanguageKt.getLocalAppLanguage();
    }
}
