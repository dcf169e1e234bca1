/*
 * Pairs a short time formatter with a detail time formatter as one immutable value, with equality,
 * hashing and a text form.
 */
package com.github.welbebex.android.ui.screens;

import java.time.format.DateTimeFormatter;

public final class RequestLogFormatters {
    public final DateTimeFormatter detailTimeFormat;
    public final DateTimeFormatter timeFormat;

    /**
     * Argument order is timeFormat then detailTimeFormat, the reverse of the field declaration
     * order; null arguments make hashCode and equals throw.
     */
    public RequestLogFormatters(DateTimeFormatter timeFormat, DateTimeFormatter detailTimeFormat) {
        this.timeFormat = timeFormat;
        this.detailTimeFormat = detailTimeFormat;
    }

    @Override
    public final int hashCode() {
        return (this.timeFormat.hashCode() * 31) + this.detailTimeFormat.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RequestLogFormatters)) {
            return false;
        }
        RequestLogFormatters requestLogFormatters = (RequestLogFormatters) other;
        // DateTimeFormatter does not override equals, so two instances match only when they hold
        // the very same formatter objects.
        return this.timeFormat.equals(requestLogFormatters.timeFormat) && this.detailTimeFormat.equals(requestLogFormatters.detailTimeFormat);
    }

    @Override
    public final String toString() {
        DateTimeFormatter dateTimeFormatter = this.timeFormat;
        return "RequestLogFormatters(timeFormat=" + dateTimeFormatter + ", detailTimeFormat=" + this.detailTimeFormat + ")";
    }
}
