/*
 * The VPN service. Android starts it for the app's start requests (ACTION_START from the
 * Dashboard, the tile and the boot receiver), for an always-on VPN (action android.net.VpnService)
 * and for the notification's Stop action. Every request becomes a ServiceCommand, and one loop on
 * the main thread handles them in order: a start promotes the service to the foreground, then a
 * background job runs validateAndPrepareVpnStart (core, profile, builder), establishes the TUN
 * interface and hands it to the core, and reports StartSucceeded or StartFailed back to the loop.
 * A stop releases the interface and unloads the profile the start loaded.
 * While the VPN runs, the traffic monitor feeds vpnState and the notification, and the default
 * physical network is kept as the tunnel's underlying network. The companion is the app's handle on
 * the service: start/stop/restart, the published vpnState, and the UI's visibility count.
 */
package com.github.welbebex.android.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.os.PowerManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.github.kr328.clash.core.bridge.Bridge
import com.github.welbebex.android.R
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.core.ClashTunCallback
import com.github.welbebex.android.core.isNonVpnInternetNetwork
import com.github.welbebex.android.data.LogRepository
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.WelbebexApi
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.service.VpnStartPreparation.applyUnderlyingNetworksSafely
import com.github.welbebex.android.service.VpnStartPreparation.validateAndPrepareVpnStart
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

class WelbebexVpnService : VpnService() {
    /** Main-thread scope of this service instance; cancelled in onDestroy. */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val commands = Channel<ServiceCommand>(Channel.UNLIMITED)

    private lateinit var notificationController: VpnNotificationController
    private lateinit var trafficMonitor: VpnTrafficMonitor

    /**
     * Token of the current start; a start result with another token belongs to a start that was
     * stopped or replaced since, and is dropped. Read and written on the main thread only.
     */
    private var startToken = 0L
    private var startJob: Job? = null

    /** The established TUN interface, handed to the core; null while the VPN is not running. */
    private var tun: ParcelFileDescriptor? = null

    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var underlyingNetwork: Network? = null
    private var underlyingNetworkInfo: PhysicalNetworkInfo? = null

    /**
     * Pauses the core's background work and the traffic monitor while the screen is off, and
     * resumes both when it comes back on (the monitor does not restart by itself).
     */
    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val screenOn = intent.action == Intent.ACTION_SCREEN_ON
            LogRepository.isScreenOff = !screenOn
            if (ClashCore.initialized) runCatching { Bridge.nativeSuspend(!screenOn) }
            if (screenOn) trafficMonitor.start() else trafficMonitor.stop()
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        createNotificationChannel()
        notificationController = VpnNotificationController(this)
        val powerManager = getSystemService(PowerManager::class.java)
        trafficMonitor = VpnTrafficMonitor(
            serviceScope + Dispatchers.Default,
            mutableState,
            { powerManager?.isInteractive != false },
            { startedUiCount.get() > 0 },
            notificationController,
        )
        val screenFilter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
        }
        ContextCompat.registerReceiver(this, screenReceiver, screenFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        serviceScope.launch {
            for (command in commands) handle(command)
        }
        // Settings that the running tunnel takes only at its next start (LAN sharing and its
        // password) raise VpnStateChannel.restartRequired; restarting applies them.
        serviceScope.launch {
            VpnStateChannel.restartRequired.collect { required ->
                if (required) {
                    VpnStateChannel._restartRequired.value = false
                    restart(this@WelbebexVpnService)
                }
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val seq = commandSeq.incrementAndGet()
        val command = when {
            // A null intent is the system restarting the sticky service after the process died:
            // wanted only if the user had the VPN on.
            intent == null ->
                if (isPersistedIntentActive(this)) ServiceCommand.Start(startId, seq)
                else ServiceCommand.UnwantedNullStart(startId, seq)
            intent.action == ACTION_STOP -> ServiceCommand.Stop(startId, seq)
            intent.action == ACTION_RESTART -> ServiceCommand.Restart(startId, seq)
            // ACTION_START, and android.net.VpnService when the system starts an always-on VPN.
            else -> ServiceCommand.Start(startId, seq)
        }
        // A service started with startForegroundService must call startForeground within
        // seconds, so the notification goes up now rather than when the command's turn comes.
        if (command is ServiceCommand.Start || command is ServiceCommand.Restart) {
            notificationController.startForegroundNotification(notificationController.currentOrDefaultStartingText())
        }
        commands.trySend(command)
        return START_STICKY
    }

    /** Another VPN took over, or the user revoked the consent: stop as for the Stop action. */
    override fun onRevoke() {
        commands.trySend(ServiceCommand.Stop(null, commandSeq.incrementAndGet()))
    }

    override fun onDestroy() {
        teardown()
        if (mutableState.value.status != VpnState.Status.STOPPED) mutableState.value = VpnState()
        runCatching { unregisterReceiver(screenReceiver) }
        commands.close()
        serviceScope.cancel()
        if (instance === this) instance = null
        super.onDestroy()
    }

    private fun handle(command: ServiceCommand) {
        Log.d(TAG, "Handling $command")
        when (command) {
            is ServiceCommand.Start -> {
                setPersistedIntent(this, true)
                val status = mutableState.value.status
                // A start while starting or running keeps the VPN as it is.
                if (status != VpnState.Status.STARTING && status != VpnState.Status.RUNNING) beginStart()
            }

            is ServiceCommand.Restart -> {
                setPersistedIntent(this, true)
                teardown()
                beginStart()
            }

            is ServiceCommand.Stop -> {
                clearPersistedIntent(this)
                stopVpn(null)
            }

            is ServiceCommand.StartSucceeded -> {
                if (command.token != startToken || mutableState.value.status != VpnState.Status.STARTING) return
                startJob = null
                mutableState.value = VpnState(
                    status = VpnState.Status.RUNNING,
                    coreVersion = command.coreVersion,
                    startedAtMs = System.currentTimeMillis(),
                    isAlwaysOn = runCatching { isAlwaysOn }.getOrDefault(false),
                    isLockdownEnabled = runCatching { isLockdownEnabled }.getOrDefault(false),
                )
                val state = mutableState.value
                notificationController.updateNotification(
                    AppStrings.get("traffic_up_down", command.appLanguage)
                        .replace("{up}", state.upSpeed)
                        .replace("{down}", state.downSpeed),
                    false,
                )
                trafficMonitor.start()
                registerNetworkCallback()
            }

            is ServiceCommand.StartFailed -> {
                if (command.token != startToken) return
                startJob = null
                clearPersistedIntent(this)
                stopVpn(command.message)
            }

            is ServiceCommand.UnwantedNullStart -> stopSelf(command.startId)
        }
    }

    /**
     * Moves to STARTING and launches the start job: core and profile, the TUN interface, the core's
     * TUN and log callbacks. Its outcome comes back to the loop as StartSucceeded or StartFailed.
     */
    private fun beginStart() {
        val token = ++startToken
        mutableState.value = VpnState(status = VpnState.Status.STARTING)
        startJob = serviceScope.launch(Dispatchers.IO) {
            val settings = SettingsManager(this@WelbebexVpnService)
            val language = settings.appLanguage
            val outcome = try {
                val (version, prepared) = validateAndPrepareVpnStart(settings, language)
                // establish() gives null when the VPN consent is missing or was revoked.
                val pfd = prepared.first.establish() ?: error(AppStrings.get("vpn_permission_required", language))
                // Attached on the main thread, where a stop would close it; a start that was
                // stopped meanwhile closes the interface it just opened.
                withContext(NonCancellable + Dispatchers.Main) {
                    if (token == startToken) {
                        tun = pfd
                        Bridge.nativeStartTun(pfd.fd, ClashTunCallback(this@WelbebexVpnService, getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager))
                    } else {
                        pfd.close()
                    }
                }
                ServiceCommand.StartSucceeded(token, version, language)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.w(TAG, "VPN start failed", e)
                ServiceCommand.StartFailed(token, e.message ?: AppStrings.get("unknown_error", language))
            }
            commands.send(outcome)
        }
    }

    /** Ends the VPN: STOPPING, everything released, then STOPPED with [error] and the service gone. */
    private fun stopVpn(error: String?) {
        if (mutableState.value.status != VpnState.Status.STOPPED) {
            mutableState.value = mutableState.value.copy(status = VpnState.Status.STOPPING)
        }
        teardown()
        mutableState.value = VpnState(error = error)
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /** Releases what a start set up; also makes any start still in flight stale. */
    private fun teardown() {
        // Only a start of this service loaded the core's profile; without one (a Stop while
        // stopped) a profile the UI loaded stays.
        val started = tun != null || startJob != null
        startToken++
        startJob?.cancel()
        startJob = null
        trafficMonitor.stop()
        unregisterNetworkCallback()
        tun?.let { pfd ->
            runCatching { Bridge.nativeStopTun() }
            runCatching { pfd.close() }
        }
        tun = null
        if (started) runCatching { ClashCore.unload() }.onFailure { Log.w(TAG, "Unloading the core failed", it) }
    }

    private fun createNotificationChannel() {
        val manager = getSystemService(NotificationManager::class.java) ?: return
        // Low importance: the notification stays silent and only shows state and traffic.
        val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
        channel.setShowBadge(false)
        manager.createNotificationChannel(channel)
    }

    /**
     * Follows the default network (this app's own traffic never enters the tunnel, so that is the
     * physical network) and gives it to the tunnel as its underlying network.
     */
    private fun registerNetworkCallback() {
        val connectivityManager = getSystemService(ConnectivityManager::class.java) ?: return
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                serviceScope.launch { updateUnderlyingNetwork(network) }
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                serviceScope.launch { updateUnderlyingNetwork(network) }
            }

            override fun onLost(network: Network) {
                serviceScope.launch { if (network == underlyingNetwork) updateUnderlyingNetwork(null) }
            }
        }
        runCatching { connectivityManager.registerDefaultNetworkCallback(callback) }
            .onSuccess { networkCallback = callback }
            .onFailure { Log.w(TAG, "Cannot follow the default network", it) }
    }

    private fun unregisterNetworkCallback() {
        val callback = networkCallback ?: return
        networkCallback = null
        underlyingNetwork = null
        underlyingNetworkInfo = null
        runCatching { getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(callback) }
    }

    /**
     * Applies [network] as the underlying network when it is a non-VPN internet network (none
     * otherwise), and tells the core about a changed network so it picks up its DNS servers. A
     * network whose flags did not change is left alone, unless [force].
     */
    private fun updateUnderlyingNetwork(network: Network?, force: Boolean = false) {
        if (mutableState.value.status != VpnState.Status.RUNNING) return
        val connectivityManager = getSystemService(ConnectivityManager::class.java) ?: return
        val usable = network?.takeIf { isNonVpnInternetNetwork(connectivityManager, it) }
        val info = usable?.let { runCatching { connectivityManager.getNetworkCapabilities(it) }.getOrNull() }?.let {
            PhysicalNetworkInfo(
                it.hasTransport(NetworkCapabilities.TRANSPORT_VPN),
                it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
                it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET),
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI),
                it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR),
            )
        }
        if (!force && usable == underlyingNetwork && info == underlyingNetworkInfo) return
        underlyingNetwork = usable
        underlyingNetworkInfo = info
        applyUnderlyingNetworksSafely(usable)
        if (usable != null) {
            serviceScope.launch(Dispatchers.IO) {
                runCatching { ClashCore.notifyNetworkChanged(this@WelbebexVpnService, force) }
                    .onFailure { Log.w(TAG, "notifyNetworkChanged failed", it) }
            }
        }
    }

    companion object {
        private const val TAG = "WelbebexVpnService"

        /** Starts (or keeps) the VPN; what start() sends, and what the tile's trampoline sends. */
        const val ACTION_START = "com.github.welbebex.android.service.START"

        /** Stops the VPN; the notification's Stop action sends it. */
        const val ACTION_STOP = "com.github.welbebex.android.service.STOP"

        /** Tears the running VPN down and starts it again with the current settings. */
        const val ACTION_RESTART = "com.github.welbebex.android.service.RESTART"

        const val NOTIFICATION_CHANNEL_ID = "welbebex_vpn_service"

        /** Set while the user wants the VPN on; a restart after an app update follows it. */
        private const val PREF_VPN_INTENT_ACTIVE = "vpn_intent_active"

        @Volatile
        private var instance: WelbebexVpnService? = null

        private val commandSeq = AtomicLong()

        private val mutableState = MutableStateFlow(VpnState())

        /**
         * The VPN's status, traffic texts, core version and last start error, for the Dashboard,
         * the tile and the data layer. STOPPED → STARTING → RUNNING (or STOPPED with an error) →
         * STOPPING → STOPPED.
         */
        val vpnState: StateFlow<VpnState> = mutableState.asStateFlow()

        /**
         * How many of the app's activities are started (visible): MainActivity increments it in
         * onStart and decrements it in onStop. The traffic monitor polls every second while it is
         * above 0 and every three seconds otherwise.
         */
        val startedUiCount = AtomicInteger(0)

        /**
         * Starts the VPN service with ACTION_START as a foreground service. The caller has the VPN
         * consent already (VpnService.prepare gave null); the start's progress and failure show
         * in [vpnState].
         */
        fun start(context: Context) {
            context.startVpnService(Intent(context, WelbebexVpnService::class.java).setAction(ACTION_START))
        }

        /** Stops the VPN if the service runs, and forgets that the user wanted it on. */
        fun stop(context: Context) {
            clearPersistedIntent(context)
            instance?.commands?.trySend(ServiceCommand.Stop(null, commandSeq.incrementAndGet()))
        }

        /** Restarts a starting or running VPN, so that changed settings (such as app routing) apply. */
        fun restart(context: Context) {
            if (mutableState.value.status == VpnState.Status.STOPPED) return
            context.startVpnService(Intent(context, WelbebexVpnService::class.java).setAction(ACTION_RESTART))
        }

        /**
         * Brings the running VPN up to date with the system's current network when the app comes
         * to the foreground: network callbacks can be missed while the device sleeps, so the
         * default network is applied again as the tunnel's underlying network and the core is told
         * about it (and so about its DNS servers). Does nothing while the VPN is not running.
         */
        fun refreshSystemProxy() {
            val service = instance ?: return
            service.serviceScope.launch {
                val connectivityManager = service.getSystemService(ConnectivityManager::class.java)
                service.updateUnderlyingNetwork(connectivityManager?.activeNetwork, force = true)
            }
        }

        /**
         * Turns the core's debug logging on while the DNS screen is open on a running VPN (the
         * DNS records come from the core's debug log lines) and back to the user's log level after.
         */
        fun setDnsDebugMonitor(context: Context, enabled: Boolean) {
            if (mutableState.value.status != VpnState.Status.RUNNING) return
            val level = if (enabled) "debug" else SettingsManager(context).logLevel
            runCatching { WelbebexApi.patchConfigs(mapOf("log-level" to level)) }
                .onFailure { Log.w(TAG, "Cannot set the core log level to $level", it) }
        }

        /** Forgets that the user wanted the VPN on, so neither an update nor a sticky restart starts it. */
        fun clearPersistedIntent(context: Context) = setPersistedIntent(context, false)

        private fun setPersistedIntent(context: Context, active: Boolean) {
            context.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_VPN_INTENT_ACTIVE, active).apply()
        }

        private fun isPersistedIntentActive(context: Context): Boolean =
            context.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREF_VPN_INTENT_ACTIVE, false)
    }
}
