/*
 * Value object for a successful update download: the file on disk plus a flag saying whether it
 * passed verification. Equality needs both the same file and the same flag.
 */
package com.github.welbebex.android.data;

import java.io.File;

public final class UpdateDownloadResult$Success extends UpdateDownloadResult {
    public final File file;
    public final boolean verified;

    /**
     * file must not be null, because equals and hashCode call methods on it.
     */
    public UpdateDownloadResult$Success(File file, boolean verified) {
        this.file = file;
        this.verified = verified;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof UpdateDownloadResult$Success) {
                UpdateDownloadResult$Success success = (UpdateDownloadResult$Success) o;
                if (file.equals(success.file) && verified == success.verified) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: with file hash h, the result is h*31 + 1231 when verified and h*31 + 1237 when
        // not, so the flag alone changes the hash.
        int i = file.hashCode() * 31;
        return Boolean.hashCode(verified) + i;
    }

    @Override
    public final String toString() {
        return "Success(file=" + file + ", verified=" + verified + ")";
    }
}
