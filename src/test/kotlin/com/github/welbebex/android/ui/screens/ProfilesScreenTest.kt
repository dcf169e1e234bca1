/*
 * Drives the profiles screen and ProxiesViewModel under Robolectric through the same calls the app
 * wires up, with subscriptions served by a local test server. The tests cover adding a URL (name
 * from Content-Disposition, traffic from subscription-userinfo), refreshing every subscription,
 * rejecting a bad URL, rename, activate and delete, switching profiles while the core runs, and
 * editing auto-update from the full activity. The view model publishes on the main looper, so
 * every wait goes through settle. onScreen and openProfilesFromSettings are internal so other
 * screen tests reuse them.
 */
package com.github.welbebex.android.ui.screens

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.ProfileItem
import com.github.welbebex.android.data.Served
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.downloadSubscriptionProfile
import com.github.welbebex.android.data.requireSecureRemoteUrl
import com.github.welbebex.android.data.serveLocally
import com.github.welbebex.android.data.url
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.ui.MainActivity
import com.github.welbebex.android.ui.ProfileActivationOutcome
import com.github.welbebex.android.ui.ProxiesViewModel
import com.github.welbebex.android.ui.activateProfile
import com.github.welbebex.android.ui.addProfileFromUrl
import com.github.welbebex.android.ui.components.CupertinoToast
import com.github.welbebex.android.ui.deleteProfile
import com.github.welbebex.android.ui.editSubscription
import com.github.welbebex.android.ui.importProfileFromUri
import com.github.welbebex.android.ui.persistProfiles
import com.github.welbebex.android.ui.refreshAllProfiles
import com.github.welbebex.android.ui.refreshProfile
import com.github.welbebex.android.ui.renameProfile
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class ProfilesScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A minimal profile with no proxies and one rule sending all traffic direct.
     */
    private val yaml = "proxies: []\nrules:\n  - MATCH,DIRECT"

    /** The profiles screen wired to the view model as MainAppState.kt wires it (VPN stopped). */
    private fun showProfiles(vm: ProxiesViewModel) = compose.setContent {
        // activateProfile is the one callback that is launched rather than called, so taps run it
        // in a scope tied to this composition.
        val scope = rememberCoroutineScope()
        CompositionLocalProvider(LocalAppLanguage provides "en") {
            ProfilesScreen(
                vm.profiles, vm.selectedProfileId, {},
                { url -> vm.addProfileFromUrl(url, false) },
                { id, name -> vm.renameProfile(id, name) },
                { id, name, url, autoUpdate, minutes -> vm.editSubscription(id, name, url, autoUpdate, minutes) },
                { id -> scope.launch { vm.activateProfile(id, false) } },
                { id -> vm.refreshProfile(id, false) },
                { id -> vm.deleteProfile(id, false) },
                vm.isRefreshingAll, { vm.refreshAllProfiles(false) }, {},
                { list -> vm.persistProfiles(list) }, {}, {}, null, {},
            )
        }
    }

    /** Waits for [condition], running the main looper, where the view model publishes results. */
    private fun settle(condition: () -> Boolean) = compose.waitUntil(10_000) {
        // Each poll runs the tasks queued on the main looper before checking, so results posted
        // there become visible to the condition.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * Opens the add menu, picks the URL entry, types the URL and confirms; the result arrives
     * later, so callers settle afterwards.
     */
    private fun addThroughTheDialog(url: String) {
        compose.onNodeWithContentDescription("Add").performClick()
        compose.onNodeWithText("Add subscription URL").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(url)
        // The nav bar's add button says "Add" too; the dialog's is the last one.
        compose.onAllNodesWithText("Add").onLast().performClick()
    }

    /** Imports a file as the shell's file picker does, through the view model. */
    private fun importFile(vm: ProxiesViewModel, name: String) {
        val file = File(app.cacheDir, "$name.yaml").apply { writeText(yaml) }
        var imported: Boolean? = null
        // imported stays null until the launched import finishes; settle polls for that, and true
        // means the import succeeded.
        vm.viewModelScope.launch { imported = vm.importProfileFromUri(app, Uri.fromFile(file)) }
        settle { imported != null }
        assertEquals(true, imported)
    }

    @Test
    fun aServedUrlBecomesAListedProfileWithItsNameAndTraffic() {
        // The Content-Disposition filename "Home Cloud.yaml" must become the profile name "Home
        // Cloud", and the userinfo header drives the traffic line.
        val server = serveLocally(
            mapOf(
                "/sub" to Served(
                    yaml,
                    headers = mapOf(
                        "Content-Disposition" to "attachment; filename=\"Home Cloud.yaml\"",
                        "subscription-userinfo" to "upload=1048576; download=2097152; total=10737418240; expire=0",
                    ),
                ),
            ),
        )
        try {
            // Set before the view model is made and before any add, so the server's URL is
            // accepted when added.
            SettingsManager(app).allowPrivateSubscriptionHosts = true
            val vm = ProxiesViewModel(app)
            showProfiles(vm)

            addThroughTheDialog(server.url("/sub"))
            // Adding returns before the download ends, so the test waits for the named profile to
            // appear.
            settle { vm.profiles.any { it.name == "Home Cloud" } }

            compose.onNodeWithText("Home Cloud").assertExists()
            // Upload 1048576 plus download 2097152 is 3145728 bytes, shown as 3.0 MB; the total of
            // 10737418240 is shown as 10.0 GB.
            compose.onNodeWithText("3.0 MB of 10.0 GB used").assertExists()
            assertEquals(server.url("/sub"), vm.profiles.single().url)
            // The only profile added becomes the selected one.
            assertEquals(vm.profiles.single().id, vm.selectedProfileId)
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop(0)
        }
    }

    @Test
    fun refreshAllDownloadsEverySubscriptionAgainWithASummary() {
        // An extra REJECT rule makes the refreshed files differ from the first download.
        val updated = "proxies: []\nrules:\n  - DOMAIN,ad.com,REJECT\n  - MATCH,DIRECT"
        // The map is mutable because its entries are replaced after both adds; the test relies on
        // the server answering later requests with the replaced content.
        val routes = mutableMapOf("/a" to Served(yaml), "/b" to Served(yaml))
        val server = serveLocally(routes)
        try {
            SettingsManager(app).allowPrivateSubscriptionHosts = true
            val vm = ProxiesViewModel(app)
            showProfiles(vm)
            addThroughTheDialog(server.url("/a"))
            settle { vm.profiles.size == 1 }
            addThroughTheDialog(server.url("/b"))
            settle { vm.profiles.size == 2 }
            routes["/a"] = Served(updated)
            routes["/b"] = Served(updated)

            compose.onNodeWithContentDescription("Update all subscriptions").performClick()
            // Both the cleared refreshing flag and this test's summary text are awaited before the
            // files are read.
            settle { !vm.isRefreshingAll && CupertinoToast.currentToast.value?.message == "Subscriptions updated" }

            // Each stored file now holds the updated YAML, so both subscriptions were downloaded
            // again.
            assertEquals(listOf(updated, updated), ConfigManager.getProfiles(app).map { it.file.readText() })
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun anInvalidUrlShowsTheErrorAndAddsNothing() {
        val vm = ProxiesViewModel(app)
        showProfiles(vm)
        // The expected message is taken from requireSecureRemoteUrl itself rather than written out
        // in the test.
        val expected = runCatching { requireSecureRemoteUrl("not a url", false, false) }.exceptionOrNull()!!.message

        addThroughTheDialog("not a url")
        // Toasts outlast a test, so the wait is for this one's message.
        settle { CupertinoToast.currentToast.value?.message == "Import failed: $expected" }

        // A failed import shows a destructive toast and leaves the list empty.
        assertTrue(CupertinoToast.currentToast.value!!.isDestructive)
        assertEquals(emptyList<ProfileItem>(), vm.profiles)
    }

    @Test
    fun renameActivateAndDeleteChangeTheListAndTheSelection() {
        val vm = ProxiesViewModel(app)
        importFile(vm, "first")
        importFile(vm, "second")
        // The first profile imported became the selected one.
        val (selected, other) = vm.profiles.sortedBy { it.id != vm.selectedProfileId }
        showProfiles(vm)

        // A long press opens the profile's action sheet, which offers Rename and Delete.
        compose.onNodeWithText(selected.name).performTouchInput { longClick() }
        compose.onNodeWithText("Rename").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Work")
        compose.onNodeWithText("Save").performClick()
        settle { vm.profiles.any { it.name == "Work" } }
        compose.onNodeWithText("Work").assertExists()

        // A plain tap on the other profile activates it.
        compose.onNodeWithText(other.name).performClick()
        // The choice is shown at once and stored right after.
        settle { vm.selectedProfileId == other.id && SettingsManager(app).selectedProfileId == other.id }

        compose.onNodeWithText(other.name).performTouchInput { longClick() }
        compose.onNodeWithText("Delete").performClick()
        // The first Delete is the action sheet's and the second is the confirmation's.
        compose.onNodeWithText("Delete").performClick()
        settle { vm.profiles.size == 1 }
        assertEquals(listOf("Work"), ConfigManager.getProfiles(app).map { it.name })
        // Deleting the unselected profile leaves the selection where it was.
        assertEquals(selected.id, vm.selectedProfileId)
        compose.onNodeWithText(other.name).assertDoesNotExist()
    }

    @Test
    fun activatingWhileRunningLoadsTheProfileIntoTheCore() {
        val vm = ProxiesViewModel(app)
        importFile(vm, "first")
        importFile(vm, "second")
        val (running, next) = vm.profiles.sortedBy { it.id != vm.selectedProfileId }
        runBlocking {
            ClashCore.init(app)
            // The currently selected profile is loaded into the core first, so the test starts
            // with the core holding it.
            ClashCore.prepareAndLoadProfile(app, running.file, running.id).getOrThrow()
        }
        try {
            var outcome: ProfileActivationOutcome? = null
            // Without the VPN consent the switch waits for it.
            vm.viewModelScope.launch { outcome = vm.activateProfile(next.id, true) }
            settle { outcome != null }
            // Without consent, the outcome asks for permission and the selection stays on the
            // running profile.
            assertTrue(outcome is ProfileActivationOutcome.PermissionRequired)
            assertEquals(running.id, vm.selectedProfileId)

            // A null prepare result makes VpnService.prepare report that consent is already
            // granted.
            ShadowVpnService.setPrepareResult(null)
            outcome = null
            vm.viewModelScope.launch { outcome = vm.activateProfile(next.id, true) }
            settle { outcome != null }

            assertEquals(ProfileActivationOutcome.Applied(null), outcome)
            // The core now holds the next profile, and the selection follows it.
            assertEquals(next.id, ClashCore.loadedProfileId)
            assertEquals(next.id, vm.selectedProfileId)
        } finally {
            // Unloading keeps the loaded profile from carrying over into later tests.
            ClashCore.unload()
        }
    }

    /**
     * From the app's start: Settings > Profiles, a subscription's action sheet > Edit turns its
     * auto-update on every 60 minutes; the profile keeps both and the update worker is scheduled.
     */
    @Test
    @Config(qualifiers = "w393dp-h851dp-xhdpi")
    fun editingASubscriptionTurnsItsAutoUpdateOnAndSchedulesTheWorker() {
        // Editing schedules periodic work, so WorkManager is set up for tests before the activity
        // starts.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val server = serveLocally(mapOf("/sub" to Served(yaml)))
        try {
            SettingsManager(app).allowPrivateSubscriptionHosts = true
            // The subscription is downloaded before the activity starts, so the list has it from
            // the beginning; its id is checked at the end.
            val id = downloadSubscriptionProfile(app, server.url("/sub"), "Home").getOrThrow().id
            // Reads the unique work's infos afresh on each call, since the schedule changes during
            // the test.
            val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("subscription_auto_update").get() }
            // The view model factory keeps the Application of the first test that made one in a
            // static; this test's view model must get this test's, or it reads and writes the
            // files of an earlier test.
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
                .apply { isAccessible = true }.set(null, null)
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.openProfilesFromSettings()
                // The list is read on IO.
                val listed = compose.onAllNodesWithText("Home").filter(onScreen)
                settle { listed.fetchSemanticsNodes().isNotEmpty() }
                listed.onFirst().performTouchInput { longClick() }
                // The dashboard's shortcuts have an Edit button too, off screen.
                compose.onAllNodesWithText("Edit").filter(onScreen).onFirst().performClick()
                compose.onNodeWithText("Auto-update").performClick()
                // The interval field is found by its prefilled 1440 and set to 60, the value later
                // checked on the saved profile.
                compose.onNode(hasSetTextAction() and hasText("1440")).performTextReplacement("60")
                compose.onNodeWithText("Save").performClick()
                // The worker is scheduled every shortest interval of the auto-updating profiles.
                settle { work().singleOrNull()?.periodicityInfo?.repeatIntervalMillis == 60 * 60_000L }
            }

            // After the activity closes, the single unique work is still enqueued.
            assertEquals(WorkInfo.State.ENQUEUED, work().single().state)
            val saved = ConfigManager.getProfiles(app, forceReload = true).single()
            // The saved profile keeps its id, with auto-update on and an interval of 60.
            assertEquals(Triple(id, true, 60), Triple(saved.id, saved.autoUpdate, saved.autoUpdateInterval))
        } finally {
            server.stop(0)
        }
    }
}

/** A node laid out on screen, not on a tab page or list out of view. */
internal val onScreen = SemanticsMatcher("on screen") { !it.boundsInRoot.isEmpty && it.boundsInRoot.left >= 0f }

/** From the app's start, Settings > Profiles (the dashboard's Profiles shortcut stays composed off screen). */
internal fun ComposeTestRule.openProfilesFromSettings() {
    // "Profiles" can match more than one node, so only the first one on screen is tapped.
    onNodeWithText("Settings").performClick()
    onAllNodesWithText("Profiles").filter(onScreen).onFirst().performClick()
}
