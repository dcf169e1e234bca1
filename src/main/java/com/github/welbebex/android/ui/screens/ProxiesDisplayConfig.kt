/*
 * Carries the proxies screen's display settings as one value, with equality and hashing written by
 * hand over all four properties, so two configs match only when every setting matches.
 */
package com.github.welbebex.android.ui.screens

data class ProxiesDisplayConfig(
    val nodeColumns: Int,
    val currentViewMode: String,
    val nodeSortMode: String,
    val showGroupIcons: Boolean
) {
    // Equality, hashing and text follow the property order currentViewMode, showGroupIcons, nodeColumns, nodeSortMode
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProxiesDisplayConfig) return false
        if (currentViewMode != other.currentViewMode) return false
        if (showGroupIcons != other.showGroupIcons) return false
        if (nodeColumns != other.nodeColumns) return false
        if (nodeSortMode != other.nodeSortMode) return false
        return true
    }

    override fun hashCode(): Int {
        var result = currentViewMode.hashCode()
        result = result * 31 + showGroupIcons.hashCode()
        // nodeColumns is added as is and one more multiply by 31 follows, so changing it from 2 to
        // 3 shifts the final hash by exactly 31, modulo Int wraparound.
        result = result * 31 + nodeColumns
        result = result * 31 + nodeSortMode.hashCode()
        return result
    }

    override fun toString(): String =
        "ProxiesDisplayConfig(currentViewMode=$currentViewMode, showGroupIcons=$showGroupIcons, " +
            "nodeColumns=$nodeColumns, nodeSortMode=$nodeSortMode)"
}
