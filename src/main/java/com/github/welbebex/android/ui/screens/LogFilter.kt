/*
 * The logs screen's level filter. A level shows its own entries and the more severe ones, so
 * WARNING shows warnings and errors; ALL shows everything. [level] is the core's level name as
 * LogEntry.level carries it.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.LogEntry

enum class LogFilter(val labelKey: String, val level: String?) {
    ALL("filter_all", null),
    DEBUG("log_level_debug", "debug"),
    INFO("log_level_info", "info"),
    WARNING("log_level_warning", "warning"),
    ERROR("log_level_error", "error");

    fun matches(entry: LogEntry): Boolean {
        if (level == null) return true
        val rank = entries.indexOfFirst { it.level.equals(entry.level, ignoreCase = true) }
        // A level the core names otherwise (e.g. "silent") is shown only under ALL.
        return rank >= ordinal
    }
}
