/*
 * Holds the observable flags and draft fields for the script list's add, template, URL-import,
 * action, edit-info and delete-confirmation dialogs.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.github.welbebex.android.data.ScriptItem

internal class ScriptListDialogsState {
    var showAddSheet by mutableStateOf(false)
    var showTemplateSheet by mutableStateOf(false)
    var showUrlImportDialog by mutableStateOf(false)
    var importUrlName by mutableStateOf("")
    var importUrl by mutableStateOf("")
    var isImportingUrl by mutableStateOf(false)
    /** The last URL import failure, shown under the URL field; cleared when a new import starts. */
    var errorMessage by mutableStateOf<String?>(null)
    /**
     * A non-null value shows the action sheet for that script; null hides it.
     */
    var actionSheetScript by mutableStateOf<ScriptItem?>(null)
    /**
     * Paired with editingInfoName and editingInfoUrl, which hold the edited text.
     */
    var editingInfoScript by mutableStateOf<ScriptItem?>(null)
    var editingInfoName by mutableStateOf("")
    var editingInfoUrl by mutableStateOf("")
    var deleteConfirmScript by mutableStateOf<ScriptItem?>(null)
}
