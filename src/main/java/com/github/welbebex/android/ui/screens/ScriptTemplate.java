/*
 * Immutable value holding a script's name key, description key and code text, compared and hashed
 * field by field.
 */
package com.github.welbebex.android.ui.screens;

public final class ScriptTemplate {
    public final String code;
    public final String descKey;
    public final String nameKey;

    /**
     * All three strings must be non-null, since hashCode and equals dereference each of them.
     */
    public ScriptTemplate(String nameKey, String descKey, String code) {
        this.nameKey = nameKey;
        this.descKey = descKey;
        this.code = code;
    }

    @Override
    public final int hashCode() {
        return (((this.nameKey.hashCode() * 31) + this.descKey.hashCode()) * 31) + this.code.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScriptTemplate)) {
            return false;
        }
        ScriptTemplate scriptTemplate = (ScriptTemplate) other;
        return this.nameKey.equals(scriptTemplate.nameKey) && this.descKey.equals(scriptTemplate.descKey) && this.code.equals(scriptTemplate.code);
    }

    @Override
    public final String toString() {
        String nameKey = this.nameKey;
        String descKey = this.descKey;
        // Includes the full code text, so the output grows with the script's length.
        return "ScriptTemplate(nameKey=" + nameKey + ", descKey=" + descKey + ", code=" + this.code + ")";
    }
}
