/*
 * Three constants naming how a back completion is carried out; they carry no data or behavior.
 */
package com.github.welbebex.android.ui;

public enum PredictiveBackCompletionAction {
    INSTANT_NAVIGATE,
    STANDARD_EXIT_TRANSITION,
    GESTURE_EXIT_CONTINUATION;
}
