/*
 * The profile override screen: the profile's info with a link to the scripts screen, one switch
 * per script to link it to the profile, and Save in the nav bar. Saving (ProfileSaveButton ->
 * ProfileOverrideSave) writes the linked scripts into the profile's metadata; ClashCore runs the
 * linked scripts when it loads that profile.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.ProfileItem
import com.github.welbebex.android.data.ProfileStore
import com.github.welbebex.android.data.ScriptItem
import com.github.welbebex.android.data.ScriptManager
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.ui.components.CupertinoNavBar
import com.github.welbebex.android.ui.components.CupertinoToast
import com.github.welbebex.android.ui.theme.LoonBg
import com.github.welbebex.android.ui.theme.LoonResponsiveContent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Edits which scripts [profile] runs. [onBack] leaves without saving (and after a save),
 * [onOpenScripts] opens the scripts screen, [onError] reports a failed save.
 */
@Composable
fun ProfileOverrideScreen(
    profile: ProfileItem,
    onBack: () -> Unit,
    onOpenScripts: () -> Unit,
    onError: (String) -> Unit,
) {
    val lang = LocalAppLanguage.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The edited selection starts from what the store holds for the profile (the list the caller
    // has may predate a save here or a script linked by the scripts screen); the switches change
    // it and only Save writes it back. The switches show once both are read.
    val selected = remember(profile.id) { mutableStateListOf<String>() }
    val scripts by produceState(emptyList<ScriptItem>(), profile.id) {
        val (all, stored) = withContext(Dispatchers.IO) {
            ScriptManager.getScripts(context) to
                (ConfigManager.getProfiles(context).firstOrNull { it.id == profile.id } ?: profile).scriptIds
        }
        selected.clear()
        selected.addAll(stored)
        value = all
    }
    Column(Modifier.fillMaxSize().background(LoonBg)) {
        CupertinoNavBar(
            title = AppStrings.get("profile_override_title", lang),
            showBack = true,
            onBack = onBack,
            actions = {
                ProfileSaveButton(profile, selected, scope, context, onBack, { onError(it.toString()) }, lang).Content()
            },
        )
        LoonResponsiveContent(Modifier.fillMaxWidth().weight(1f)) {
            LazyColumn(
                contentPadding = PaddingValues(top = 16.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                item { ProfileOverrideInfoSection(lang, profile, onOpenScripts).Content() }
                item { ProfileScriptsSection(lang, scripts, selected).Content() }
            }
        }
    }
}

/**
 * Stores [updated]'s linked scripts in the profile metadata, then confirms with a toast and calls
 * [onSaved]; a failure goes to [onError] with its message.
 */
internal suspend fun saveProfileOverride(
    context: Context,
    updated: ProfileItem,
    onSaved: () -> Any?,
    onError: (Any?) -> Any?,
    lang: String,
) {
    try {
        withContext(Dispatchers.IO) { ProfileStore.saveProfileMetadata(context, updated) }
        CupertinoToast.show(AppStrings.get("saved_toast", lang))
        onSaved()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        onError(e.message ?: AppStrings.get("unknown_error", lang))
    }
}
