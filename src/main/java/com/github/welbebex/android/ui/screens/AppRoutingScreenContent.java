/*
 * Captures the full argument list of CoreScreenKt.AppRoutingScreen so it can be called later as a
 * Function2 of composer and int. The arguments are mode, selected set, app list, a flag and the
 * reset, select, set-select and mode-change callbacks. invoke ignores its int and always passes
 * flags from Updater.updateChangedFlags(1).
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
    public final Function1 onModeChange;
    public final Function1 onSelect;
    public final Function1 onSelectSet;
    public final PerAppProxyMode mode;
    public final List list;
    public final Set set;
    public final boolean flag;
    public final Function0 onReset;

    /**
     * The trailing changed argument is not kept; only the eight screen arguments are stored.
     */
    public AppRoutingScreenContent(PerAppProxyMode mode, Set set, List list, boolean flag, Function0 onReset, Function1 onSelect, Function1 onSelectSet, Function1 onModeChange, int changed) {
        this.mode = mode;
        this.set = set;
        this.list = list;
        this.flag = flag;
        this.onReset = onReset;
        this.onSelect = onSelect;
        this.onSelectSet = onSelectSet;
        this.onModeChange = onModeChange;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Number) p2).intValue();
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(1);
        // The stored values are forwarded unchanged, in the same order the constructor received
        // them.
        AppRoutingScreenKt.AppRoutingScreen(this.mode, this.set, this.list, this.flag, this.onReset, this.onSelect, this.onSelectSet, this.onModeChange, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
