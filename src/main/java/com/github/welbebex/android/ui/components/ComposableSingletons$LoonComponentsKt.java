/*
 * Holds one shared ComposableLambdaImpl that wraps the cube-icon lambda's INSTANCE, so every user
 * gets the same object.
 */
package com.github.welbebex.android.ui.components;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class ComposableSingletons$LoonComponentsKt {
    public static final ComposableLambdaImpl lambda$704379299 = new ComposableLambdaImpl(704379299, false, ComposableSingletons$LoonComponentsKt$lambda$704379299$1.INSTANCE);
}
