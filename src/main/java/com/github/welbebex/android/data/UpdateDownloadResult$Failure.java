/*
 * Value object for a failed update download that carries only the reason text. Two failures are
 * equal exactly when their reason strings are equal, and hashCode hashes that same string, so the
 * two stay consistent.
 */
package com.github.welbebex.android.data;


public final class UpdateDownloadResult$Failure extends UpdateDownloadResult {
    public final String reason;

    /**
     * reason must not be null, because equals and hashCode call methods on it and would throw
     * NullPointerException.
     */
    public UpdateDownloadResult$Failure(String reason) {
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof UpdateDownloadResult$Failure) {
                UpdateDownloadResult$Failure failure = (UpdateDownloadResult$Failure) o;
                if (reason.equals(failure.reason)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return reason.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(reason=" + reason + ")";
    }
}
