/*
 * Immutable value holding three request counts (active, proxy and direct), with field-wise
 * equality, hashing and a text form.
 */
package com.github.welbebex.android.ui.screens;

public final class RequestFilterCounts {
    public final int activeCount;
    public final int directCount;
    public final int proxyCount;

    /**
     * Arguments run active, proxy, direct, unlike the field declaration order; swapping the last
     * two silently swaps the counts.
     */
    public RequestFilterCounts(int activeCount, int proxyCount, int directCount) {
        this.activeCount = activeCount;
        this.proxyCount = proxyCount;
        this.directCount = directCount;
    }

    @Override
    public final int hashCode() {
        // Combines the counts in constructor order with factor 31: counts (1, 2, 3) hash to
        // (1*31+2)*31+3 = 1026.
        return (((Integer.hashCode(this.activeCount) * 31) + Integer.hashCode(this.proxyCount)) * 31) + Integer.hashCode(this.directCount);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RequestFilterCounts)) {
            return false;
        }
        RequestFilterCounts requestFilterCounts = (RequestFilterCounts) other;
        if (this.activeCount != requestFilterCounts.activeCount) {
            return false;
        }
        return this.proxyCount == requestFilterCounts.proxyCount && this.directCount == requestFilterCounts.directCount;
    }

    @Override
    public final String toString() {
        int activeCount = this.activeCount;
        int proxyCount = this.proxyCount;
        return "RequestFilterCounts(activeCount=" + activeCount + ", proxyCount=" + proxyCount + ", directCount=" + this.directCount + ")";
    }
}
