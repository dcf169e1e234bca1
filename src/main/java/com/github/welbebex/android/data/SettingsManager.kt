/*
 * The app's settings, stored in the "welbebex_settings" preferences. Every property reads and
 * writes the preference at once, so two instances never disagree. Some callers assign a property,
 * others call setX(v): both forms exist where both are used (the property setter carries another
 * JVM name so the two do not clash). The LAN password is kept only encrypted
 * (LanPasswordCipher.KeystoreFirstCipher); a backup reads and writes every setting through the
 * typed properties here.
 */
package com.github.welbebex.android.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class SettingsManager(context: Context) {
    private val appContext = context.applicationContext ?: context

    val prefs: SharedPreferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val lanCipher by lazy { LanPasswordCipher.KeystoreFirstCipher(prefs) }

    /** The active profile; null until one is chosen. */
    var selectedProfileId: String?
        get() = prefs.getString("selected_profile_id", null)
        set(value) = prefs.edit { putString("selected_profile_id", value) }

    /** "SYSTEM" or a language code (zh, en, ru). */
    val appLanguage: String get() = prefs.getString("app_language", "SYSTEM") ?: "SYSTEM"
    fun setAppLanguage(value: String) = prefs.edit { putString("app_language", value) }

    /** ThemeMode name; the activity writes it directly under "theme_mode". */
    var themeMode: ThemeMode
        get() = ThemeMode.entries.firstOrNull { it.name == prefs.getString("theme_mode", null) } ?: ThemeMode.AUTO
        set(value) = prefs.edit { putString("theme_mode", value.name) }

    /** AppFont.value of the chosen font. */
    var fontFamily: String
        get() = prefs.getString("app_font", AppFont.NOTO_SANS.value) ?: AppFont.NOTO_SANS.value
        set(value) = prefs.edit { putString("app_font", value) }
    fun setAppFont(font: AppFont) { fontFamily = font.value }

    var perAppProxyMode: PerAppProxyMode
        get() = PerAppProxyMode.entries.firstOrNull { it.name == prefs.getString("per_app_proxy_mode", null) }
            ?: PerAppProxyMode.OFF
        set(value) = prefs.edit { putString("per_app_proxy_mode", value.name) }

    /** Package names the per-app mode applies to. */
    var selectedPackages: Set<String>
        get() = prefs.getStringSet("selected_packages", null).orEmpty().toSet()
        set(value) = prefs.edit { putStringSet("selected_packages", value.toSet()) }

    /** Share the local proxy with the LAN ("allow-lan"). */
    var allowLan: Boolean
        get() = prefs.getBoolean("allow_lan", false)
        @JvmName("putAllowLan") set(value) = setAllowLan(value)
    fun setAllowLan(value: Boolean) = prefs.edit { putBoolean("allow_lan", value) }

    /**
     * The LAN sharing password in clear; "" when none is stored or it cannot be decrypted.
     * Setting it encrypts and stores it (blank removes it); that throws when no KeyStore key is
     * available, because the password is never stored in clear.
     */
    var allowLanPassword: String
        get() = readAllowLanPasswordResult().password
        @JvmName("putAllowLanPassword") set(value) = setAllowLanPassword(value)
    fun setAllowLanPassword(value: String) {
        if (value.isBlank()) {
            prefs.edit { remove(PREF_LAN_PASSWORD) }
        } else {
            val encrypted = lanCipher.encrypt(value)
            prefs.edit { putString(PREF_LAN_PASSWORD, encrypted) }
        }
    }

    fun readAllowLanPasswordResult(): LanPasswordReadResult {
        val stored = prefs.getString(PREF_LAN_PASSWORD, null)
        if (stored.isNullOrEmpty()) return LanPasswordReadResult(LanPasswordState.NONE, "")
        val plain = runCatching { lanCipher.decrypt(stored) }.getOrNull()
            ?: return LanPasswordReadResult(LanPasswordState.UNREADABLE, "")
        return LanPasswordReadResult(LanPasswordState.AVAILABLE, plain)
    }

    /**
     * Pushes the LAN switch to a running core at once (PATCH /configs "allow-lan"); the password
     * reaches the core with its next config load. Nothing happens while no core is running.
     */
    fun applyAllowLan() {
        if (!ApiController.isReady()) return
        val enabled = allowLan
        applyScope.launch { WelbebexApi.patchConfigs(mapOf("allow-lan" to enabled)) }
    }

    var fakeIpEnabled: Boolean
        get() = prefs.getBoolean("fake_ip_enabled", true)
        @JvmName("putFakeIpEnabled") set(value) = setFakeIpEnabled(value)
    fun setFakeIpEnabled(value: Boolean) = prefs.edit { putBoolean("fake_ip_enabled", value) }

    /** DNS servers as the user typed them, comma- or line-separated; "" uses the defaults. */
    var dnsNameservers: String
        get() = prefs.getString("dns_nameservers", "") ?: ""
        @JvmName("putDnsNameservers") set(value) = setDnsNameservers(value)
    fun setDnsNameservers(value: String) = prefs.edit { putString("dns_nameservers", value) }

    var dnsFallbackServers: String
        get() = prefs.getString("dns_fallback_servers", "") ?: ""
        @JvmName("putDnsFallbackServers") set(value) = setDnsFallbackServers(value)
    fun setDnsFallbackServers(value: String) = prefs.edit { putString("dns_fallback_servers", value) }

    var blockThirdPartyDns: Boolean
        get() = prefs.getBoolean("block_third_party_dns", false)
        @JvmName("putBlockThirdPartyDns") set(value) = setBlockThirdPartyDns(value)
    fun setBlockThirdPartyDns(value: Boolean) = prefs.edit { putBoolean("block_third_party_dns", value) }

    val mixedPort: Int get() = prefs.getInt("mixed_port", 7890)
    fun setMixedPort(value: Int) = prefs.edit { putInt("mixed_port", value) }

    /** Core log level: debug, info, warning, error or silent. */
    val logLevel: String get() = prefs.getString("core_log_level", "info") ?: "info"
    fun setLogLevel(value: String) = prefs.edit { putString("core_log_level", value) }

    /** Lets subscriptions, scripts and backups fetch from private and loopback addresses. */
    var allowPrivateSubscriptionHosts: Boolean
        get() = prefs.getBoolean("allow_private_subscription_hosts", false)
        set(value) {
            prefs.edit { putBoolean("allow_private_subscription_hosts", value) }
            ConfigManager.allowPrivateHosts = value
        }

    /** rule, global or direct. */
    var tunnelMode: String
        get() = prefs.getString("tunnel_mode", "rule") ?: "rule"
        set(value) = prefs.edit { putString("tunnel_mode", value) }

    /** TUN stack name (gvisor or system). */
    var tunStack: String
        get() = prefs.getString("tun_stack", "gvisor") ?: "gvisor"
        set(value) = prefs.edit { putString("tun_stack", value) }

    var tunMtu: Int
        get() = prefs.getInt("tun_mtu", 9000)
        set(value) = prefs.edit { putInt("tun_mtu", value) }

    var bootOnStartup: Boolean
        get() = prefs.getBoolean("boot_on_startup", false)
        set(value) = prefs.edit { putBoolean("boot_on_startup", value) }

    var ipv6Enabled: Boolean
        get() = prefs.getBoolean("ipv6_enabled", false)
        set(value) = prefs.edit { putBoolean("ipv6_enabled", value) }

    var dnsIpv6Enabled: Boolean
        get() = prefs.getBoolean("dns_ipv6_enabled", false)
        set(value) = prefs.edit { putBoolean("dns_ipv6_enabled", value) }

    /** Lets apps bypass the VPN (VpnService.Builder.allowBypass). */
    var allowBypassEnabled: Boolean
        get() = prefs.getBoolean("allow_bypass_enabled", true)
        set(value) = prefs.edit { putBoolean("allow_bypass_enabled", value) }

    /** Whether profiles' linked scripts run at all. */
    var scriptingEnabled: Boolean
        get() = prefs.getBoolean("scripting_enabled", true)
        set(value) = prefs.edit { putBoolean("scripting_enabled", value) }

    /** TABS or LIST. */
    var proxiesViewMode: String
        get() = prefs.getString("proxies_view_mode", "TABS") ?: "TABS"
        set(value) = prefs.edit { putString("proxies_view_mode", value) }

    /** DEFAULT, DELAY or NAME. */
    var nodeSortMode: String
        get() = prefs.getString("node_sort_mode", "DEFAULT") ?: "DEFAULT"
        set(value) = prefs.edit { putString("node_sort_mode", value) }

    var nodeColumns: Int
        get() = prefs.getInt("node_columns", 2)
        set(value) = prefs.edit { putInt("node_columns", value) }

    var showGroupIcons: Boolean
        get() = prefs.getBoolean("show_group_icons", true)
        set(value) = prefs.edit { putBoolean("show_group_icons", value) }

    /** Dashboard shortcut ids the user chose to show; null until changed (the dashboard's default set). */
    var visibleShortcuts: Set<String>?
        get() = prefs.getStringSet("visible_shortcuts", null)?.toSet()
        set(value) = prefs.edit { putStringSet("visible_shortcuts", value) }

    /** Dashboard shortcut ids in the user's order; empty until reordered. */
    var shortcutOrder: List<String>
        get() = prefs.getString("shortcut_order", "").orEmpty().split(',').filter(String::isNotBlank)
        set(value) = prefs.edit { putString("shortcut_order", value.joinToString(",")) }

    fun loadProfiles(): List<ProfileItem> = ConfigManager.getProfiles(appContext)

    /**
     * Puts back the profile file saved before the last subscription update of [profileId];
     * false when there is no id or no saved copy.
     */
    fun restoreProfileBackup(profileId: String?): Boolean =
        profileId != null && ConfigManager.rollbackSubscriptionUpdate(appContext, profileId)

    /** Forgets the node chosen in every group of [profileId]. */
    fun clearSelectedNodesForProfile(profileId: String) {
        val prefix = selectedNodeKey(profileId, "")
        val keys = prefs.all.keys.filter { it.startsWith(prefix) }
        if (keys.isNotEmpty()) prefs.edit { keys.forEach(::remove) }
    }

    init {
        ConfigManager.allowPrivateHosts = allowPrivateSubscriptionHosts
    }

    companion object {
        const val PREFS_NAME = "welbebex_settings"

        /** Runs the controller calls settings changes make, off the caller's thread. */
        private val applyScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        private const val PREF_LAN_PASSWORD = "allow_lan_password_enc"

        /** The user name LAN devices give with the password (the core's authentication entry). */
        const val LAN_USER = "welbebex"

        /** Preference key of the node chosen in [group] of [profileId]. */
        fun selectedNodeKey(profileId: String, group: String): String = "selected_node:$profileId:$group"
    }
}
