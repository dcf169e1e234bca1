package com.github.welbebex.android.ui.screens

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import android.provider.Settings
import android.view.ViewGroup
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.compose.runtime.tooling.CompositionData
import androidx.compose.runtime.tooling.CompositionGroup
import androidx.compose.ui.platform.isDebugInspectorInfoEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.github.welbebex.android.ui.MainActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class QrFrameAnalyzerTest {
    /** A camera frame whose Y plane holds [text] as a QR code (black 0, white 255), turned by [rotation]. */
    private class QrFrame(text: String, private val rotation: Int) : ImageProxy {
        private val size = 240
        private val luma = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size).let { matrix ->
            ByteArray(size * size) { i -> if (matrix[i % size, i / size]) 0 else 255.toByte() }
        }
        var closed = false

        override fun close() { closed = true }
        override fun getCropRect() = Rect(0, 0, size, size)
        override fun setCropRect(rect: Rect?) = Unit
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getHeight() = size
        override fun getWidth() = size
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
            override fun getRowStride() = size
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(luma)
        })
        override fun getImageInfo(): ImageInfo = object : ImageInfo {
            override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
            override fun getTimestamp() = 0L
            override fun getRotationDegrees() = rotation
            override fun populateExifData(exifBuilder: ExifData.Builder) = Unit
        }
        override fun getImage(): Image? = null
    }

    @Test
    fun theFirstSubscriptionUrlIsReportedOnce() {
        val reported = mutableListOf<String>()
        val analyzer = QrFrameAnalyzer(
            mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE)),
        ) { reported += it }
        val frames = listOf(
            QrFrame("just some text", 0),
            QrFrame("https://sub.example.com/link?token=1", 90),
            QrFrame("https://sub.example.com/link?token=1", 0),
            QrFrame("https://other.example.com/", 270),
        )

        frames.forEach(analyzer::analyze)

        assertEquals(listOf("https://sub.example.com/link?token=1"), reported)
        assertTrue(frames.all { it.closed })
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    /** The analyzer a composition remembered, found in its slot table (groups and their data). */
    private fun CompositionData.rememberedAnalyzer(): QrFrameAnalyzer? =
        (this as? CompositionGroup)?.data?.firstNotNullOfOrNull { it as? QrFrameAnalyzer }
            ?: compositionGroups.firstNotNullOfOrNull { it.rememberedAnalyzer() }

    /**
     * From the app's start with the camera allowed: Settings > Profiles > Add > Scan QR code opens
     * the scanner, which shows its "camera unavailable" card (Robolectric has no camera); a QR
     * frame handed to the analyzer the screen built brings its URL back into the add dialog.
     */
    @Test
    @Config(qualifiers = "w393dp-h851dp-xhdpi")
    fun withTheCameraAllowedTheScannerOpensAndAScannedUrlFillsTheAddDialog() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The Layout Inspector's switch: each composition then keeps its slot table in a tag of
        // the Compose view, where the analyzer the scanner built can be reached.
        isDebugInspectorInfoEnabled = true
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                compose.openProfilesFromSettings()
                compose.onNodeWithContentDescription("Add").performClick()
                compose.onNodeWithText("Scan QR code").performClick()
                // Robolectric has no camera, so the scanner shows its own card.
                compose.waitUntil(10_000) { compose.onAllNodesWithText("Camera unavailable").fetchSemanticsNodes().isNotEmpty() }

                var tables: Set<CompositionData> = emptySet()
                scenario.onActivity { activity ->
                    // The content view holds the ComposeView, which holds the composition's own view.
                    val composeView = activity.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
                    @Suppress("UNCHECKED_CAST")
                    tables = composeView.getChildAt(0).getTag(androidx.compose.ui.R.id.inspection_slot_table_set) as Set<CompositionData>
                }
                val analyzer = tables.firstNotNullOf { it.rememberedAnalyzer() }
                analyzer.analyze(QrFrame("https://sub.example.com/link?token=1", 90))

                compose.waitUntil(10_000) { compose.onAllNodesWithText("Add subscription URL").fetchSemanticsNodes().isNotEmpty() }
                compose.onNodeWithText("https://sub.example.com/link?token=1").assertExists()
            }
        } finally {
            isDebugInspectorInfoEnabled = false
        }
    }

    /** A refused camera leaves the scanner's card with "Open settings", which opens the app's system settings. */
    @Test
    @Config(qualifiers = "w393dp-h851dp-xhdpi")
    fun aRefusedCameraOffersTheAppsSystemSettings() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.openProfilesFromSettings()
            compose.onNodeWithContentDescription("Add").performClick()
            compose.onNodeWithText("Scan QR code").performClick()
            compose.waitForIdle()
            scenario.onActivity { activity ->
                val asked = shadowOf(activity).lastRequestedPermission
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            }
            compose.onNodeWithText("Open settings").performClick()
            scenario.onActivity { activity ->
                val opened = shadowOf(activity).nextStartedActivity
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)
                assertEquals("package:${activity.packageName}", opened.dataString)
            }
        }
    }
}
