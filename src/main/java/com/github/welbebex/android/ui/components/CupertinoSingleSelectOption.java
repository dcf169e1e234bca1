/*
 * One choice in a single-select list: a value of any type with a title and a subtitle, compared
 * and hashed by all three.
 */
package com.github.welbebex.android.ui.components;

public final class CupertinoSingleSelectOption<T> {
    public final T value;
    public final String title;
    public final String subtitle;

    /**
     * Nothing is null-checked here, but equals, hashCode and toString call methods on value, title
     * and subtitle.
     */
    public CupertinoSingleSelectOption(T value, String title, String subtitle) {
        this.value = value;
        this.title = title;
        this.subtitle = subtitle;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof CupertinoSingleSelectOption) && this.value.equals(((CupertinoSingleSelectOption) obj).value) && this.title.equals(((CupertinoSingleSelectOption) obj).title) && this.subtitle.equals(((CupertinoSingleSelectOption) obj).subtitle);
        }
        return true;
    }

    public final int hashCode() {
        // Mixes the value, title and subtitle hashes with a factor of 31 through the m helper,
        // using the same fields that equals compares.
        return this.subtitle.hashCode() + (this.value.hashCode() * 31 + this.title.hashCode()) * 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("CupertinoSingleSelectOption(value=");
        sb.append(this.value);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", subtitle=");
        // The helper appends the subtitle and the closing parenthesis and returns the finished
        // string.
        return sb.append(this.subtitle).append(")").toString();
    }
}
