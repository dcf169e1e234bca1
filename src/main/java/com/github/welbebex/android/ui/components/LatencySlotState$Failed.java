/*
 * Latency state with no data, shared through INSTANCE; equality is by type, so any
 * LatencySlotState$Failed equals any other, with a fixed hash and the text Failed.
 */
package com.github.welbebex.android.ui.components;

public final class LatencySlotState$Failed implements LatencySlotState {
    public static final LatencySlotState$Failed INSTANCE = new LatencySlotState$Failed();

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return !(other instanceof LatencySlotState$Failed) ? false : true;
    }

    public final int hashCode() {
        return 956549518;
    }

    public final String toString() {
        return "Failed";
    }
}
