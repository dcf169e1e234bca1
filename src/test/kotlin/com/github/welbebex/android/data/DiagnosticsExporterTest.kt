/*
 * Writes one log line containing a subscription URL path, a secret pair and a private IP, exports
 * diagnostics, and reads the exported file to check that each is masked.
 */
package com.github.welbebex.android.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiagnosticsExporterTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun theExportHoldsTheLogWithSecretsMasked() {
        LogRepository.addLog("warning", "fetch https://sub.example.com/api/token123 failed, secret=abc from 10.1.2.3", true)

        val result = runBlocking { DiagnosticsExporter.export(context) }

        val text = (result as DiagnosticsExporter.DiagnosticsExportResult.Success).file.readText()
        // The URL keeps its scheme and host with the path replaced by ***, and the IP keeps its
        // first two octets.
        assertTrue(text.contains("https://sub.example.com/***") && text.contains("10.1.x.x"))
        assertFalse(text.contains("token123") || text.contains("secret=abc") || text.contains("10.1.2.3"))
    }
}
