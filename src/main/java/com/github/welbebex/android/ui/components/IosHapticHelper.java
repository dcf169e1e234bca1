/*
 * Wraps a View; calling getClass makes a null view fail at construction.
 */
package com.github.welbebex.android.ui.components;

import android.view.View;

public final class IosHapticHelper {
    public final View view;

    public IosHapticHelper(View view) {
        view.getClass();
        this.view = view;
    }
}
