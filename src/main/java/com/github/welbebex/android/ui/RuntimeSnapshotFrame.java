/*
 * Value object pairing a version counter with a delay map and a testing set; two frames with the
 * same contents count as equal, field by field.
 */
package com.github.welbebex.android.ui;

import com.github.welbebex.android.data.SpeedTestState;

import java.util.Map;
import java.util.Set;

public final class RuntimeSnapshotFrame {
    public final long version;
    public final Map<String, SpeedTestState> delays;
    public final Set<String> testing;

    /**
     * The map and set are stored by reference as given and are not null-checked; equals and
     * hashCode call into both.
     */
    public RuntimeSnapshotFrame(long version, Map<String, SpeedTestState> delays, Set<String> testing) {
        this.version = version;
        this.delays = delays;
        this.testing = testing;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            return other instanceof RuntimeSnapshotFrame && this.version == ((RuntimeSnapshotFrame) other).version && this.delays.equals(((RuntimeSnapshotFrame) other).delays) && this.testing.equals(((RuntimeSnapshotFrame) other).testing);
        }
        return true;
    }

    public final int hashCode() {
        // Combines the fields as (Long.hashCode(version) * 31 + delays.hashCode()) * 31 +
        // testing.hashCode(), using the same fields as equals.
        return this.testing.hashCode() + ((this.delays.hashCode() + (Long.hashCode(this.version) * 31)) * 31);
    }

    public final String toString() {
        return "RuntimeSnapshotFrame(version=" + this.version + ", delays=" + this.delays + ", testing=" + this.testing + ")";
    }
}
