/*
 * Input for the request log list: the chosen filter, protocol and app, the records already
 * filtered, the active count and the time formatter.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.RequestRecord

import java.time.format.DateTimeFormatter

data class RequestLogsListData(
    val selectedFilter: RequestFilter,
    val selectedProtocol: RequestProtocolFilter,
    val selectedApp: RequestAppOption?,
    val filteredRecords: List<RequestRecord>,
    val activeCount: Int,
    val timeFormat: DateTimeFormatter,
)
