/*
 * Holds the profiles screen's sheet and dialog state as Compose snapshot state, so any assignment
 * makes the composables that read that property recompose.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.github.welbebex.android.data.ProfileItem

/**
 * State holder for the profiles screen's modal dialogs.
 * Consolidates the 8 modal state variables into a single holder.
 */
class ProfilesModalState {
    var showAddSheet: Boolean by mutableStateOf(false)

    var showAddDialog: Boolean by mutableStateOf(false)

    var addDialogFromPrefill: Boolean by mutableStateOf(false)

    var newSubName: String by mutableStateOf("")

    var newSubUrl: String by mutableStateOf("")

    /**
     * The three nullable profile fields start as null, so code that reads them must handle the
     * case where no profile is set.
     */
    var actionSheetProfile: ProfileItem? by mutableStateOf(null)

    var editingProfile: ProfileItem? by mutableStateOf(null)

    var deletingProfile: ProfileItem? by mutableStateOf(null)
}
