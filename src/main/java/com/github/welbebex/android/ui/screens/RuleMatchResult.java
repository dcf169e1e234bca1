/*
 * Immutable result pairing a matched ParsedRule with its index and a count of skipped dynamic
 * rules, with field-wise equality, hashing and a text form.
 */
package com.github.welbebex.android.ui.screens;

import com.github.welbebex.android.data.ParsedRule;

public final class RuleMatchResult {
    public final int index;
    public final ParsedRule rule;
    public final int skippedDynamicRules;

    /**
     * Arguments come as index, skippedDynamicRules, rule, unlike the field order; a null rule
     * makes hashCode and equals throw NullPointerException.
     */
    public RuleMatchResult(int index, int skippedDynamicRules, ParsedRule rule) {
        this.rule = rule;
        this.index = index;
        this.skippedDynamicRules = skippedDynamicRules;
    }

    @Override
    public final int hashCode() {
        // Starts from rule, then mixes in index and skippedDynamicRules with factor 31, covering
        // exactly the fields equals compares.
        return (((this.rule.hashCode() * 31) + Integer.hashCode(this.index)) * 31) + Integer.hashCode(this.skippedDynamicRules);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RuleMatchResult)) {
            return false;
        }
        RuleMatchResult ruleMatchResult = (RuleMatchResult) other;
        return this.rule.equals(ruleMatchResult.rule) && this.index == ruleMatchResult.index && this.skippedDynamicRules == ruleMatchResult.skippedDynamicRules;
    }

    @Override
    public final String toString() {
        ParsedRule parsedRule = this.rule;
        return "RuleMatchResult(rule=" + parsedRule + ", index=" + this.index + ", skippedDynamicRules=" + this.skippedDynamicRules + ")";
    }
}
