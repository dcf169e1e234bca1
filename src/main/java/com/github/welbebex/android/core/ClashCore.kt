/*
 * The app's handle on the proxy core (com.github.kr328.clash.core.bridge.Bridge). It prepares a
 * profile for the core the way the data layer says: linked scripts run through
 * ConfigScriptEngine, the keys the app manages (mode, ports, LAN and its password, TUN stack, DNS,
 * controller) are replaced by the user's settings with each DNS entry sanitised, the profile's
 * overrides are applied, and the controller gets ApiController's port and secret. It then hands
 * the result to the core, retrying once on a fresh port when the controller port is taken, and
 * publishes whether a profile is loaded. Loads run one at a time. Group queries, selections and
 * delay tests go to the core directly; the REST controller (WelbebexApi) serves the same loaded
 * profile.
 */
package com.github.welbebex.android.core

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.core.bridge.ClashException
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.welbebex.android.data.ApiController
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.ConfigOverrides
import com.github.welbebex.android.data.ConfigSanitizer
import com.github.welbebex.android.data.ConfigScriptEngine
import com.github.welbebex.android.data.ConfigValidation
import com.github.welbebex.android.data.ProfileItem
import com.github.welbebex.android.data.RequestRepository
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.YamlSupport
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ClashCore {
    private const val TAG = "ClashCore"

    /** True once [init] has given the core its home directory and log receiver. */
    @Volatile
    var initialized = false
        private set

    private val loaded = MutableStateFlow(false)

    /** Whether a profile is loaded and its controller answers; the UI observes it. */
    val isCoreLoadedFlow: StateFlow<Boolean> = loaded.asStateFlow()

    /** Id of the profile the core runs; null while none is loaded. */
    @Volatile
    var loadedProfileId: String? = null
        private set

    /**
     * Running group delay tests by group name. A test of a group whose check is still running
     * and younger than 16 s joins that check instead of starting another.
     */
    val activeGroupChecks = ConcurrentHashMap<String, ActiveHealthCheck>()

    /** Runs the readers of a loaded core (the request stream) for as long as it stays loaded. */
    private val readerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The last load; the next one waits for it, so loads never overlap. */
    private var lastLoad: Deferred<Unit>? = null

    /** The DNS servers last handed to the core, so an unchanged network is not reported again. */
    @Volatile
    private var lastDns: String? = null

    fun isCoreLoaded(): Boolean = loaded.value

    /**
     * Prepares the core once per process: its home is filesDir/clash (geo databases, provider
     * files, the prepared profile) and its log lines go to LogRepository through ClashCoreLogcat.
     * A successful load then starts RequestRepository's connection stream.
     */
    @Synchronized
    fun init(context: Context) {
        if (initialized) return
        val home = File(context.filesDir, "clash")
        Clash.home = home
        Clash.assets = context.applicationContext?.assets ?: context.assets
        val version = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull()
        Bridge.nativeInit(home.absolutePath, version.orEmpty())
        Bridge.nativeSubscribeLogcat(ClashCoreLogcat())
        initialized = true
    }

    fun getCoreVersion(): String = Bridge.nativeCoreVersion()

    /**
     * Prepares [file] (the profile [profileId]) with the current settings and loads it. On
     * success the core serves the profile on ApiController's port and the saved node choices of
     * the profile are applied; a failure is a [ClashException] and leaves the previous profile
     * running.
     */
    suspend fun prepareAndLoadProfile(context: Context, file: File?, profileId: String?): Result<Unit> =
        withContext(Dispatchers.IO) {
            val mine = CompletableDeferred<Unit>()
            val previous = synchronized(this@ClashCore) { lastLoad.also { lastLoad = mine } }
            try {
                previous?.let { awaitPreviousLoadDeferred(it) }
                init(context)
                awaitAssetsExtractionReady()
                if (file == null || !file.isFile) throw ClashException("No profile to load")
                val settings = SettingsManager(context)
                val profile = ConfigManager.getProfiles(context).firstOrNull { it.id == profileId }
                val prepared = prepareProfile(context, settings, profile, file)
                if (!ApiController.isReady()) ApiController.acquireFreshPort(-1)
                val target = File(Clash.home, "config.yaml")
                // A port taken since ApiController chose it fails the load; one retry on a fresh
                // port covers that race.
                for (attempt in 0..1) {
                    val controller = ApiController.state ?: throw ClashException("No free port for the external controller")
                    prepared["external-controller"] = "127.0.0.1:${controller.port}"
                    prepared["secret"] = controller.secret
                    ConfigManager.writeTextAtomic(target, YamlSupport.create().dump(prepared))
                    val done = CompletableDeferred<String?>()
                    Bridge.nativeLoad(done, target.absolutePath)
                    try {
                        awaitNativeLoadCompletion(file.name, done)
                        break
                    } catch (e: ClashException) {
                        if (attempt > 0 || !isControllerPortBindFailure(e) || !ApiController.reacquire()) throw e
                    }
                }
                loadedProfileId = profileId
                loaded.value = true
                profileId?.let { applySavedSelections(settings, it) }
                lastDns = null
                notifyNetworkChanged(context, true)
                // The request log follows the new controller (its port may have changed).
                RequestRepository.startPolling(context, readerScope)
                Result.success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.w(TAG, "Loading ${file?.name} failed", e)
                Result.failure(wrapClashFailure("Failed to load ${file?.name ?: "profile"}", e))
            } finally {
                mine.complete(Unit)
            }
        }

    /**
     * Loads the selected profile again (the first one when the selection names none), with the
     * current settings; true on success.
     */
    suspend fun reloadActiveConfig(context: Context): Boolean {
        init(context)
        val profile = activeProfile(context)
        return prepareAndLoadProfile(context, profile?.file, profile?.id).isSuccess
    }

    /** Drops the loaded profile and stops the controller, as the VPN service does when it stops. */
    fun unload() {
        RequestRepository.stopPolling()
        Bridge.nativeUnload()
        loadedProfileId = null
        loaded.value = false
        activeGroupChecks.clear()
    }

    /**
     * Hands the core the DNS servers of the current non-VPN network (selectDnsServerString); only
     * a change is reported unless [force].
     */
    fun notifyNetworkChanged(context: Context, force: Boolean) {
        if (!isCoreLoaded()) return
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return
        val servers = runCatching {
            manager.allNetworks.firstOrNull { isNonVpnInternetNetwork(manager, it) }
                ?.let { manager.getLinkProperties(it)?.dnsServers?.mapNotNull { address -> address.hostAddress } }
        }.getOrNull().orEmpty()
        val dns = selectDnsServerString(null, servers)
        if (force || dns != lastDns) {
            lastDns = dns
            Bridge.nativeNotifyDnsChanged(dns)
        }
    }

    /** Names of the loaded profile's proxy groups; empty when none is loaded. */
    fun queryGroupNames(): List<String> = if (isCoreLoaded()) Bridge.nativeQueryGroupNames() else emptyList()

    /** The group [name] as the core runs it (members, delays, current node); null when unknown. */
    fun queryGroup(name: String): ProxyGroup? = if (isCoreLoaded()) Bridge.nativeQueryGroup(name) else null

    /** Routes select group [groupName] through [proxyName]; false when the core refuses. */
    fun patchSelector(groupName: String, proxyName: String): Boolean =
        isCoreLoaded() && Bridge.nativePatchSelector(groupName, proxyName)

    /**
     * Tests every member of [groupName] and returns each member's delay (outside 1..65534 means
     * it timed out). [onUpdate] hears of each member as its result arrives, the rest at the end.
     */
    suspend fun testGroupDelay(groupName: String, onUpdate: (String, Int) -> Unit): Map<String, Int> {
        val nowMs = System.currentTimeMillis()
        // Finished and stale checks go first, so compute below sees only reusable ones.
        activeGroupChecks.entries.removeIf(ClashCoreFilter(ClashCoreLambda7(nowMs, 0) as kotlin.jvm.functions.Function1<*, *>, 1))
        val created = Ref.ObjectRef<ActiveHealthCheck?>()
        val check = activeGroupChecks.compute(groupName) { _, existing ->
            existing?.takeIf { isHealthCheckReusable(it.startedAtMs, nowMs, it.deferred.isCompleted) }
                ?: ActiveHealthCheck(nowMs, CompletableDeferred()).also { created.element = it }
        }!!
        val before = queryGroup(groupName)?.proxies.orEmpty().associate { it.name to it.delay }
        created.element?.let { started ->
            started.deferred.invokeOnCompletion { activeGroupChecks.remove(groupName, started) }
            Bridge.nativeHealthCheck(started.deferred, groupName)
        }
        val reported = HashSet<String>()
        coroutineScope {
            val progress = launch { pollGroupHealthProgress(groupName, check.deferred, before, reported, ::queryGroup, onUpdate) }
            try {
                awaitGroupDelay(check.deferred)
            } finally {
                progress.cancel()
            }
        }
        val result = queryGroup(groupName)?.proxies.orEmpty().associate { it.name to it.delay }
        result.filterKeys { it !in reported }.forEach { (name, delay) -> onUpdate(name, delay) }
        return result
    }

    /** Tests the single member [proxyName] of [groupName]; its delay, or -1 when it timed out. */
    suspend fun testProxyDelay(proxyName: String, groupName: String): Int {
        val initial = queryGroup(groupName)?.proxies?.firstOrNull { it.name == proxyName }?.delay ?: 0
        val done = CompletableDeferred<String?>()
        Bridge.nativeHealthCheckProxy(done, proxyName)
        val result = Ref.IntRef()
        awaitSingleProxyDelayLoop(done, groupName, initial, result, proxyName)
        done.await()
        return result.element.takeIf { it in 1..65534 } ?: -1
    }

    /** The selected profile, else the first one; null when there are none. */
    private fun activeProfile(context: Context): ProfileItem? {
        val profiles = ConfigManager.getProfiles(context)
        val selected = SettingsManager(context).selectedProfileId
        return profiles.firstOrNull { it.id == selected } ?: profiles.firstOrNull()
    }

    /**
     * The profile as the core gets it: scripts applied, app-managed keys from the settings,
     * overrides applied. The controller keys are filled in by the caller.
     */
    private suspend fun prepareProfile(
        context: Context,
        settings: SettingsManager,
        profile: ProfileItem?,
        file: File,
    ): LinkedHashMap<String, Any?> {
        var text = file.readText()
        if (profile != null && profile.scriptEnabled && settings.scriptingEnabled) {
            text = ConfigScriptEngine.executeScripts(profile.scriptIds, text, context, true, profile.name).yaml
        }
        val parsed = ConfigValidation.loadFirstYamlDocument(text, YamlSupport.create())
        val document = (parsed as? ConfigValidation.ParsedDocResult.Loaded)?.doc as? Map<*, *>
            ?: throw ClashException("The profile is not a valid YAML mapping")
        val map = LinkedHashMap<String, Any?>()
        // Keys the app manages never come from the profile or a script.
        document.forEach { (key, value) -> key?.toString()?.takeUnless(ConfigValidation::isProtectedTopLevelKey)?.let { map[it] = value } }
        map["mode"] = settings.tunnelMode.lowercase()
        map["log-level"] = settings.logLevel
        map["ipv6"] = settings.ipv6Enabled
        map["mixed-port"] = settings.mixedPort
        map["allow-lan"] = settings.allowLan
        // Devices on the LAN sign in as LAN_USER with the saved password, while sharing is on.
        settings.allowLanPassword.takeIf { settings.allowLan && it.isNotEmpty() }
            ?.let { map["authentication"] = listOf("${SettingsManager.LAN_USER}:$it") }
        map["tun"] = mapOf("stack" to settings.tunStack)
        map["dns"] = dnsSection(settings, profile)
        ConfigValidation.applyOverridesToMap(
            map,
            ConfigOverrides(profile?.prependRules.orEmpty(), profile?.hostsEntries.orEmpty(), profile?.dnsServersOverride.orEmpty()),
            settings.blockThirdPartyDns,
        )
        return map
    }

    /**
     * The DNS block: the profile's DNS override or the user's servers (else the defaults), each
     * entry sanitised. Plain addresses mixed among encrypted servers bootstrap them instead.
     */
    private fun dnsSection(settings: SettingsManager, profile: ProfileItem?): Map<String, Any?> {
        val lines = { raw: String -> ConfigSanitizer.sanitizeDnsServerListSetting(raw).lines().filter(String::isNotBlank) }
        val chosen = ConfigSanitizer.sanitizeDnsServerEntries(profile?.dnsServersOverride.orEmpty())
            .ifEmpty { lines(settings.dnsNameservers) }
            .ifEmpty { ConfigSanitizer.DEFAULT_NAMESERVERS }
        val (nameservers, plain) = ConfigSanitizer.partitionMixedDnsServers(chosen)
        return linkedMapOf(
            "enable" to true,
            "ipv6" to settings.dnsIpv6Enabled,
            "enhanced-mode" to if (settings.fakeIpEnabled) "fake-ip" else "redir-host",
            "fake-ip-range" to "198.18.0.1/16",
            "default-nameserver" to (plain + ConfigSanitizer.DEFAULT_BOOTSTRAP_NAMESERVERS).distinct(),
            "nameserver" to nameservers,
            "fallback" to lines(settings.dnsFallbackServers).ifEmpty { ConfigSanitizer.DEFAULT_FALLBACK_SERVERS },
        )
    }

    /** Routes each group of the loaded profile through the node the user chose for it before. */
    private fun applySavedSelections(settings: SettingsManager, profileId: String) {
        for (group in Bridge.nativeQueryGroupNames() + "GLOBAL") {
            val node = settings.prefs.getString(SettingsManager.selectedNodeKey(profileId, group), null) ?: continue
            Bridge.nativePatchSelector(group, node)
        }
    }
}
