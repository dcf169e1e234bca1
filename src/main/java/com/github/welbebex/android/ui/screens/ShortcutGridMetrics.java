/*
 * Immutable grid layout measurements: a column count plus item width, item height and spacing in
 * pixels, with value equality, hashing and a text form.
 */
package com.github.welbebex.android.ui.screens;

public final class ShortcutGridMetrics {
    public final byte columns;
    public final float itemHeightPx;
    public final float itemWidthPx;
    public final float spacingPx;

    public ShortcutGridMetrics(float itemWidthPx, float itemHeightPx, float spacingPx, int columns) {
        // Narrowed to a byte, so counts above 127 wrap; 200, for example, is stored and later
        // reported as -56.
        this.columns = (byte) columns;
        this.itemWidthPx = itemWidthPx;
        this.itemHeightPx = itemHeightPx;
        this.spacingPx = spacingPx;
    }

    @Override
    public final int hashCode() {
        // Float.hashCode agrees with the Float.compare checks in equals: NaN hashes and compares
        // equal to NaN, while 0.0f and -0.0f count as different.
        return (((((Integer.hashCode(this.columns) * 31) + Float.hashCode(this.itemWidthPx)) * 31) + Float.hashCode(this.itemHeightPx)) * 31) + Float.hashCode(this.spacingPx);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ShortcutGridMetrics)) {
            return false;
        }
        ShortcutGridMetrics shortcutGridMetrics = (ShortcutGridMetrics) other;
        if (this.columns != shortcutGridMetrics.columns) {
            return false;
        }
        // Float.compare is used here instead of != so that NaN sizes still count as equal and the
        // equals/hashCode contract holds.
        if (Float.compare(this.itemWidthPx, shortcutGridMetrics.itemWidthPx) != 0) {
            return false;
        }
        return Float.compare(this.itemHeightPx, shortcutGridMetrics.itemHeightPx) == 0 && Float.compare(this.spacingPx, shortcutGridMetrics.spacingPx) == 0;
    }

    @Override
    public final String toString() {
        int columns = this.columns;
        float itemWidthPx = this.itemWidthPx;
        float itemHeightPx = this.itemHeightPx;
        float spacingPx = this.spacingPx;
        return "ShortcutGridMetrics(columns=" + columns + ", itemWidthPx=" + itemWidthPx + ", itemHeightPx=" + itemHeightPx + ", spacingPx=" + spacingPx + ")";
    }
}
