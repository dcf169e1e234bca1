/*
 * Modifier element that creates a BounceOverscrollNode and, on update, turns on both its allowTop
 * and allowBottom flags.
 */
package com.github.welbebex.android.ui.components;

import androidx.compose.ui.node.ModifierNodeElement;

/**
 * Has no fields, so any two instances compare equal and share one constant hash.
 */
final class BounceOverscrollElement extends ModifierNodeElement<BounceOverscrollNode> {
    public BounceOverscrollElement() {
    }

    public final BounceOverscrollNode create() {
        return new BounceOverscrollNode();
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return !(other instanceof BounceOverscrollElement) ? false : true;
    }

    public final int hashCode() {
        return 39392;
    }

    public final String toString() {
        return "BounceOverscrollElement(allowTop=true, allowBottom=true)";
    }

    public final void update(BounceOverscrollNode node) {
        node.getClass();
        // update forces both edges on and overwrites whatever the node held; the toString text
        // reports the same fixed values.
        node.setAllowTop(true);
        node.setAllowBottom(true);
    }
}
