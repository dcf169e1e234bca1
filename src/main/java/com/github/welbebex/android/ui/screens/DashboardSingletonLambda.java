/*
 * Holds two unrelated, state-free lambdas chosen by variant. Variant 0 is an animated-content body
 * for a latency slot. It derives the change bit for the LatencySlotState argument when unknown,
 * then renders QuickNodeStatusContent or skips the group. Any other variant is a factory that
 * builds PlatformSelectionBehaviorsImpl from a coroutine context, an Android context, a
 * selected-text type and a locale list.
 */
package com.github.welbebex.android.ui.screens;

import android.content.Context;

import androidx.compose.animation.AnimatedContentScopeImpl;
import androidx.compose.foundation.text.selection.PlatformSelectionBehaviorsImpl;
import androidx.compose.foundation.text.selection.SelectedTextType;
import androidx.compose.runtime.GapComposer;
import androidx.compose.ui.text.intl.LocaleList;

import com.github.welbebex.android.ui.components.LatencySlotState;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function4;

public final class DashboardSingletonLambda implements Function4 {
    public final byte variant;

    public DashboardSingletonLambda(byte variant) {
        this.variant = variant;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object p1, Object p2, Object p3, Object p4) {
        boolean changed;
        int changedFlag;
        switch (this.variant) {
            case 0:
                AnimatedContentScopeImpl animatedContentScopeImpl = (AnimatedContentScopeImpl) p1;
                LatencySlotState latencySlotState = (LatencySlotState) p2;
                GapComposer gapComposer = (GapComposer) p3;
                int flags = ((Number) p4).intValue();
                // Both the scope and the state are null-checked; a null throws before composing.
                animatedContentScopeImpl.getClass();
                latencySlotState.getClass();
                // Same change-bit derivation as the other item lambdas: 16 means unchanged and 32
                // means changed, with bit 64 selecting instance comparison.
                if ((flags & 48) == 0) {
                    if ((flags & 64) == 0) {
                        changed = gapComposer.changed(latencySlotState);
                    } else {
                        changed = gapComposer.changedInstance(latencySlotState);
                    }
                    if (changed) {
                        changedFlag = 32;
                    } else {
                        changedFlag = 16;
                    }
                    flags |= changedFlag;
                }
                int skipBits = flags & 145;
                Unit unit = Unit.INSTANCE;
                // Skipping is possible only when the state is known unchanged: flags 144 give 144
                // & 145 = 144, so the second argument is false.
                if (gapComposer.shouldExecute(skipBits != 144, flags & 1)) {
                    // (flags >> 3) & 14 shifts the state's change bits into the callee's
                    // first-parameter slot.
                    CoreScreenKt.QuickNodeStatusContent(latencySlotState, gapComposer, (flags >> 3) & 14);
                    return unit;
                }
                gapComposer.skipToGroupEnd();
                return unit;
            default:
                CoroutineContext coroutineContext = (CoroutineContext) p1;
                Context context = (Context) p2;
                SelectedTextType selectedTextType = (SelectedTextType) p3;
                LocaleList localeList = (LocaleList) p4;
                // A new instance is returned on every call; nothing is cached here.
                return new PlatformSelectionBehaviorsImpl(coroutineContext, context, selectedTextType, localeList);
        }
    }
}
