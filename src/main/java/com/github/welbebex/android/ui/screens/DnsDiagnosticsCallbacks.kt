/*
 * Callbacks for DNS diagnostics: editing and running a query, and flushing DNS and fake-IP caches.
 */
package com.github.welbebex.android.ui.screens

data class DnsDiagnosticsCallbacks(
    val onQueryDomainChange: (String) -> Unit,
    val onRunQuery: () -> Unit,
    val onFlushDnsCache: () -> Unit,
    val onFlushFakeIpCache: () -> Unit,
)
