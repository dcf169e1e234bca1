/*
 * Deletes a profile and brings the view model back into a consistent state. The file's own
 * deletion routine is a fixed sequence: remove the entry off the main thread, stop speed tests,
 * install the remaining list, fix the selection, re-parse the active profile, then possibly reload
 * the core. The same file holds two private helpers, one for list scrolling and one for script
 * preview building, which share no state with the deletion path.
 */
package com.github.welbebex.android.ui

import android.app.Application
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString

import com.github.welbebex.android.data.ProfileItem
import com.github.welbebex.android.ui.screens.ProxiesState
import com.github.welbebex.android.ui.screens.highlightScript

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun ProxiesViewModel.deleteProfile(
    wasSelected: Boolean,
    wasActive: Boolean,
    profile: ProfileItem,
) {
    // The returned list is what remains after deletion, and it becomes both profilesStore and
    // profiles.
    val updated = withContext(Dispatchers.IO) { getApplication<Application>().deleteProfileEntry(profile) }
    cancelSpeedTests()
    profilesStore = updated
    profiles = updated
    if (wasSelected) {
        // The first remaining profile becomes the new selection, or null when no profile is left.
        resetSelectionAfterDelete(updated.firstOrNull()?.id)
    }
    // Joining waits for the parse to finish, so the core reload below never starts before the
    // active profile is parsed.
    launchParseActiveProfile().join()
    // The reload runs only when the selection changed and a profile still exists; wasActive is
    // passed through unchanged.
    if (wasSelected && updated.isNotEmpty()) {
        reloadCoreAndRefresh(wasActive)
    }
}

/** Scrolls the proxy list to the item before the selected group (instantly or animated). */
private suspend fun scrollToSelectedGroup(
    state: ProxiesState,
    groups: List<String>,
    jumpInstantly: Boolean,
    scrolledForProfileId: Boolean,
    listState: LazyListState,
) {
    val target = state.selectedGroupName
    // Nothing scrolls once the profile-id scroll has happened, or when the group name is blank or
    // the list is empty.
    if (!scrolledForProfileId && state.selectedGroupName.isNotBlank() && groups.isNotEmpty()) {
        val index = groups.indexOf(target)
        if (index >= 0) {
            // One item of context is kept above the group: index 3 scrolls to item 2, while index
            // 0 gives -1, which is coerced to 0.
            val scroll = (index - 1).coerceIn(0, groups.size - 1)
            if (jumpInstantly) listState.scrollToItem(scroll) else listState.animateScrollToItem(scroll)
        }
    }
}

/**
 * Builds the script editor preview off the main thread. Missing, empty or oversized text clears
 * the preview; while a preview is already shown, a short delay precedes the rebuild.
 */
private suspend fun updateScriptPreview(
    scriptSource: String?,
    scriptEditorText: String,
    preview: MutableState<Pair<String, androidx.compose.ui.text.AnnotatedString>?>,
    highlightVariant: Boolean,
) {
    if (scriptSource == null || scriptEditorText.isEmpty() || scriptEditorText.length > 40000) {
        preview.value = null
    } else {
        if (preview.value != null) delay(120L)
        // Highlighting is computed on the Default dispatcher, and the preview stores the text
        // together with the highlight built from it.
        val highlighted = withContext(Dispatchers.Default) { highlightScript(scriptEditorText, highlightVariant) }
        preview.value = scriptEditorText to highlighted
    }
}
