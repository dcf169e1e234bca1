package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.ParsedRule

/** 规则及其索引 */
data class IndexedRule(val index: Int, val rule: ParsedRule)
