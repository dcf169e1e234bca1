/*
 * Holds static helpers that adapt newer framework objects. Most helpers forward to one framework
 * getter or builder, converting Compose rects, camera characteristics and encoder profiles into
 * the types their callers use. The VPN start helpers that stood here live in the service package
 * (VpnStartPreparation).
 */
package androidx.core.os

import android.content.pm.ApplicationInfo
import android.hardware.camera2.CameraCharacteristics
import android.media.EncoderProfiles
import android.net.IpPrefix
import android.net.Network
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.CursorAnchorInfo
import android.view.inputmethod.EditorBoundsInfo
import androidx.activity.result.ActivityResult
import androidx.camera.camera2.internal.DynamicRangeConversions
import androidx.camera.camera2.pipe.CameraMetadata
import androidx.camera.camera2.pipe.compat.Camera2CameraMetadata
import androidx.camera.core.DynamicRange
import androidx.camera.core.impl.AutoValue_EncoderProfilesProxy_AudioProfileProxy
import androidx.camera.core.impl.AutoValue_EncoderProfilesProxy_ImmutableEncoderProfilesProxy
import androidx.camera.core.impl.AutoValue_EncoderProfilesProxy_VideoProfileProxy
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.toAndroidRectF
import com.github.welbebex.android.WelbebexApplication
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.LogRepository
import com.github.welbebex.android.data.PerAppProxyMode
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.service.WelbebexVpnService
import java.net.InetAddress
import kotlin.jvm.isEmulator
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

object BundleCompat {
    object Api33Impl {
        /**
         * Shared log tag for every Log.w call in this object, including the VPN helpers.
         */
        private const val TAG = "WelbebexVpnService"

        /**
         * Uses the class-typed Bundle overload, so the result is a nullable ActivityResult rather
         * than an untyped Parcelable.
         */
        @JvmStatic
        fun getParcelable(key: String, bundle: Bundle) =
            bundle.getParcelable(key, ActivityResult::class.java)

        @JvmStatic
        fun setEditorBoundsInfo(builder: CursorAnchorInfo.Builder, bounds: Rect) {
            // The same Compose rect is converted twice and used as both the editor bounds and the
            // handwriting bounds.
            builder.setEditorBoundsInfo(
                EditorBoundsInfo.Builder().setEditorBounds(bounds.toAndroidRectF())
                    .setHandwritingBounds(bounds.toAndroidRectF()).build()
            )
        }

        @JvmStatic
        fun getRecommended10BitDynamicRange(cameraMetadata: CameraMetadata): DynamicRange? {
            // This is an unchecked cast: any CameraMetadata that is not a Camera2CameraMetadata
            // throws ClassCastException here.
            val characteristics = cameraMetadata as Camera2CameraMetadata
            // The result is null when the characteristic is absent, or when the reported profile
            // has no entry in PROFILE_TO_DR_MAP.
            return characteristics.get(CameraCharacteristics.REQUEST_RECOMMENDED_TEN_BIT_DYNAMIC_RANGE_PROFILE)
                ?.let { DynamicRangeConversions.PROFILE_TO_DR_MAP[it] }
        }

        /**
         * Copies every field into the immutable proxy and keeps the order of the audio and video
         * profile lists. An empty profile list becomes an empty proxy list.
         */
        @JvmStatic
        fun from(
            encoderProfiles: EncoderProfiles
        ): AutoValue_EncoderProfilesProxy_ImmutableEncoderProfilesProxy =
            AutoValue_EncoderProfilesProxy_ImmutableEncoderProfilesProxy.create(
                encoderProfiles.defaultDurationSeconds,
                encoderProfiles.recommendedFileFormat,
                encoderProfiles.audioProfiles.map { p ->
                    AutoValue_EncoderProfilesProxy_AudioProfileProxy(
                        p.codec,
                        p.mediaType,
                        p.bitrate,
                        p.sampleRate,
                        p.channels,
                        p.profile
                    )
                },
                encoderProfiles.videoProfiles.map { p ->
                    AutoValue_EncoderProfilesProxy_VideoProfileProxy(
                        p.codec,
                        p.mediaType,
                        p.bitrate,
                        p.frameRate,
                        p.width,
                        p.height,
                        p.profile,
                        p.bitDepth,
                        p.chromaSubsampling,
                        p.hdrFormat
                    )
                }
            )

        @JvmStatic
        fun isTextSelectable(info: AccessibilityNodeInfo): Boolean {
            return info.isTextSelectable
        }

        /**
         * Returns null when the node has no unique id set.
         */
        @JvmStatic
        fun getUniqueId(info: AccessibilityNodeInfo): String? {
            return info.uniqueId
        }
    }
}
