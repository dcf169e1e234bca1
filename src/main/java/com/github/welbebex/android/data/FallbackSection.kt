/*
 * Top-level section a line-based profile reader is in (FallbackParserState.section).
 */
package com.github.welbebex.android.data

internal enum class FallbackSection {
    NONE,
    PROXIES,
    PROXY_GROUPS,
    RULES,
}
