package com.github.welbebex.android.ui.screens

import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}
