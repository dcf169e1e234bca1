/*
 * Latency state with no data, shared through INSTANCE; equality is by type alone, so any
 * LatencySlotState$Testing is equal, hashes to one constant and prints Testing.
 */
package com.github.welbebex.android.ui.components;

public final class LatencySlotState$Testing implements LatencySlotState {
    public static final LatencySlotState$Testing INSTANCE = new LatencySlotState$Testing();

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return !(other instanceof LatencySlotState$Testing) ? false : true;
    }

    public final int hashCode() {
        return -747591969;
    }

    public final String toString() {
        return "Testing";
    }
}
