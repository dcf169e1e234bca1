/*
 * Shows a QR scanning screen that asks for camera permission, then runs a back-camera preview
 * alongside a frame analyzer that decodes QR codes and hands the decoded text to a callback on the
 * main thread. QrScanScreen keeps the permission state from three sources: a check at first
 * composition, the permission launcher's result, and a fresh check on every resume. It passes that
 * state with onResult to QrScanBody. QrCameraContent gets the camera provider asynchronously and
 * binds Preview and ImageAnalysis to the lifecycle owner. It shows a spinner until the first
 * surface request, then a viewfinder, or an unavailable card if there is no back camera or binding
 * throws. A shared disposed flag keeps late callbacks from touching state or callers after the
 * composable leaves.
 */
package com.github.welbebex.android.ui.screens

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.compose.CameraXViewfinder
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.style.TextAlign
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.ui.components.CupertinoGroupedSection
import com.github.welbebex.android.ui.components.CupertinoNavBar
import com.github.welbebex.android.ui.components.CupertinoActivityIndicator
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.LoonBg
import com.github.welbebex.android.ui.theme.LoonResponsiveContent
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.RoundedCornerShape
import com.github.welbebex.android.ui.theme.body
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import java.util.Collections
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Decode hints that limit the decoder to QR codes only, so it doesn't try other barcode formats on
 * each frame; the single-entry map is immutable and shared by every analyzer.
 */
private val qrDecodeHints: Map<DecodeHintType, Any> = Collections.singletonMap(
    DecodeHintType.POSSIBLE_FORMATS,
    listOf(BarcodeFormat.QR_CODE),
)

/**
 * Owns the camera session for as long as it stays composed and calls onScanned on the main thread
 * for each result the analyzer reports.
 */
@Composable
private fun QrCameraContent(
    modifier: Modifier,
    onScanned: (String) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val appLanguage = LocalAppLanguage.current
    // The analyzer is built once, so it reads onScanned through this holder; each call then
    // reaches the newest lambda a recomposition passed in.
    val currentOnScanned = rememberUpdatedState(onScanned)
    // Provider callbacks, surface requests and scan results are all posted through this
    // main-looper handler, so Compose state is only written on the main thread.
    val mainHandler = remember { Handler(Looper.getMainLooper()) }
    // A single background thread, so frames are decoded one at a time; onDispose shuts it down.
    val analyzerExecutor = remember { Executors.newSingleThreadExecutor() }
    // Set first in onDispose and checked by every posted callback; a post queued before disposal
    // still runs, and this check stops it from writing state or calling onScanned afterwards.
    val disposed = remember { AtomicBoolean(false) }
    val analyzer = remember {
        QrFrameAnalyzer(
            qrDecodeHints,
            { result ->
                mainHandler.post {
                    if (!disposed.get()) {
                        currentOnScanned.value(result)
                    }
                }
            },
        )
    }
    // Stays null until Preview asks for a surface; while it is null and nothing has failed, the
    // spinner shows.
    val surfaceRequest = remember { mutableStateOf<SurfaceRequest?>(null) }
    val openFailed = remember { mutableStateOf(false) }

    DisposableEffect(lifecycleOwner, context) {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        // Wraps the handler as an Executor, so the future listener and the surface provider both
        // run on the main thread.
        val mainExecutor = Executor { command -> mainHandler.post(command) }
        // Set only after a back camera is confirmed, so onDispose unbinds only when this effect
        // got as far as binding.
        var cameraProvider: ProcessCameraProvider? = null
        // Binds preview and analysis once the camera provider is ready.
        val listener = object : Runnable {
            override fun run() {
                try {
                    // The listener runs after the future completes, so get() returns without
                    // waiting; if the provider failed it throws, and the catch below shows the
                    // unavailable card.
                    val provider = cameraProviderFuture.get()
                    // Covers disposal that happened while the provider was still loading: bind
                    // nothing and clear the provider.
                    if (disposed.get()) {
                        provider.unbindAll()
                        return
                    }
                    val selector = CameraSelector.DEFAULT_BACK_CAMERA
                    val hasCameraAvailable = provider.hasCamera(selector)
                    // With no back camera the unavailable card shows and cameraProvider stays
                    // null.
                    if (!hasCameraAvailable) {
                        openFailed.value = true
                        return
                    }
                    cameraProvider = provider
                    val preview = Preview.Builder().build().apply {
                        setSurfaceProvider(mainExecutor) { request ->
                            if (!disposed.get()) {
                                surfaceRequest.value = request
                            }
                        }
                    }
                    val imageAnalysis = ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build()
                        .also { it.setAnalyzer(analyzerExecutor, analyzer) }
                    // ProcessCameraProvider is shared across the process, so use cases bound
                    // earlier are cleared before these two are bound.
                    provider.unbindAll()
                    // From here the camera follows lifecycleOwner, opening and closing with its
                    // lifecycle without further calls.
                    provider.bindToLifecycle(
                        lifecycleOwner,
                        selector,
                        preview,
                        imageAnalysis,
                    )
                } catch (_: Throwable) {
                    if (!disposed.get()) {
                        openFailed.value = true
                    }
                }
            }
        }
        cameraProviderFuture.addListener(listener, mainExecutor)
        // The flag is set before unbinding, so callbacks still queued on the handler see it and do
        // nothing.
        onDispose {
            disposed.set(true)
            cameraProvider?.unbindAll()
            analyzerExecutor.shutdown()
        }
    }

    // Failure takes priority over the viewfinder, and the viewfinder over the spinner.
    val currentSurfaceRequest = surfaceRequest.value
    when {
        openFailed.value -> QrCameraUnavailableCard(
            appLanguage = appLanguage,
            modifier = modifier,
        )
        currentSurfaceRequest != null -> CameraXViewfinder(
            surfaceRequest = currentSurfaceRequest,
            modifier = modifier.fillMaxWidth(),
        )
        else -> Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            CupertinoActivityIndicator(color = IosBlue)
        }
    }
}

/**
 * A static message card shown when the camera can't be opened; it has no action.
 */
@Composable
internal fun QrCameraUnavailableCard(
    appLanguage: String,
    modifier: Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CupertinoGroupedSection {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 28.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = AppStrings.get("qr_camera_unavailable", appLanguage),
                    style = body(),
                    color = LoonTextPrimary,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * Centres the permission rows in a grouped section and passes showRationale and both callbacks
 * through unchanged.
 */
@Composable
private fun QrPermissionDeniedCard(
    appLanguage: String,
    showRationale: Boolean,
    onRequest: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CupertinoGroupedSection {
            CameraPermissionRequiredRows(
                appLanguage = appLanguage,
                showRationale = showRationale,
                onRequestPermission = onRequest,
                onOpenSettings = onOpenSettings,
            )
        }
    }
}

/**
 * Entry screen: a nav bar with back, then the body inside responsive content, with permission
 * handled before scanning.
 */
@Composable
fun QrScanScreen(
    onBack: () -> Unit,
    onResult: (String) -> Unit,
) {
    val appLanguage = LocalAppLanguage.current
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Read synchronously at first composition, so the LaunchedEffect below doesn't launch a
    // request when permission is already granted.
    val hasPermission = remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED,
        )
    }
    // Only a denied launcher result sets this to true; nothing in this file resets it, even when a
    // later resume check finds permission granted.
    val permissionDenied = remember { mutableStateOf(false) }
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        hasPermission.value = granted
        if (!granted) {
            permissionDenied.value = true
        }
    }

    // Checking again on each ON_RESUME picks up permission granted or revoked in system settings
    // while the screen was in the background.
    DisposableEffect(lifecycleOwner, context) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                hasPermission.value = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.CAMERA,
                ) == PackageManager.PERMISSION_GRANTED
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Keyed on Unit, so it asks at most once per entry into composition, and only if permission is
    // missing at that moment.
    LaunchedEffect(Unit) {
        if (!hasPermission.value) {
            launcher.launch(Manifest.permission.CAMERA)
        }
    }
    // Rebuilt on each recomposition from the current values of both state holders.
    val permissionState = CameraPermissionState(
        hasPermission = hasPermission.value,
        permanentlyDenied = permissionDenied.value,
        requestPermission = { launcher.launch(Manifest.permission.CAMERA) },
        openSettings = {
            context.startActivity(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.packageName, null),
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        },
    )

    // The insets keep content clear of the status bar, the navigation bar and side display
    // cutouts, while the background still fills the whole screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LoonBg, shape = RectangleShape)
            .statusBarsPadding()
            .navigationBarsPadding()
            .windowInsetsPadding(WindowInsets.displayCutout.only(WindowInsetsSides.Horizontal)),
        horizontalAlignment = Alignment.Start,
    ) {
        CupertinoNavBar(
            title = AppStrings.get("qr_scan_title", appLanguage),
            showBack = true,
            onBack = onBack,
        )
        LoonResponsiveContent {
            QrScanBody(
                permissionState = permissionState,
                appLanguage = appLanguage,
                onResult = onResult,
            )
        }
    }
}

/**
 * The screen's body: the camera preview with a hint once the permission is granted, else the
 * permission card. A permanent denial turns the card's action into "open settings".
 */
@Composable
private fun QrScanBody(
    permissionState: CameraPermissionState,
    appLanguage: String,
    onResult: (String) -> Unit,
) {
    if (!permissionState.hasPermission) {
        QrPermissionDeniedCard(
            appLanguage = appLanguage,
            showRationale = permissionState.permanentlyDenied,
            onRequest = permissionState.requestPermission,
            onOpenSettings = permissionState.openSettings,
        )
        return
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        QrCameraContent(
            modifier = Modifier.aspectRatio(1f).clip(RoundedCornerShape(14.dp)),
            onScanned = onResult,
        )
        Text(
            text = AppStrings.get("qr_scan_hint", appLanguage),
            style = body(),
            color = LoonTextSecondary,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 16.dp),
        )
    }
}
