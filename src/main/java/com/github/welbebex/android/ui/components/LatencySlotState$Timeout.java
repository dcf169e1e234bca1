/*
 * Latency state with no data, shared through INSTANCE; equality is by type alone, so any
 * LatencySlotState$Timeout is equal, hashes to one constant and prints Timeout.
 */
package com.github.welbebex.android.ui.components;

public final class LatencySlotState$Timeout implements LatencySlotState {
    public static final LatencySlotState$Timeout INSTANCE = new LatencySlotState$Timeout();

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return !(other instanceof LatencySlotState$Timeout) ? false : true;
    }

    public final int hashCode() {
        return -639057360;
    }

    public final String toString() {
        return "Timeout";
    }
}
