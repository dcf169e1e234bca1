/*
 * Packs sixteen unrelated coroutine bodies into one suspend lambda: classId picks the body, and
 * thisRef holds the object that body works on. The object is cast to the expected type at the
 * point of use. invoke calls create to build a fresh instance with the same pair, then runs
 * invokeSuspend once with a successful Unit result. No branch suspends, so every body runs
 * straight through in that single call. The bodies sync screen state into the core, start a camera
 * graph and set up its surfaces, update camera and UI state, and read settings, version and memory
 * data, geo files, profile sizes and scripts.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.github.welbebex.android.ui

import android.os.PowerManager
import android.os.Trace
import android.util.Log

import androidx.camera.camera2.adapter.GraphStateToCameraStateAdapter
import androidx.camera.camera2.impl.DeferredUseCaseCameraRequestControl
import androidx.camera.camera2.impl.UseCaseCameraImpl
import androidx.camera.camera2.impl.`UseCaseCameraImpl$start$1$3`
import androidx.camera.camera2.impl.`UseCaseSurfaceManager$$ExternalSyntheticLambda0`
import androidx.camera.camera2.pipe.GraphState
import androidx.camera.camera2.pipe.compat.Camera2SystemState
import androidx.camera.camera2.pipe.compat.CaptureSessionState
import androidx.camera.camera2.pipe.core.WakeLock
import androidx.camera.core.impl.CameraInternal
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.SessionConfig
import androidx.compose.foundation.text.selection.PlatformSelectionBehaviorsImpl
import androidx.compose.foundation.text.selection.TextClassifierHelperMethods
import androidx.compose.material3.TooltipStateImpl
import androidx.lifecycle.`LifecycleCoroutineScopeImpl$register$1`

import com.github.kr328.clash.core.bridge.Bridge
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.data.GeoDataManager
import com.github.welbebex.android.data.GeoFile
import com.github.welbebex.android.data.GeoFileInfo
import com.github.welbebex.android.data.LogRepository
import com.github.welbebex.android.data.WelbebexApi
import com.github.welbebex.android.data.ProfileItem
import com.github.welbebex.android.data.ScriptManager
import com.github.welbebex.android.receiver.`BootReceiver$onReceive$1`
import com.github.welbebex.android.ui.screens.CoreScreenState
import com.github.welbebex.android.ui.screens.ScriptsListController

import java.io.File
import java.io.RandomAccessFile
import java.util.Collections

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.incrementAll
import kotlin.jvm.internal.Ref
import kotlin.uuid.isLogLevelEnabled

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

import okio.PriorityQueue

/**
 * Coroutine body shared by several call sites; [classId] selects which one runs.
 */
class MainActivityOnStart1(completion: Continuation<*>?, thisRef: Any?, classId: Byte) :
    SuspendLambda(2, completion as Continuation<Any?>?), Function2<CoroutineScope, Continuation<Any?>, Any?> {
    /**
     * Selects the branch in create, invokeSuspend and invoke. Values 0 to 14 each have their own
     * branch, and any other value falls into the scripts branch.
     */
    @JvmField
    val classId: Byte
    /**
     * Receiver of the selected body. A value whose type does not match what the classId branch
     * casts to throws ClassCastException at that cast, not at construction.
     */
    @JvmField
    val thisRef: Any?

    constructor(thisRef: Any?, completion: Continuation<*>?, classId: Byte) : this(completion, thisRef, classId)

    /**
     * The value argument is ignored. A new instance is returned rather than this, so each start
     * works on its own continuation. The two constructor orders differ only in parameter position,
     * and both store the same fields through init.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val thisRef = this.thisRef
        // For example, classId 3 with a UseCaseCameraImpl yields a new instance with classId 3.
        // Any id outside 0 to 14 is rebuilt as 15, which invokeSuspend handles in its else branch.
        return when (this.classId.toInt()) {
            0 -> MainActivityOnStart1(thisRef as MainActivity, completion, 0.toByte())
            1 -> MainActivityOnStart1(thisRef as SessionConfig?, completion, 1.toByte())
            2 -> MainActivityOnStart1(completion, thisRef as DeferredUseCaseCameraRequestControl, 2.toByte())
            3 -> MainActivityOnStart1(completion, thisRef as UseCaseCameraImpl, 3.toByte())
            4 -> MainActivityOnStart1(thisRef as Camera2SystemState, completion, 4.toByte())
            5 -> MainActivityOnStart1(thisRef as CaptureSessionState, completion, 5.toByte())
            6 -> MainActivityOnStart1(thisRef as WakeLock, completion, 6.toByte())
            7 -> MainActivityOnStart1(thisRef as PlatformSelectionBehaviorsImpl, completion, 7.toByte())
            8 -> MainActivityOnStart1(thisRef as TooltipStateImpl, completion, 8.toByte())
            9 -> MainActivityOnStart1(thisRef as MainScrollStates, completion, 9.toByte())
            10 -> MainActivityOnStart1(thisRef as MainAppState, completion, 10.toByte())
            11 -> MainActivityOnStart1(thisRef as UpdateDownloadUiState.ReadyToInstall, completion, 11.toByte())
            12 -> MainActivityOnStart1(thisRef as Ref.ObjectRef<*>, completion, 12.toByte())
            13 -> MainActivityOnStart1(thisRef as CoreScreenState, completion, 13.toByte())
            14 -> MainActivityOnStart1(thisRef as List<*>, completion, 14.toByte())
            else -> MainActivityOnStart1(thisRef as ScriptsListController, completion, 15.toByte())
        }
    }

    /**
     * Every branch first calls result.throwOnFailure, so a failed Result is rethrown before any
     * work is done. No branch reaches a suspension point, so the return value is always the final
     * result and never a suspend marker.
     */
    @Throws(Throwable::class)
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (this.classId.toInt()) {
            0 -> {
                result.throwOnFailure()
                // The safe cast yields null if the service lookup returns something other than a
                // PowerManager.
                val powerManager =
                    (this.thisRef as MainActivity).getSystemService("power") as? PowerManager
                // A missing PowerManager counts as interactive, because null != false is true. So
                // with no manager the screen is treated as on.
                val isInteractive = powerManager?.isInteractive != false
                val timeFormatter = LogRepository.diagnosticTimestampFormatter
                // The screen-off flag is updated whether or not the core is running.
                LogRepository.isScreenOff = !isInteractive
                // The native core is only told to resume when the screen is on and ClashCore is
                // initialized. runCatching discards any exception from the native call, so this
                // body never throws past this point.
                if (isInteractive && ClashCore.initialized) {
                    runCatching<Unit> {
                        Bridge.nativeSuspend(false)
                    }
                }
                return Unit
            }

            1 -> {
                result.throwOnFailure()
                // A null SessionConfig makes both the listener lookup and the call no-ops.
                val sessionConfig = this.thisRef as SessionConfig?
                val errorListener = sessionConfig?.mErrorListener
                errorListener?.onError(sessionConfig)
                return Unit
            }

            2 -> {
                result.throwOnFailure()
                // When impl is null, nothing is closed.
                val impl = (this.thisRef as DeferredUseCaseCameraRequestControl).impl
                impl?.close()
                return Unit
            }

            3 -> {
                result.throwOnFailure()
                val thisCamera = this.thisRef as UseCaseCameraImpl
                // If the camera was closed before this body ran, graph start and surface setup are
                // skipped and only a debug message is logged.
                if (!thisCamera.closed.value) {
                    val graph = thisCamera.useCaseCameraContext.graph
                    val useCaseCameraContext = thisCamera.useCaseCameraContext
                    // The graph is attached to the adapter before start, so the state updates sent
                    // below refer to this graph.
                    useCaseCameraContext.graphStateToCameraStateAdapter.cameraGraph = useCaseCameraContext.graph
                    val cameraStateAdapter = useCaseCameraContext.cameraStateAdapter
                    val graph2 = useCaseCameraContext.graph
                    // Resets the state adapter under its lock. A camera that is not already CLOSED
                    // is moved through CLOSING and then CLOSED, in that order, before the new
                    // graph replaces the old one. An already CLOSED camera posts nothing.
                    synchronized(cameraStateAdapter.lock) {
                        if (isLogLevelEnabled(3, "CXCP")) {
                            Log.d(
                                "CXCP",
                                "Camera graph updated from " + cameraStateAdapter.currentGraph + " to " + graph2,
                            )
                        }
                        if (cameraStateAdapter.currentCameraInternalState != CameraInternal.State.CLOSED) {
                            cameraStateAdapter.postCameraState(CameraInternal.State.CLOSING, null)
                            cameraStateAdapter.postCameraState(CameraInternal.State.CLOSED, null)
                        }
                        // After the reset, the adapter points at the new graph, has no closed
                        // graph, is in CLOSED state and holds no error.
                        cameraStateAdapter.currentGraph = graph2
                        cameraStateAdapter.closedGraph = null
                        cameraStateAdapter.currentCameraInternalState = CameraInternal.State.CLOSED
                        cameraStateAdapter.currentCameraStateError = null
                    }

                    // Start the camera graph
                    check(!graph.closed.value) { "Cannot start $graph after calling close()" }
                    // The trace section covers the state change, listener notification and
                    // controller start, and ends at the Trace.endSection call below.
                    Trace.beginSection("$graph#start")
                    Log.i("CXCP", "Starting $graph")
                    val graphListener = graph.graphListener
                    Log.d("CXCP", "$graphListener onGraphStarting")
                    // The graph state is set to Started before each external adapter is told. Each
                    // adapter receives its own cameraGraph, not necessarily this graph.
                    graphListener._graphState.value = GraphState.GraphStateStarted.`INSTANCE$1`
                    for (adapter in graphListener.externalStateGraphListeners as List<GraphStateToCameraStateAdapter>) {
                        adapter.cameraStateAdapter.onGraphStateUpdated(
                            adapter.cameraGraph,
                            GraphState.GraphStateStarted.`INSTANCE$1`,
                        )
                    }
                    val cameraController = graph.cameraController
                    // startLocked is called while holding the controller lock, as its name
                    // expects.
                    synchronized(cameraController.lock) {
                        cameraController.startLocked()
                    }
                    Trace.endSection()

                    // Captured before setup so the same map is passed into the async setup block
                    // below.
                    val surfaceToStreamMap = thisCamera.useCaseCameraContext.surfaceToStreamMap
                    val sessionConfigAdapter = thisCamera.sessionConfigAdapter
                    // The session config is only used when the validating builder reports a valid
                    // configuration; otherwise this lookup is skipped.
                    val sessionConfig = if (sessionConfigAdapter.validatingBuilder.isValid) {
                        sessionConfigAdapter.sessionConfig
                    } else {
                        null
                    }
                    if (sessionConfig != null) {
                        // Builds a read-only view of the repeating capture surfaces so each
                        // surface of the session config can be tested for membership.
                        val unmodifiableListSurfaces =
                            Collections.unmodifiableList(sessionConfig.mRepeatingCaptureConfig.mSurfaces)
                        // First surface that is not part of the repeating request
                        val imageAnalysisSurface = sessionConfig.surfaces.firstOrNull {
                            !unmodifiableListSurfaces.contains(it)
                        }
                        if (imageAnalysisSurface != null) {
                            val streamIdToUse = thisCamera.useCaseCameraContext
                                .getStreamIdsFromSurfaces(listOf(imageAnalysisSurface))
                                .firstOrNull()
                        }
                    }
                    if (isLogLevelEnabled(3, "CXCP")) {
                        Log.d("CXCP", "Setting up Surfaces with UseCaseSurfaceManager")
                    }
                    // Surface setup needs the same validity check. An invalid configuration only
                    // logs an error at level 6, and no setup job is created.
                    if (thisCamera.sessionConfigAdapter.validatingBuilder.isValid) {
                        val surfaceManager = thisCamera.useCaseSurfaceManager
                        val configAdapter = thisCamera.sessionConfigAdapter
                        // The synchronized block yields the Job for both outcomes: the async
                        // setup, or an already completed deferred holding false when the surfaces
                        // could not be incremented.
                        val setupJob: Job = synchronized(surfaceManager.lock) {
                            // These checks throw IllegalStateException if setup was already
                            // started, if surfaces were already stopped, or if a surface map
                            // already exists, which keeps setup to a single run per manager.
                            check(surfaceManager.setupDeferred == null) { "Surfaces should only be set up once!" }
                            check(surfaceManager.stopDeferred == null) { "Surfaces being setup after stopped!" }
                            check(surfaceManager.configuredSurfaceMap == null)
                            val deferrableSurfaces = configAdapter.deferrableSurfaces
                            try {
                                // When SurfaceClosedException is caught, a warning is logged and a
                                // block receiving configAdapter and the exception is launched.
                                // CompletableDeferred(false) is then returned without storing
                                // anything in setupDeferred.
                                incrementAll(deferrableSurfaces)
                            } catch (e: DeferrableSurface.SurfaceClosedException) {
                                if (isLogLevelEnabled(5, "CXCP")) {
                                    Log.w("CXCP", "Failed to increment DeferrableSurfaces: Surfaces closed")
                                }
                                surfaceManager.threads.scope.launch(
                                    block = `LifecycleCoroutineScopeImpl$register$1`(
                                        configAdapter,
                                        e,
                                        null,
                                        5.toByte(),
                                    ) as suspend CoroutineScope.() -> Unit,
                                )
                                return@synchronized CompletableDeferred(false)
                            }
                            // The setup block runs on the manager's scope with the config adapter,
                            // manager, surfaces, stream map and graph, and produces a Boolean.
                            val setupDeferred = surfaceManager.threads.scope.async(
                                block = `BootReceiver$onReceive$1`(
                                    configAdapter,
                                    surfaceManager,
                                    deferrableSurfaces,
                                    surfaceToStreamMap,
                                    graph,
                                    null,
                                    1.toByte(),
                                ) as suspend CoroutineScope.() -> Boolean,
                            )
                            // Registered on the deferred itself, so it runs on every completion of
                            // setup, including failure or cancellation, and receives the same
                            // surface list that was incremented.
                            setupDeferred.invokeOnCompletion(
                                `UseCaseSurfaceManager$$ExternalSyntheticLambda0`(deferrableSurfaces, 0.toByte())
                            )
                            // Stored while still holding the lock, so a second setup attempt fails
                            // the first check above.
                            surfaceManager.setupDeferred = setupDeferred
                            setupDeferred
                        }
                        // Attached to whichever Job the block produced, so it also runs for the
                        // immediately completed false deferred.
                        setupJob.invokeOnCompletion(`UseCaseCameraImpl$start$1$3`.INSTANCE)
                    } else if (isLogLevelEnabled(6, "CXCP")) {
                        Log.e(
                            "CXCP",
                            "Unable to create capture session due to conflicting configurations",
                        )
                    }
                } else {
                    if (isLogLevelEnabled(3, "CXCP")) {
                        Log.d(
                            "CXCP",
                            "UseCaseCamera is closed before starting the CameraGraph, skipping setup.",
                        )
                    }
                }
                return Unit
            }

            4 -> {
                result.throwOnFailure()
                val cameraSystemState = this.thisRef as Camera2SystemState
                // The STOPPED state is only set when there are no active graphs and no active
                // cameras, checked under the same lock. Otherwise the state is left unchanged.
                synchronized(cameraSystemState.lock) {
                    if (cameraSystemState.activeGraphs.isEmpty() && cameraSystemState.activeCameras
                            .isEmpty()
                    ) {
                        cameraSystemState.systemState = Camera2SystemState.State.STOPPED
                        try {
                            // Opens and immediately closes a trace section named
                            // onCameraSystemStopped. The finally block closes it even if
                            // beginSection throws.
                            Trace.beginSection("onCameraSystemStopped")
                        } finally {
                            Trace.endSection()
                        }
                    }
                }
                return Unit
            }

            // Calls finalizeOutputsIfAvailable with true on the session state, then returns Unit.
            5 -> {
                result.throwOnFailure()
                (this.thisRef as CaptureSessionState).finalizeOutputsIfAvailable(true)
                return Unit
            }

            6 -> {
                result.throwOnFailure()
                (this.thisRef as WakeLock).callback.invoke()
                return Unit
            }

            7 -> {
                result.throwOnFailure()
                val selectionBehaviors = this.thisRef as PlatformSelectionBehaviorsImpl
                // The session is created from the context and selected text type. It is stored on
                // the behaviors object before being returned, and invoke passes it through as the
                // result for classId 7.
                val createTextClassificationSession = TextClassifierHelperMethods.createTextClassificationSession(
                    selectionBehaviors.context,
                    selectionBehaviors.selectedTextType,
                )
                selectionBehaviors.textClassificationSession = createTextClassificationSession
                return createTextClassificationSession
            }

            8 -> {
                result.throwOnFailure()
                (this.thisRef as TooltipStateImpl).dismiss()
                return Unit
            }

            9 -> {
                result.throwOnFailure()
                val mainScrollStates = this.thisRef as MainScrollStates
                // Only the tag collection of the proxies scroll state is cleared; other scroll
                // state is left as is.
                mainScrollStates.proxiesScrollState.tags.clear()
                return Unit
            }

            10 -> {
                result.throwOnFailure()
                // The password from the settings read becomes the coroutine's result through
                // invoke.
                return (this.thisRef as MainAppState).settingsManager.readAllowLanPasswordResult().password
            }

            11 -> {
                result.throwOnFailure()
                // Returns true only when the download's file exists and is a regular file.
                return ((this.thisRef as UpdateDownloadUiState.ReadyToInstall).file).isFile
            }

            12 -> {
                result.throwOnFailure()
                val json = WelbebexApi.json
                // Memory usage is queried on every run, while the version is only fetched when the
                // reference holds null.
                val memoryInuse = WelbebexApi.memoryInuse()
                var installedVersionName: String? = (this.thisRef as Ref.ObjectRef<String?>).element
                // With no cached version, the "version" JSON is fetched. A null response gives a
                // null version instead of an exception. The fetched value is returned but not
                // written back to the reference.
                if (installedVersionName == null) {
                    val versionJson: JsonObject? = WelbebexApi.getJson("version")
                    installedVersionName = if (versionJson != null) WelbebexApi.str(
                        versionJson,
                        "version"
                    ) else null
                }
                return Pair(memoryInuse, installedVersionName)
            }

            13 -> {
                result.throwOnFailure()
                // The clash directory under filesDir is created if needed. The mkdirs result is
                // not checked, so a failed creation simply makes every geo file look missing.
                val clashDirectory = (this.thisRef as CoreScreenState).context.filesDir.resolve("clash")
                clashDirectory.mkdirs()
                // mapNotNull drops geo files that are not regular files. Size and modification
                // time fall back to 0 if reading them throws.
                val geoFileInfos = GeoFile.all.mapNotNull { geoFile ->
                    val file = clashDirectory.resolve(geoFile.fileName)
                    if (file.isFile) {
                        GeoFileInfo(
                            geoFile.fileName,
                            file.absolutePath,
                            runCatching { file.length() }.getOrDefault(0L),
                            runCatching { file.lastModified() }.getOrDefault(0L),
                        )
                    } else {
                        null
                    }
                }
                // The map only gets an entry for geoip.metadb, and only when a positive build time
                // could be read. Other files and failed reads leave no key.
                val buildTimes = buildMap<String, Long> {
                    for (geoFileInfo in geoFileInfos) {
                        if (geoFileInfo.fileName == "geoip.metadb") {
                            val metadbFile = File(geoFileInfo.absolutePath)
                            var buildTimeMillis: Long? = null
                            if (metadbFile.isFile) {
                                val length = metadbFile.length()
                                // Files of 14 bytes or less are skipped, so buildTimeMillis stays
                                // null.
                                if (length > 14L) {
                                    buildTimeMillis = runCatching {
                                        // Only the tail of the file is searched for the metadata marker
                                        val readSize = minOf(length, 131072L).toInt()
                                        // The buffer size is capped at 131072 bytes. For a
                                        // 200000-byte file, the read starts at offset 68928 and
                                        // takes the last 131072 bytes. A 5000-byte file is read
                                        // whole from offset 0.
                                        val buffer = ByteArray(readSize)
                                        RandomAccessFile(metadbFile, "r").use { raf ->
                                            raf.seek(length - readSize)
                                            raf.readFully(buffer)
                                        }
                                        // Takes the last match of the marker within the buffer, so
                                        // the index is relative to the buffer and not to the file.
                                        val markerIndex = GeoDataManager.lastIndexOfSubArray(
                                            buffer,
                                            GeoDataManager.MAXMIND_METADATA_MARKER,
                                        )
                                        // The value is read from 14 bytes past the marker start,
                                        // so that position must lie inside the buffer. With
                                        // readSize 131072 and a marker at 131058, 131072 >= 131072
                                        // gives null.
                                        if (markerIndex < 0 || markerIndex + 14 >= readSize) {
                                            null
                                        } else {
                                            // A nonpositive result is dropped. Seconds are turned
                                            // into milliseconds, so 1700000000 becomes
                                            // 1700000000000. Any exception in the read or parse
                                            // becomes null through getOrNull.
                                            PriorityQueue(buffer, markerIndex + 14, 8.toByte())
                                                .readBuildEpochSeconds()
                                                ?.takeIf { it > 0L }
                                                ?.let { it * 1000L }
                                        }
                                    }.getOrNull()
                                }
                            }
                            if (buildTimeMillis != null) {
                                put(geoFileInfo.fileName, buildTimeMillis)
                            }
                        }
                    }
                }
                return Pair(geoFileInfos, buildTimes)
            }

            14 -> {
                result.throwOnFailure()
                // Maps each profile id to its file length. With duplicate ids, the last profile
                // wins. A missing file gives 0 through java.io.File.length.
                return (this.thisRef as List<ProfileItem>).associateBy({ it.id }, { it.file.length() })
            }

            else -> {
                result.throwOnFailure()
                // The script list for the controller's context is the coroutine's result.
                return ScriptManager.getScripts((this.thisRef as ScriptsListController).context)
            }
        }
    }

    /**
     * Always builds a fresh instance through create and runs it immediately with a successful
     * Unit. Branches 0 to 6, 8 and 9 yield Unit, and the rest return their computed value: a
     * session, password, Boolean, pair, map or script list.
     */
    @Throws(Throwable::class)
    override operator fun invoke(`value`: CoroutineScope, continuation: Continuation<Any?>): Any? {
        val unit = Unit
        when (this.classId.toInt()) {
            0, 1, 2, 3, 4, 5, 6, 8, 9 -> {
                (create(`value`, continuation) as MainActivityOnStart1).invokeSuspend(Result.success(unit))
                return unit
            }

            else -> return (create(`value`, continuation) as MainActivityOnStart1).invokeSuspend(
                Result.success(unit)
            )
        }
    }

    /**
     * Both constructors reach this block through the primary constructor, so the fields are always
     * set before create or invokeSuspend can read them.
     */
    init {
        this.classId = classId
        this.thisRef = thisRef
    }
}
