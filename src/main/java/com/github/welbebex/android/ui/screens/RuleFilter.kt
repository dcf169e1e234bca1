/*
 * The rules screen's target filter: every rule, the proxied ones (target neither DIRECT nor
 * REJECT), DIRECT only or REJECT only. Targets compare ignoring case, as RulesScreenLambda's
 * filter body does by ordinal.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.ParsedRule

enum class RuleFilter(val labelKey: String) {
    ALL("filter_all"),
    PROXY("filter_proxy"),
    DIRECT("filter_direct"),
    REJECT("filter_reject");

    fun matches(rule: ParsedRule): Boolean {
        val direct = rule.target.equals("DIRECT", ignoreCase = true)
        val reject = rule.target.equals("REJECT", ignoreCase = true)
        return when (this) {
            ALL -> true
            PROXY -> !direct && !reject
            DIRECT -> direct
            REJECT -> reject
        }
    }
}
