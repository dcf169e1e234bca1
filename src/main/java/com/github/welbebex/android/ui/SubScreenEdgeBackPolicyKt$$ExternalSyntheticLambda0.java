/*
 * No-argument callback that, each time it runs, writes a captured fallback sweep width in pixels
 * and a reduce-motion flag into a SubScreenEdgeBackController's delegate state holders, then
 * returns Unit.
 */
package com.github.welbebex.android.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SubScreenEdgeBackPolicyKt$$ExternalSyntheticLambda0 implements Function0 {
    public final SubScreenEdgeBackController controller;
    public final float fallbackSweepWidthPx;
    public final boolean reduceMotion;

    public SubScreenEdgeBackPolicyKt$$ExternalSyntheticLambda0(SubScreenEdgeBackController controller, float fallbackSweepWidthPx, boolean reduceMotion) {
        this.controller = controller;
        this.fallbackSweepWidthPx = fallbackSweepWidthPx;
        this.reduceMotion = reduceMotion;
    }

    public final Object invoke() {
        // The values captured at construction are written on every call, so repeated invocations
        // write the same numbers again rather than accumulating; width is set before the flag.
        this.controller.getFallbackSweepWidthPx().setFloatValue(this.fallbackSweepWidthPx);
        this.controller.getReduceMotion().setValue(this.reduceMotion);
        return Unit.INSTANCE;
    }
}
