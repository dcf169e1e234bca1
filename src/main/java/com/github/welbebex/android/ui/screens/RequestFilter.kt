/*
 * The request log's filters: by outbound and state (RequestFilter, matched in RequestLogsScreen)
 * and by network (RequestProtocolFilter, whose entry names are the core's network names).
 */
package com.github.welbebex.android.ui.screens

enum class RequestFilter(val labelKey: String) {
    ALL("filter_all"),
    ACTIVE("filter_active"),
    PROXY("filter_proxy"),
    DIRECT("filter_direct"),
}

/** ALL, or the RequestRecord.network a record must carry (compared ignoring case). */
enum class RequestProtocolFilter {
    ALL,
    TCP,
    UDP,
}
