/*
 * Indication factory that creates an IosPressIndicationNode for each interaction source from an
 * enabled flag and a pressed scale; two factories are equal only when both values match.
 */
package com.github.welbebex.android.ui.components;

import androidx.compose.foundation.IndicationNodeFactory;
import androidx.compose.foundation.interaction.InteractionSource;
import androidx.compose.ui.node.DelegatableNode;

public final class IosPressIndication implements IndicationNodeFactory {
    public final boolean enabled;
    public final float pressedScale;

    /**
     * The scale comes first here, but the node constructor takes enabled before the scale.
     */
    public IosPressIndication(float pressedScale, boolean enabled) {
        this.enabled = enabled;
        this.pressedScale = pressedScale;
    }

    public final DelegatableNode create(InteractionSource interactionSource) {
        interactionSource.getClass();
        return new IosPressIndicationNode(interactionSource, this.enabled, this.pressedScale);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IosPressIndication)) {
            return false;
        }
        IosPressIndication iosPressIndication = (IosPressIndication) obj;
        if (this.enabled != iosPressIndication.enabled) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals consistent with Float.hashCode.
        return Float.compare(this.pressedScale, iosPressIndication.pressedScale) == 0;
    }

    public final int hashCode() {
        // The hash is Boolean.hashCode(enabled) * 31 + Float.hashCode(pressedScale).
        return Float.hashCode(this.pressedScale) + (Boolean.hashCode(this.enabled) * 31);
    }

    public final String toString() {
        return "IosPressIndication(enabled=" + this.enabled + ", pressedScale=" + this.pressedScale + ")";
    }
}
