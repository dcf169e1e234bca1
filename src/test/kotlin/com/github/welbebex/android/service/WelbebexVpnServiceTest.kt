/*
 * Drives WelbebexVpnService under Robolectric from each way it can be started: the static start
 * helper, a bare ACTION_START intent, the quick-settings tile, the tile's consent activity, and a
 * restart request raised through VpnStateChannel. Each test imports a profile where it needs one,
 * builds the service from the intent the app queued (runService), and then polls the shared
 * vpnState flow while idling the main looper (awaitState). setUp records each distinct status that
 * the flow passes through, so tests can assert the order of transitions. tearDown destroys every
 * service that was built and cancels that collector.
 */
package com.github.welbebex.android.service

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.ProfileStore
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.service.VpnState.Status
import com.github.welbebex.android.ui.screens.RecordingTunBuilder
import com.github.welbebex.android.ui.screens.VpnStartProbe
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingTunBuilder::class])
class WelbebexVpnServiceTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Every service built by runService is kept here, so that tearDown can destroy each one after
     * the test.
     */
    private val controllers = mutableListOf<ServiceController<WelbebexVpnService>>()
    /**
     * Only changes of status are appended, so a repeated value is dropped: STOPPED, STOPPED,
     * STARTING is recorded as [STOPPED, STARTING].
     */
    private val statuses = mutableListOf<Status>()
    /**
     * Unconfined runs the launched collector at once on the calling thread until it first
     * suspends, so the flow's current status is recorded inside setUp, before any test step.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined + Job())

    @Before
    fun setUp() {
        // The profile cache and the service state live in objects that outlast a test.
        ProfileStore.invalidateProfilesCache()
        // The VPN consent has been given.
        ShadowVpnService.setPrepareResult(null)
        // The first entry recorded here is the state the service is in before a test acts, which
        // is why the start test expects its list to begin with STOPPED.
        scope.launch { WelbebexVpnService.vpnState.collect { if (statuses.lastOrNull() != it.status) statuses += it.status } }
    }

    @After
    fun tearDown() {
        controllers.forEach { it.destroy() }
        scope.cancel()
    }

    @Test
    fun startRunsTheSelectedProfileUntilTheNotificationsStopAction() {
        val profile = importProfile()
        // start only queues the start intent on the shadow application; runService then creates
        // the service from that intent, as the system would.
        WelbebexVpnService.start(app)
        val controller = runService(shadowOf(app).nextStartedService)
        awaitState { it.status == Status.RUNNING }

        // The list shows that the service passed through STARTING before RUNNING, starting from
        // the value recorded in setUp.
        assertEquals(listOf(Status.STOPPED, Status.STARTING, Status.RUNNING), statuses)
        assertEquals(profile.id, ClashCore.loadedProfileId)
        // single() fails unless the foreground notification carries exactly one action.
        val stop = shadowOf(controller.get()).lastForegroundNotification.actions.single()
        assertEquals("Stop", stop.title.toString())

        // Delivers the action's saved intent to the same running service as its second start
        // command (startId 2), as firing the notification's PendingIntent would.
        controller.withIntent(shadowOf(stop.actionIntent).savedIntent).startCommand(0, 2)
        awaitState { it.status == Status.STOPPED }
        assertEquals(Status.STOPPED, statuses.last())
        assertNull(ClashCore.loadedProfileId)
    }

    @Test
    fun startWithoutProfileFailsWithTheLoadError() {
        // No profile is imported in this test, so the start has nothing to load.
        runService(Intent(app, WelbebexVpnService::class.java).setAction(WelbebexVpnService.ACTION_START))
        awaitState { it.error != null }

        // The expected text is the localized template with its {msg} placeholder filled; "SYSTEM"
        // is passed as the language argument.
        val expected = AppStrings.get("vpn_error_load_config", "SYSTEM").replace("{msg}", "No profile to load")
        assertEquals(expected, WelbebexVpnService.vpnState.value.error)
        // A failed start ends in STOPPED and carries the failure only in error.
        assertEquals(Status.STOPPED, WelbebexVpnService.vpnState.value.status)
    }

    @Test
    fun tileStartsAndStopsTheVpn() {
        importProfile()
        val tile = Robolectric.buildService(WelbebexTileService::class.java).create().get()
        tile.onClick()
        val start = shadowOf(app).nextStartedService
        assertEquals(WelbebexVpnService.ACTION_START, start.action)
        runService(start)
        awaitState { it.status == Status.RUNNING }

        // The second tap is made while the VPN is running and stops it without another runService
        // call.
        tile.onClick()
        awaitState { it.status == Status.STOPPED }
    }

    @Test
    fun consentGivenThroughTheTileStartsTheVpn() {
        importProfile()
        // A non-null prepare result means consent has not been given yet.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.SETUP_VPN"))
        // Without consent the tile opens this activity (through the system's tile host, which
        // Robolectric lacks), and it asks for consent.
        val activity = Robolectric.buildActivity(TileVpnLaunchActivity::class.java).setup().get()
        // The activity has launched the consent request once it has an activity pending for a
        // result.
        VpnStartProbe.idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // The user allows the VPN in the system dialog.
        ShadowVpnService.setPrepareResult(null)
        // Answers that pending request with RESULT_OK, as the system dialog would when the user
        // accepts.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        VpnStartProbe.idleUntil { activity.isFinishing }
        runService(shadowOf(app).nextStartedService)
        awaitState { it.status == Status.RUNNING }
    }

    @Test
    fun aRestartRequestRestartsTheRunningVpn() {
        importProfile()
        WelbebexVpnService.start(app)
        runService(shadowOf(app).nextStartedService)
        awaitState { it.status == Status.RUNNING }

        // Raises the flag that the running service watches; idling the looper lets the service
        // react to it.
        VpnStateChannel._restartRequired.value = true
        shadowOf(Looper.getMainLooper()).idle()
        // The service answers by queuing an ACTION_RESTART start of itself and clearing the flag.
        assertEquals(WelbebexVpnService.ACTION_RESTART, shadowOf(app).nextStartedService.action)
        assertEquals(false, VpnStateChannel.restartRequired.value)
    }

    private fun importProfile() =
        ConfigManager.importProfileFromUri(app, Uri.fromFile(File(app.cacheDir, "home.yaml").apply { writeText(VpnStartProbe.PROFILE) }))
            .getOrThrow()
            .also { SettingsManager(app).selectedProfileId = it.id }

    /** Creates the service as Android would for [intent] and hands it the intent. */
    private fun runService(intent: Intent) =
        Robolectric.buildService(WelbebexVpnService::class.java, intent).create().startCommand(0, 1)
            .also { controllers += it }

    /** Runs the main looper (where the service handles its commands) until [done] holds. */
    private fun awaitState(done: (VpnState) -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done(WelbebexVpnService.vpnState.value)) {
            // After 20 seconds the test fails, and the message includes the state the service
            // reached.
            check(System.currentTimeMillis() < deadline) { "timed out in ${WelbebexVpnService.vpnState.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            // Polling every 10 ms gives background threads time to post their results to the main
            // looper before the next idle.
            Thread.sleep(10)
        }
    }
}
