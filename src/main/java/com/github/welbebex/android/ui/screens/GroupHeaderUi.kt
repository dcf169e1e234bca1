/*
 * Holds a group header's display values; data-class equality compares all seven fields.
 */
package com.github.welbebex.android.ui.screens

internal data class GroupHeaderUi(
    val groupName: String,
    val groupType: String,
    val activeNode: String,
    val iconUrl: String?,
    val showGroupIcons: Boolean,
    val isExpanded: Boolean,
    val isTesting: Boolean
)
