/*
 * Three width classes whose ordinals run 0, 1, 2 in declared order.
 */
package com.github.welbebex.android.ui.theme;

public enum WindowWidthClass {
    COMPACT,
    MEDIUM,
    EXPANDED
}
