/*
 * Holds the scroll positions shared by the main screens: two Compose ScrollState values for
 * settings and dashboard, plus a proxies field typed as Request$Builder.
 */
package com.github.welbebex.android.ui;

import androidx.compose.foundation.ScrollState;

import okhttp3.Request$Builder;

public final class MainScrollStates {
    public final ScrollState settingsScrollState;
    public final ScrollState dashboardScrollState;
    public final Request$Builder proxiesScrollState;

    public MainScrollStates(ScrollState settingsScrollState, ScrollState dashboardScrollState, Request$Builder proxiesScrollState) {
        // Calling getClass makes a null settings or dashboard state fail at construction;
        // proxiesScrollState is not checked and may be null.
        settingsScrollState.getClass();
        dashboardScrollState.getClass();
        this.settingsScrollState = settingsScrollState;
        this.dashboardScrollState = dashboardScrollState;
        this.proxiesScrollState = proxiesScrollState;
    }
}
