/*
 * Immutable value object of seven floats with structural equality. Two instances are equal exactly
 * when every field matches under Float.compare, and hashCode mixes the same fields in the same
 * order, so equal instances always hash alike.
 */
package com.github.welbebex.android.ui.theme;

public final class CornerParams {
    public final float d0;
    public final float c1a;
    public final float c1b;
    public final float p1x;
    public final float p1y;
    public final float c2a;
    public final float c2b;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof CornerParams) {
            CornerParams cornerParams = (CornerParams) obj;
            // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f.
            // This keeps equals reflexive and consistent with Float.hashCode.
            return Float.compare(this.d0, cornerParams.d0) == 0 && Float.compare(this.c1a, cornerParams.c1a) == 0 && Float.compare(this.c1b, cornerParams.c1b) == 0 && Float.compare(this.p1x, cornerParams.p1x) == 0 && Float.compare(this.p1y, cornerParams.p1y) == 0 && Float.compare(this.c2a, cornerParams.c2a) == 0 && Float.compare(this.c2b, cornerParams.c2b) == 0;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result = Float.hashCode(this.d0);
        // Multiplying by 31 before each add makes field order count, so swapping two values, such
        // as c1a=1 and c1b=2, usually gives a different hash.
        result = result * 31 + Float.hashCode(this.c1a);
        result = result * 31 + Float.hashCode(this.c1b);
        result = result * 31 + Float.hashCode(this.p1x);
        result = result * 31 + Float.hashCode(this.p1y);
        result = result * 31 + Float.hashCode(this.c2a);
        return result * 31 + Float.hashCode(this.c2b);
    }

    @Override
    public final String toString() {
        return "CornerParams(d0=" + this.d0 + ", c1a=" + this.c1a + ", c1b=" + this.c1b + ", p1x=" + this.p1x + ", p1y=" + this.p1y + ", c2a=" + this.c2a + ", c2b=" + this.c2b + ")";
    }

    public CornerParams(float d0, float c1a, float c1b, float p1x, float p1y, float c2a, float c2b) {
        this.d0 = d0;
        this.c1a = c1a;
        this.c1b = c1b;
        this.p1x = p1x;
        this.p1y = p1y;
        this.c2a = c2a;
        this.c2b = c2b;
    }
}
