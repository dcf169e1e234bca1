/*
 * Marker type for the states of a latency slot; it declares no members.
 */
package com.github.welbebex.android.ui.components;

public interface LatencySlotState {
}
