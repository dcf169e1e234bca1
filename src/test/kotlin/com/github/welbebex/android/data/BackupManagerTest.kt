/*
 * Exercises BackupManager end to end. The first test builds real state: an imported profile, a
 * linked script, and settings including the LAN password. It exports that state encrypted, changes
 * all of it, and then restores it. A wrong password must change nothing, and the right one brings
 * everything back. The second test imports a hand-written plain JSON backup and checks that the
 * import refuses to relax the security settings it carries. FakeAndroidKeyStore is installed
 * before each test and removed after, and the cached key is invalidated.
 */
package com.github.welbebex.android.data

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackupManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Installed before every test because setting allowLanPassword throws IllegalStateException
     * when no key store is present, as SettingsManagerTest shows.
     */
    @Before
    fun setUp() = FakeAndroidKeyStore.install()

    @After
    fun tearDown() {
        FakeAndroidKeyStore.uninstall()
        invalidateCachedKeystoreKey()
    }

    @Test
    fun anEncryptedBackupRestoresProfilesScriptsAndSettingsWithItsPassword() {
        // The source sits in cacheDir and is imported through a file Uri, so the profile gets its
        // own file; later edits to profile.file can only be undone by the restore.
        val source = File(context.cacheDir, "home.yaml").apply { writeText("proxies: []\nrules:\n  - MATCH,DIRECT") }
        val profile = ConfigManager.importProfileFromUri(context, Uri.fromFile(source)).getOrThrow()
        // The script is saved with the last argument true (enabled), while the restored copy is
        // expected to come back disabled.
        val script = ScriptManager.saveScript(context, null, "ads", "", "", "config", "prepend-rules: [DOMAIN,ad.com,REJECT]", true)
        // Linking the script to the profile lets the test check that scriptIds survive the round
        // trip.
        ProfileStore.saveProfileMetadata(context, profile.copy(scriptEnabled = true, scriptIds = listOf(script.id)))
        val settings = SettingsManager(context)
        settings.tunnelMode = "global"
        settings.tunStack = "system"
        settings.allowLanPassword = "lan-pw"
        settings.allowLan = true

        val out = ByteArrayOutputStream()
        BackupManager.exportBackup(context, out, "backup-pw").getOrThrow()
        val bytes = out.toByteArray()
        assertTrue(BackupManager.isEncrypted(bytes))
        // ISO_8859_1 maps every byte to exactly one char, so this finds the plain text "global"
        // wherever it would sit in the output; the tunnel mode must not appear unencrypted.
        assertFalse(String(bytes, Charsets.ISO_8859_1).contains("global"))

        // Change everything the backup holds, then restore it.
        profile.file.writeText("proxies: []\nrules: []")
        runBlocking { ScriptManager.deleteScript(context, script.id) }
        settings.tunnelMode = "direct"
        settings.tunStack = "gvisor"
        settings.allowLan = false
        // The wrong password fails, and the next line shows that no setting was applied before the
        // failure.
        assertTrue(BackupManager.importBackupDetailed(context, ByteArrayInputStream(bytes), "wrong").isFailure)
        assertEquals("direct", settings.tunnelMode)

        val result = BackupManager.importBackupDetailed(context, ByteArrayInputStream(bytes), "backup-pw").getOrThrow()

        // One profile, one script, and that same script counted again as disabled for review.
        assertEquals(listOf(1, 1, 1), listOf(result.importedProfiles, result.importedScripts, result.disabledForReviewScripts))
        assertEquals("proxies: []\nrules:\n  - MATCH,DIRECT", profile.file.readText())
        val restoredScript = ScriptManager.getScripts(context).single { it.id == script.id }
        // The script was enabled when exported but is restored disabled.
        assertFalse(restoredScript.enabled)
        assertEquals(listOf(script.id), ConfigManager.getProfiles(context, true).single { it.id == profile.id }.scriptIds)
        assertEquals("global", settings.tunnelMode)
        assertEquals("system", settings.tunStack)
        assertTrue(settings.allowLan)
        assertEquals("lan-pw", settings.allowLanPassword)
    }

    @Test
    fun aBackupCannotLoosenSecuritySettings() {
        // Version 1 JSON without encryption, read with a null password; it asks for private hosts,
        // LAN access with an empty password, an unknown tunnel mode and a profile on a private
        // http address.
        val backup = """{"version":1,"settings":{"allowPrivateSubscriptionHosts":true,"allowLan":true,"allowLanPassword":"","tunnelMode":"evil"},
            "profiles":[{"id":"p1","name":"p","url":"http://10.0.0.1/sub","content":"proxies: []"}]}"""
        val settings = SettingsManager(context)
        settings.allowPrivateSubscriptionHosts = false

        val result = BackupManager.importBackupDetailed(context, ByteArrayInputStream(backup.toByteArray()), null).getOrThrow()

        // None of these requests loosen anything: private hosts stay off, LAN stays off, the
        // unknown mode falls back to "rule", two restrictions are reported, and the profile is
        // imported without its URL.
        assertFalse(settings.allowPrivateSubscriptionHosts)
        assertFalse(settings.allowLan)
        assertEquals("rule", settings.tunnelMode)
        assertEquals(2, result.securityRestrictions.size)
        assertEquals(null, ConfigManager.getProfiles(context, true).single { it.id == "p1" }.url)
    }
}
