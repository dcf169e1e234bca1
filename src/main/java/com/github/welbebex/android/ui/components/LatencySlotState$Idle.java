/*
 * Latency state with no data, shared through INSTANCE; any LatencySlotState$Idle equals any other,
 * and all of them report the same fixed hash and the text Idle.
 */
package com.github.welbebex.android.ui.components;

public final class LatencySlotState$Idle implements LatencySlotState {
    public static final LatencySlotState$Idle INSTANCE = new LatencySlotState$Idle();

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return !(other instanceof LatencySlotState$Idle) ? false : true;
    }

    public final int hashCode() {
        return -1621256859;
    }

    public final String toString() {
        return "Idle";
    }
}
