/*
 * Captures the full argument list of AppRoutingScreenKt.AppRoutingScreen so it can be called later
 * as a Function2 of composer and int. The arguments are the mode, selected packages, installed
 * apps, loading flag and the back, mode-change, toggle-package and refresh-apps callbacks. invoke
 * ignores its int and always passes flags from RecomposeScopeImplKt.updateChangedFlags(1).
 */
package com.github.welbebex.android.ui.screens;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.github.welbebex.android.data.PerAppProxyMode;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class AppRoutingScreenContent implements Function2 {
    public final Function1 onRefreshApps;
    public final Function1 onPerAppModeChange;
    public final Function1 onTogglePackage;
    public final PerAppProxyMode perAppMode;
    public final List installedApps;
    public final Set selectedPackages;
    public final boolean isAppsLoading;
    public final Function0 onBack;

    /**
     * The trailing changed argument is not kept; only the eight screen arguments are stored.
     */
    public AppRoutingScreenContent(PerAppProxyMode perAppMode, Set selectedPackages, List installedApps, boolean isAppsLoading, Function0 onBack, Function1 onPerAppModeChange, Function1 onTogglePackage, Function1 onRefreshApps, int changed) {
        this.perAppMode = perAppMode;
        this.selectedPackages = selectedPackages;
        this.installedApps = installedApps;
        this.isAppsLoading = isAppsLoading;
        this.onBack = onBack;
        this.onPerAppModeChange = onPerAppModeChange;
        this.onTogglePackage = onTogglePackage;
        this.onRefreshApps = onRefreshApps;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Number) p2).intValue();
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(1);
        // The stored values are forwarded unchanged, in the same order the constructor received
        // them.
        AppRoutingScreenKt.AppRoutingScreen(this.perAppMode, this.selectedPackages, this.installedApps, this.isAppsLoading, this.onBack, this.onPerAppModeChange, this.onTogglePackage, this.onRefreshApps, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
