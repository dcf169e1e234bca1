/*
 * Latency state carrying a delay in milliseconds; unlike the shared no-data states, a new instance
 * is made per value, and two instances are equal exactly when delayMs matches.
 */
package com.github.welbebex.android.ui.components;

public final class LatencySlotState$Measured implements LatencySlotState {
    public final int delayMs;

    public LatencySlotState$Measured(int delayMs) {
        this.delayMs = delayMs;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LatencySlotState$Measured)) {
            return false;
        }
        return this.delayMs == ((LatencySlotState$Measured) obj).delayMs;
    }

    public final int hashCode() {
        return Integer.hashCode(this.delayMs);
    }

    public final String toString() {
        // Builds Measured(delayMs=N); for example, 120 gives Measured(delayMs=120).
        return "Measured(delayMs=" + this.delayMs + ")";
    }
}
