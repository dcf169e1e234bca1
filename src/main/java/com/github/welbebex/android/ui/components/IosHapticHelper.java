/*
 * Wraps a View; calling getClass makes a null view fail at construction. The feedback methods map
 * the iOS impact styles the screens ask for onto the view's haptic constants, and swallow any
 * failure, since a missing vibrator must never break the tap that asked for feedback.
 */
package com.github.welbebex.android.ui.components;

import android.view.HapticFeedbackConstants;
import android.view.View;

public final class IosHapticHelper {
    public final View view;

    public IosHapticHelper(View view) {
        view.getClass();
        this.view = view;
    }

    /** The standard tap feedback (VIRTUAL_KEY), as for a button press. */
    public final void perform() {
        feedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    /** A light tick (CLOCK_TICK), for small confirmations such as a filter change or a copy. */
    public final void light() {
        feedback(HapticFeedbackConstants.CLOCK_TICK);
    }

    /** A firmer tap, for actions with weight such as clearing a list. */
    public final void medium() {
        feedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    /** The feedback of a sheet or toolbar action. */
    public final void actionPerform() {
        feedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    private void feedback(int constant) {
        try {
            view.performHapticFeedback(constant);
        } catch (RuntimeException ignored) {
            // Some devices throw when haptics are unavailable; the tap goes on without it.
        }
    }
}
