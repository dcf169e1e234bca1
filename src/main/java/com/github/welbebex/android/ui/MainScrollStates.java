/*
 * Holds the scroll positions shared by the main screens: Compose ScrollState values for settings,
 * dashboard and proxies, and the lazy lists of the sub-screens. Held above the tab pager, so a
 * page that leaves composition finds its position again.
 */
package com.github.welbebex.android.ui;

import androidx.compose.foundation.ScrollState;

public final class MainScrollStates {
    public final ScrollState settingsScrollState;
    public final ScrollState dashboardScrollState;
    public final ScrollState proxiesScrollState;
    public final MainLazyListStates lazyListStates;

    /**
     * The settings tab's position lives here as well; it is made here because the shell hoists
     * only the dashboard's and the proxies' states.
     */
    public MainScrollStates(ScrollState dashboardScrollState, ScrollState proxiesScrollState, MainLazyListStates lazyListStates) {
        // Calling getClass makes a null dashboard state fail at construction;
        // proxiesScrollState is not checked and may be null.
        dashboardScrollState.getClass();
        this.settingsScrollState = new ScrollState(0);
        this.dashboardScrollState = dashboardScrollState;
        this.proxiesScrollState = proxiesScrollState;
        this.lazyListStates = lazyListStates;
    }

    /**
     * Another profile brings other groups, so the proxies tab starts at the top again. The jump
     * is a raw scroll, so it needs no coroutine of its own.
     */
    public final void resetForProfileChange() {
        if (proxiesScrollState != null) {
            proxiesScrollState.dispatchRawDelta(-proxiesScrollState.getValue());
        }
    }
}
