/*
 * Builds a no-argument click action that passes one fixed value to onSelect, chosen by variant: 0
 * sends DISABLED, 1 sends an empty string, 2 sends WHITELIST, and any other value sends BLACKLIST.
 * The haptic helper is only null-checked before each call, so a null helper throws before onSelect
 * runs.
 */
package com.github.welbebex.android.ui.screens;

import com.github.welbebex.android.data.PerAppProxyMode;
import com.github.welbebex.android.ui.components.IosHapticHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class AppRoutingModeAction implements Function0 {
    public final byte variant;
    public final IosHapticHelper helper;
    public final Function1 onSelect;

    public AppRoutingModeAction(IosHapticHelper iosHapticHelper, Function1 onSelect, byte variant) {
        this.variant = variant;
        this.helper = iosHapticHelper;
        this.onSelect = onSelect;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Function1 onSelect = this.onSelect;
        IosHapticHelper iosHapticHelper = this.helper;
        switch (this.variant) {
            case 0:
                iosHapticHelper.getClass();
                onSelect.invoke(PerAppProxyMode.OFF);
                return unit;
            case 1:
                iosHapticHelper.getClass();
                // This variant passes a String instead of a PerAppProxyMode, so the receiving
                // callback has to accept a String here.
                onSelect.invoke("");
                return unit;
            case 2:
                iosHapticHelper.getClass();
                onSelect.invoke(PerAppProxyMode.WHITELIST);
                return unit;
            default:
                iosHapticHelper.getClass();
                onSelect.invoke(PerAppProxyMode.BLACKLIST);
                return unit;
        }
    }
}
