/*
 * Value type for a provider section: a title, an icon resource, an icon background color packed
 * into a long, and whether the section lists rules. Equality and hashing cover all four fields.
 * Two configs that differ only in background color are therefore not equal.
 */
package com.github.welbebex.android.ui.screens;

public final class CoreProviderSectionConfig {
    /**
     * Packed color value (Compose's Color.value); toString renders its ARGB hex rather than the
     * raw number.
     */
    public final long iconBg;
    public final boolean isRule;
    public final int iconRes;
    public final String title;

    public CoreProviderSectionConfig(int iconRes, long iconBg, String title, boolean isRule) {
        this.title = title;
        this.iconRes = iconRes;
        this.iconBg = iconBg;
        this.isRule = isRule;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CoreProviderSectionConfig) {
                CoreProviderSectionConfig coreProviderSectionConfig = (CoreProviderSectionConfig) obj;
                if (this.title.equals(coreProviderSectionConfig.title) && this.iconRes == coreProviderSectionConfig.iconRes) {
                    long otherIconBg = coreProviderSectionConfig.iconBg;
                    // iconBg is compared as an unsigned 64-bit value, which gives the same
                    // equality result as a plain long comparison.
                    if (this.iconBg == otherIconBg && this.isRule == coreProviderSectionConfig.isRule) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines title, then iconRes, then iconBg, and finally adds isRule's hash, so all four
        // fields affect the result.
        int m = (this.title.hashCode() * 31 + this.iconRes) * 31;
        return Boolean.hashCode(this.isRule) + (m + Long.hashCode(this.iconBg)) * 31;
    }

    public final String toString() {
        // An sRGB Color keeps its ARGB in the upper 32 bits of the packed value.
        String iconBgText = "#" + Long.toHexString(this.iconBg >>> 32);
        StringBuilder sb = new StringBuilder("CoreProviderSectionConfig(title=");
        sb.append(this.title);
        sb.append(", iconRes=");
        sb.append(this.iconRes);
        sb.append(", iconBg=");
        sb.append(iconBgText);
        sb.append(", isRule=");
        sb.append(this.isRule);
        sb.append(")");
        return sb.toString();
    }
}
