/*
 * Composable content that takes a Color and draws a StandardCubeIcon in that color at 22 by 22,
 * skipping the draw when the composer reports that nothing changed.
 */
package com.github.welbebex.android.ui.components;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.GapComposer;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.graphics.Color;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ComposableSingletons$LoonComponentsKt$lambda$704379299$1 implements Function3 {
    public static final ComposableSingletons$LoonComponentsKt$lambda$704379299$1 INSTANCE = new ComposableSingletons$LoonComponentsKt$lambda$704379299$1();

    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // The color arrives boxed as a Color and is unwrapped to its packed long value.
        long color = ((Color) obj).value;
        GapComposer composer = (GapComposer) obj2;
        int intValue = ((Number) obj3).intValue();
        // When the caller has not said whether the color changed, the composer is asked and the
        // result is recorded as 4 for changed or 2 for unchanged.
        if ((intValue & 6) == 0) {
            intValue |= composer.changed(color) ? 4 : 2;
        }
        // The body runs unless the flags allow skipping; in the skip case skipToGroupEnd keeps the
        // composer's group structure in step.
        if (composer.shouldExecute((intValue & 19) != 18, intValue & 1)) {
            // (intValue & 14) passes the color's change bits on to the icon call.
            RemoteIconKt.StandardCubeIcon_3J_VO9M(color, SizeKt.size_3ABfNKs(Modifier$Companion.$$INSTANCE, 22.0f), composer, (intValue & 14) | 48);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
