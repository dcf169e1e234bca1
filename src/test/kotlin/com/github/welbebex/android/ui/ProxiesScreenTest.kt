package com.github.welbebex.android.ui

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.SpeedTestState
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.ui.components.CupertinoToast
import com.github.welbebex.android.ui.screens.ProxiesCallbacks
import com.github.welbebex.android.ui.screens.ProxiesDisplayConfig
import com.github.welbebex.android.ui.screens.ProxiesScreen
import com.github.welbebex.android.ui.screens.ProxiesState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ProxiesScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    /** "Fast" points here: a local server that accepts connections. */
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    /** "Dead" points here: a port that was free a moment ago, so connecting is refused. */
    private val closedPort = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { it.localPort }

    /** The "Proxy" group's icon, served here; the requests for it are counted. */
    private val iconRequests = AtomicInteger()
    private val png = ByteArrayOutputStream().also {
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()
    private val iconServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/proxy.png") { exchange ->
            iconRequests.incrementAndGet()
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        start()
    }

    private lateinit var vm: ProxiesViewModel

    @Before
    fun loadProfileIntoCore() {
        thread(isDaemon = true) { while (!server.isClosed) runCatching { server.accept().close() } }
        val yaml = """
            proxies:
              - {name: Dead, type: socks5, server: 127.0.0.1, port: $closedPort}
              - {name: Fast, type: socks5, server: 127.0.0.1, port: ${server.localPort}}
            proxy-groups:
              - {name: Proxy, type: select, proxies: [Dead, Fast], icon: "http://127.0.0.1:${iconServer.address.port}/proxy.png"}
              - {name: Backup, type: select, proxies: [Fast, Dead]}
              - {name: Auto, type: url-test, proxies: [Dead, Fast]}
            rules:
              - MATCH,Proxy
        """.trimIndent()
        val file = File(app.cacheDir, "three-groups.yaml").apply { writeText(yaml) }
        val profile = ConfigManager.importProfileFromUri(app, Uri.fromFile(file)).getOrThrow()
        SettingsManager(app).selectedProfileId = profile.id
        runBlocking {
            ClashCore.init(app)
            ClashCore.prepareAndLoadProfile(app, profile.file, profile.id).getOrThrow()
        }
        vm = ProxiesViewModel(app)
        // Toasts live in an object that outlasts a test; one left by another test is cleared.
        CupertinoToast.currentToast.value?.let { CupertinoToast.dismiss(it.id) }
    }

    /**
     * Waits for [condition], running the main looper meanwhile: the view model publishes results
     * that arrive on IO threads by posting them to the main thread.
     */
    private fun settle(condition: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    @After
    fun stop() {
        server.close()
        iconServer.stop(0)
        ClashCore.unload()
    }

    /** Shows the screen as the shell's ProxiesTabContent joins the view model to it (VPN running). */
    private fun showProxies(sortMode: MutableState<String>, showIcons: MutableState<Boolean> = mutableStateOf(false)) {
        val running = VpnState.Status.RUNNING
        compose.setContent {
            ProxiesScreen(
                ProxiesState(
                    vm.proxyGroups,
                    vm.liveGroupMap,
                    vm.liveGroupMap[vm._selectedGroupName] ?: vm.currentGroupData,
                    vm._selectedGroupName,
                    vm.parsedProfile.groupIcons,
                    vm.cacheStore.delayCache,
                    vm.testingNodes,
                ),
                ProxiesDisplayConfig(1, "TABS", sortMode.value, showIcons.value),
                ProxiesCallbacks(
                    {}, {}, {}, { sortMode.value = it },
                    { vm.selectGroup(it, running) },
                    { group, node -> vm.selectProxy(group, node, running) },
                    { vm.testGroupDelay(it) },
                    { group, node -> vm.testNodeDelay(group, node) },
                ),
                rememberScrollState(),
            )
        }
        vm.onAppStarted()
        // The start's profile parse writes the saved selections when it ends; a tap before that
        // would be overwritten, so both the core's groups and the parse are waited for.
        settle { vm.liveGroupMap["Proxy"]?.now == "Dead" && vm.parseJob?.isCompleted == true }
    }

    @Test
    fun selectsANodeTestsTheGroupAndSortsByLatency() {
        val sortMode = mutableStateOf("DEFAULT")
        showProxies(sortMode)

        // A tap on a node of the shown group makes it the group's node in the core.
        compose.onNodeWithText("Fast").performClick()
        settle { ClashCore.queryGroup("Proxy")?.now == "Fast" }
        assertEquals("Fast", vm.selectedNodes["Proxy"])

        // The group test: the node behind the local server gets a delay, the other a timeout.
        compose.onNodeWithContentDescription("Test").performClick()
        settle {
            vm.cacheStore.delayCache["Proxy:Dead"] == SpeedTestState.Timeout &&
                vm.cacheStore.delayCache["Proxy:Fast"] is SpeedTestState.Success
        }
        compose.onNode(hasText("Timeout") and hasAnyAncestor(hasText("Dead"))).assertExists()
        compose.onNode(hasText(" ms", substring = true) and hasAnyAncestor(hasText("Fast"))).assertExists()

        // Sorting by latency puts the measured node above the timed-out one.
        fun top(name: String) = compose.onNodeWithText(name).getBoundsInRoot().top
        assertTrue(top("Dead") < top("Fast"))
        compose.onNodeWithContentDescription("Display").performClick()
        compose.onNodeWithText("Latency").performClick()
        compose.waitForIdle()
        assertEquals("DELAY", sortMode.value)
        assertTrue(top("Fast") < top("Dead"))
    }

    @Test
    fun aChoiceTheCoreRefusesIsTakenBack() {
        showProxies(mutableStateOf("DEFAULT"))
        compose.onNodeWithText("Auto").performClick()
        settle { vm.currentGroupData?.type == "url-test" }
        val before = ClashCore.queryGroup("Auto")!!.now
        // The core chooses for a url-test group itself, so it refuses the tap's choice.
        compose.onNodeWithText(if (before == "Fast") "Dead" else "Fast").performClick()
        settle { CupertinoToast.currentToast.value?.isDestructive == true }
        assertEquals(before, vm.selectedNodes["Auto"])
        assertEquals(before, ClashCore.queryGroup("Auto")!!.now)
    }

    @Test
    fun groupIconsAreFetchedOnlyWhileShown() {
        SettingsManager(app).allowPrivateSubscriptionHosts = true
        val showIcons = mutableStateOf(false)
        showProxies(mutableStateOf("DEFAULT"), showIcons)
        assertEquals(0, iconRequests.get())
        showIcons.value = true
        settle { iconRequests.get() > 0 }
    }
}
