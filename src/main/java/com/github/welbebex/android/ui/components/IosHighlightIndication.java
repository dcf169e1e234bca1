/*
 * Indication factory that creates one IosHighlightIndicationNode per interaction source and passes
 * on its enabled flag; equality and hashing depend only on that flag.
 */
package com.github.welbebex.android.ui.components;

import androidx.compose.foundation.IndicationNodeFactory;
import androidx.compose.foundation.interaction.InteractionSource;
import androidx.compose.ui.node.DelegatableNode;

public final class IosHighlightIndication implements IndicationNodeFactory {
    public final boolean enabled;

    public IosHighlightIndication(boolean enabled) {
        this.enabled = enabled;
    }

    public final DelegatableNode create(InteractionSource interactionSource) {
        // A null interaction source fails here through getClass, before any node is created.
        interactionSource.getClass();
        return new IosHighlightIndicationNode(interactionSource, this.enabled);
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof IosHighlightIndication) && this.enabled == ((IosHighlightIndication) obj).enabled;
        }
        return true;
    }

    public final int hashCode() {
        // Boolean.hashCode(enabled) * 31, so the two possible flag values give two distinct
        // hashes.
        return Boolean.hashCode(this.enabled) * 31;
    }

    public final String toString() {
        return "IosHighlightIndication(enabled=" + this.enabled + ", highlightColor=null)";
    }
}
