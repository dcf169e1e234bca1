/*
 * Decodes barcodes from camera analysis frames and hands the first http or https text to a
 * callback exactly once. analyze filters each frame and calls decodeFrame. decodeFrame copies the
 * Y plane into a tightly packed luminance source through buildLuminanceSource, turns it upright
 * with rotateLuminance according to the frame's rotation, and runs the shared MultiFormatReader on
 * it. The reader and the delivered flag persist across frames. For that reason the reader is reset
 * after every attempt, and the flag is only ever set through compareAndSet.
 */
package com.github.welbebex.android.ui.screens;

import android.graphics.ImageFormat;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class QrFrameAnalyzer implements ImageAnalysis.Analyzer {
    public final MultiFormatReader reader;
    public final Map hints;
    public final Function1<String, Unit> onQrDetected;
    /**
     * Starts false and flips to true once; after that, every frame is closed without being
     * decoded.
     */
    public final AtomicBoolean delivered;

    public QrFrameAnalyzer(Map hints, Function1<String, Unit> onQrDetected) {
        // Throws NullPointerException on null hints before any field is assigned.
        hints.getClass();
        this.hints = hints;
        this.onQrDetected = onQrDetected;
        MultiFormatReader multiFormatReader = new MultiFormatReader();
        // The same hints are also passed again to every decode call.
        multiFormatReader.setHints(hints);
        this.reader = multiFormatReader;
        this.delivered = new AtomicBoolean(false);
    }

    @Override
    public final void analyze(ImageProxy image) {
        try {
            // Only Y'UV 4:2:0 frames are decoded, and only the first http(s) link is delivered
            if (!this.delivered.get() && image.getFormat() == ImageFormat.YUV_420_888) {
                String rawText = decodeFrame(image);
                if (rawText != null && (StringsKt.startsWith(rawText, "http://", false) || StringsKt.startsWith(rawText, "https://", false))) {
                    // If two frames pass the get() check at once, compareAndSet lets only one of
                    // them win, so the callback never fires twice.
                    if (this.delivered.compareAndSet(false, true)) {
                        this.onQrDetected.invoke(rawText);
                    }
                }
            }
        } finally {
            // Runs on every path, including skipped frames and a throwing callback, so every frame
            // is released.
            image.close();
        }
    }

    public final String decodeFrame(ImageProxy image) {
        try {
            PlanarYUVLuminanceSource planar = buildLuminanceSource(image);
            int rotation = image.getImageInfo().getRotationDegrees();
            // Rotation 90 applies one counterclockwise turn, 180 applies two, and 270 applies one
            // clockwise turn; 0 or any other value leaves the source as built.
            if (rotation != 90) {
                if (rotation != 180) {
                    if (rotation == 270) {
                        planar = rotateLuminance(planar, true);
                    }
                } else {
                    planar = rotateLuminance(rotateLuminance(planar, false), false);
                }
            } else {
                planar = rotateLuminance(planar, false);
            }
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(planar));
            Result rawResult = this.reader.decode(binaryBitmap, this.hints);
            return rawResult.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // Clears reader state between frames even when decode throws.
            this.reader.reset();
        }
    }

    public static PlanarYUVLuminanceSource buildLuminanceSource(ImageProxy image) {
        int width = image.getWidth();
        int height = image.getHeight();
        ImageProxy.PlaneProxy yPlane = image.getPlanes()[0];
        yPlane.getClass();
        ByteBuffer buffer = yPlane.getBuffer();
        buffer.getClass();
        int rowStride = yPlane.getRowStride();
        byte[] result = new byte[width * height];
        // Without row padding, the whole plane is read in one bulk get starting at the buffer's
        // current position.
        if (rowStride == width) {
            buffer.get(result);
        } else {
            // Copy row by row, skipping the padding at the end of each row
            int destOffset = 0;
            for (int row = 0; row < height; row++) {
                // For width 640 and rowStride 704, row 1 starts at byte 704 and its 640 bytes land
                // at result offset 640.
                int srcOffset = row * rowStride;
                ((Buffer) buffer).position(srcOffset);
                buffer.get(result, destOffset, width);
                destOffset += width;
            }
        }
        // The data width equals the crop width and the offsets are zero, so the source covers the
        // whole frame.
        return new PlanarYUVLuminanceSource(result, width, height, 0, 0, width, height, false);
    }

    /**
     * Builds a new source with width and height swapped, so columns of the input become rows of
     * the output. For a 3x2 input with rows abc/def, clockwise gives a 2x3 result with rows
     * da/eb/fc, and counterclockwise gives rows cf/be/ad.
     */
    public static PlanarYUVLuminanceSource rotateLuminance(PlanarYUVLuminanceSource source, boolean clockwise) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Indexing assumes the matrix is exactly width*height bytes, as it is for the uncropped
        // sources built in this class.
        byte[] input = source.getMatrix();
        byte[] output = new byte[width * height];
        int idx = 0;
        if (clockwise) {
            for (int c = 0; c < width; c++) {
                for (int r = height - 1; -1 < r; r--) {
                    output[idx] = input[(r * width) + c];
                    idx++;
                }
            }
        } else {
            for (int c2 = width - 1; -1 < c2; c2--) {
                for (int r2 = 0; r2 < height; r2++) {
                    output[idx] = input[(r2 * width) + c2];
                    idx++;
                }
            }
        }
        return new PlanarYUVLuminanceSource(output, height, width, 0, 0, height, width, false);
    }
}
