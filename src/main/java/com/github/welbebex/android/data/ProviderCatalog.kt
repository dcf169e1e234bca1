/*
 * Holds provider names and their proxies; node types are derived from this instance once, on first
 * read.
 */
package com.github.welbebex.android.data

data class ProviderCatalog(
    val providerNames: Set<String> = emptySet(),
    val providerProxies: Map<String, Map<String, String>> = emptyMap(),
) {
    // Computed lazily on first access.
    val allProviderNodeTypes by lazy { computeAllProviderNodeTypes(this) }
}
