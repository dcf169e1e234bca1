/*
 * Runs one of 27 coroutine bodies, chosen by classId. They cover lifecycle observer registration,
 * camera presence, 3A and audio updates, text-field animation jobs, Room connection access, and
 * profile, settings and UI tasks. A body starts through invoke, which calls create to build a
 * fresh instance with the same classId and then runs invokeSuspend on that copy, never on the
 * original. Bodies 19 and 21 load, edit and persist the profile store under
 * ProfileStore.storeLock. They invalidate the profiles cache only after releasing it.
 */
package androidx.lifecycle;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.util.Log;

import androidx.activity.compose.BackHandlerKt$$ExternalSyntheticLambda2;
import androidx.activity.compose.ManagedActivityResultLauncher;
import androidx.camera.camera2.adapter.PipeCameraPresenceSource;
import androidx.camera.camera2.adapter.SessionConfigAdapter;
import androidx.camera.camera2.impl.LowLightBoostControl;
import androidx.camera.camera2.impl.State3AControl;
import androidx.camera.camera2.impl.UseCaseCameraKt;
import androidx.camera.camera2.impl.UseCaseCameraRequestControl;
import androidx.camera.camera2.pipe.AudioRestrictionMode;
import androidx.camera.camera2.pipe.CameraMetadata;
import androidx.camera.camera2.pipe.compat.AndroidCameraDevice;
import androidx.camera.camera2.pipe.compat.AudioRestrictionControllerImpl;
import androidx.camera.camera2.pipe.compat.Camera2MetadataCache;
import androidx.camera.camera2.pipe.compat.CameraDeviceWrapper;
import androidx.camera.camera2.pipe.compat.CaptureSessionState;
import androidx.camera.camera2.pipe.compat.VirtualCameraState;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraIdentifier;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.core.impl.SessionConfig;
import androidx.compose.foundation.text.input.internal.CursorAnimationState;
import androidx.compose.foundation.text.input.internal.TextFieldDecoratorModifierNode$updateNode$1;
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState;
import androidx.compose.runtime.MutableState;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.room.coroutines.RawConnectionAccessor;
import androidx.room.driver.SupportSQLiteConnection;
import androidx.room.driver.SupportSQLitePooledConnection;
import androidx.work.Data$$ExternalSyntheticLambda0;
import androidx.work.ListenableFutureKt$launchFuture$1$2;

import com.github.welbebex.android.WelbebexApplication;
import com.github.welbebex.android.core.ClashCore$load$2$1;
import com.github.welbebex.android.data.ConfigManager;
import com.github.welbebex.android.data.ProfileItem;
import com.github.welbebex.android.data.ProfileStore;
import com.github.welbebex.android.data.ProfileStore$$ExternalSyntheticLambda4;
import com.github.welbebex.android.data.SafeFileName;
import com.github.welbebex.android.data.ScriptItem;
import com.github.welbebex.android.data.SettingsManager;
import com.github.welbebex.android.data.SubscriptionUpdateWorker;
import com.github.welbebex.android.i18n.AppStrings;
import com.github.welbebex.android.service.WelbebexTileService;
import com.github.welbebex.android.service.WelbebexVpnService$awaitTeardown$2;
import com.github.welbebex.android.ui.BackupImportRequest;
import com.github.welbebex.android.ui.ProxiesViewModel;
import com.github.welbebex.android.ui.components.CupertinoToast;
import com.github.welbebex.android.ui.screens.ProfilesModalState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyMap;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import kotlinx.atomicfu.AtomicFU;
import kotlinx.coroutines.AwaitKt;
import kotlinx.coroutines.CompletableDeferredImpl;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.StandaloneCoroutine;

/**
 * Several suspend lambdas sharing one class; {@link #classId} selects which body runs.
 */
public final class LifecycleCoroutineScopeImpl$register$1 extends SuspendLambda implements Function2 {
    /**
     * Selects the body in create, invoke and invokeSuspend, and create copies it unchanged. Any
     * value not matched by an explicit case runs as 26.
     */
    public final byte classId;
    /**
     * Input fixed at construction, such as a ProfileItem, a State3AControl or a function. Its type
     * depends on classId and is cast inside each case.
     */
    public final Object captured;
    /**
     * Not final. For classIds 0 and 10 to 16, create sets it to the value passed to invoke, for
     * example the CoroutineScope used by cases 0, 10 and 11. For all other classIds it is copied
     * from the creating instance.
     */
    public Object receiver;

    /**
     * Arity 2 matches calls through Function2 with a value and a continuation. create uses this
     * form for classIds 1, 2, 5 to 9 and 17 to 26.
     */
    public LifecycleCoroutineScopeImpl$register$1(Object receiver, Object captured, Continuation continuation, byte classId) {
        super(2, continuation);
        this.classId = classId;
        this.receiver = receiver;
        this.captured = captured;
    }

    /**
     * Leaves receiver null until create fills it with the invoke argument. Used for classIds 13
     * and 14, whose captured value is the function applied to the raw connection.
     */
    public LifecycleCoroutineScopeImpl$register$1(byte classId, Continuation continuation, Function1 function) {
        super(2, continuation);
        this.classId = classId;
        this.captured = function;
    }

    /**
     * Also leaves receiver unset. create uses it for classIds 0, 10, 11, 12, 15 and 16 and assigns
     * receiver right after construction.
     */
    public LifecycleCoroutineScopeImpl$register$1(Object captured, Continuation continuation, byte classId) {
        super(2, continuation);
        this.classId = classId;
        this.captured = captured;
    }

    /**
     * Same fields as the first form with the continuation first. create uses it for classIds 3 and
     * 4.
     */
    public LifecycleCoroutineScopeImpl$register$1(Continuation continuation, Object receiver, Object captured, byte classId) {
        super(2, continuation);
        this.classId = classId;
        this.receiver = receiver;
        this.captured = captured;
    }

    /**
     * Body of classId 19. It deletes every file of the captured profile and drops the profile from
     * the stored map and order, then returns the list from ConfigManager.getProfiles$default. All
     * file and store edits run while holding ProfileStore.storeLock, the same lock reorderProfiles
     * takes. Settings, cache and lock cleanup run only after the lock is released.
     */
    private Object deleteProfile(Object result) {
        ResultKt.throwOnFailure(result);
        ProxiesViewModel viewModel = (ProxiesViewModel) receiver;
        Application application = viewModel.application;
        String id = ((ProfileItem) captured).id;
        synchronized (ProfileStore.storeLock) {
            File profileFile = ProfileStore.profileFile(application, id);
            // Each path helper may return null, so every delete is guarded. The boolean from
            // File.delete is ignored, so a file that is already gone is not an error.
            if (profileFile != null) {
                profileFile.delete();
            }
            File backupFile = ProfileStore.profileBackupFile(application, id);
            if (backupFile != null) {
                backupFile.delete();
            }
            // The staged copy is the child named id plus ".yaml.staged" under the profiles
            // directory. For example, id "abc" targets "abc.yaml.staged".
            File stagedFile = SafeFileName.resolveChild(ProfileStore.getProfilesDir(application), id.concat(".yaml.staged"));
            if (stagedFile != null) {
                stagedFile.delete();
            }
            ArrayList historyFiles = ProfileStore.profileHistoryFiles(application, id);
            int count = historyFiles.size();
            // A history file that cannot be deleted is skipped without notice.
            for (int index = 0; index < count; index++) {
                ((File) historyFiles.get(index)).delete();
            }
            // Any other "<id>.yaml.*" files left in the profiles directory
            File[] leftovers = ProfileStore.getProfilesDir(application)
                    .listFiles(new ProfileStore$$ExternalSyntheticLambda4(id + ".yaml."));
            // listFiles returns null when the directory cannot be listed, and then the sweep is
            // skipped.
            if (leftovers != null) {
                for (File leftover : leftovers) {
                    leftover.delete();
                }
            }
            ProfileStore.ProfilesStoreData data = ProfileStore.loadStoreLocked$app(application);
            // Copies the loaded map so that removing the entry does not touch data.profiles. An id
            // that is not stored makes remove a no-op, and the same content is written back.
            LinkedHashMap remaining = new LinkedHashMap(data.profiles);
            remaining.remove(id);
            Map profiles;
            int size = remaining.size();
            // Shrinks the map by size: 0 entries become EmptyMap.INSTANCE and 1 entry becomes a
            // singletonMap. For example, {a, b} minus b leaves a singleton {a}. Larger maps keep
            // the LinkedHashMap and its insertion order.
            if (size == 0) {
                profiles = EmptyMap.INSTANCE;
            } else if (size == 1) {
                Map.Entry entry = (Map.Entry) remaining.entrySet().iterator().next();
                profiles = Collections.singletonMap(entry.getKey(), entry.getValue());
            } else {
                profiles = remaining;
            }
            // Keeps the order of the other ids and drops every occurrence of the deleted id.
            // Objects.equals also handles null entries.
            ArrayList order = new ArrayList();
            for (Object profileId : (Iterable) data.order) {
                if (!Objects.equals(profileId, id)) {
                    order.add(profileId);
                }
            }
            // Persisting before the lock is released makes load, edit and write one step with
            // respect to this lock.
            ProfileStore.persistStoreLocked$app(application, new ProfileStore.ProfilesStoreData(profiles, order));
        }
        try {
            // Runs outside the store lock. Any Throwable, errors included, is swallowed here.
            new SettingsManager(application).clearSelectedNodesForProfile(id);
        } catch (Throwable e) {
            // Clearing the stored node selection is best effort.
        }
        // The cache invalidation and the removal from ConfigManager.profileLocks both happen after
        // the persist, and the returned list is read last.
        ProfileStore.invalidateProfilesCache();
        ConfigManager.profileLocks.remove(id);
        try {
            viewModel.settings.clearSelectedNodesForProfile(((ProfileItem) captured).id);
        } catch (Throwable e) {
            // Clearing the stored node selection is best effort.
        }
        return ConfigManager.getProfiles$default(viewModel.application);
    }

    /**
     * Body of classId 21. It writes the ids of the captured profiles, in list order, as the
     * store's new order and keeps the stored profile map as it is. Ids are not checked, so
     * duplicates or unknown ids are written unchanged.
     */
    private Object reorderProfiles(Object result) {
        ResultKt.throwOnFailure(result);
        Application application = ((ProxiesViewModel) receiver).application;
        List<ProfileItem> ordered = (List<ProfileItem>) captured;
        // The input is a List, so its size presizes the id list; 10 applies only to non-collection
        // iterables.
        ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(ordered, 10));
        for (ProfileItem item : ordered) {
            ids.add(item.id);
        }
        // Load and persist share one hold of storeLock, so the map written back is the one just
        // loaded. For example, a store with order [a, b] and input [b, a] ends with order [b, a]
        // and the same map.
        synchronized (ProfileStore.storeLock) {
            ProfileStore.ProfilesStoreData current = ProfileStore.loadStoreLocked$app(application);
            ProfileStore.persistStoreLocked$app(application, current.copy(current.profiles, ids));
        }
        ProfileStore.invalidateProfilesCache();
        return Unit.INSTANCE;
    }

    /**
     * Builds a fresh instance with the same classId for each start, where value is the first
     * argument given to invoke. Each case casts the fields to the types its body expects, so a
     * field of the wrong type fails here with ClassCastException before any body runs.
     */
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (classId) {
            case 0: {
                LifecycleCoroutineScopeImpl$register$1 lambda = new LifecycleCoroutineScopeImpl$register$1(
                        (LifecycleCoroutineScopeImpl) captured, continuation, (byte) 0);
                lambda.receiver = value;
                return lambda;
            }
            // ClassIds 1 to 9 and 17 to 25 ignore value and copy both fields, so every start
            // reuses the same inputs.
            case 1:
                return new LifecycleCoroutineScopeImpl$register$1((PipeCameraPresenceSource) receiver,
                        (CallbackToFutureAdapter.Completer) captured, continuation, (byte) 1);
            case 2:
                return new LifecycleCoroutineScopeImpl$register$1((LowLightBoostControl) receiver, (List) captured,
                        continuation, (byte) 2);
            case 3:
                return new LifecycleCoroutineScopeImpl$register$1(continuation, (Set) receiver,
                        (State3AControl) captured, (byte) 3);
            case 4:
                return new LifecycleCoroutineScopeImpl$register$1(continuation, (State3AControl) receiver,
                        (Ref.LongRef) captured, (byte) 4);
            case 5:
                return new LifecycleCoroutineScopeImpl$register$1((SessionConfigAdapter) receiver,
                        (DeferrableSurface.SurfaceClosedException) captured, continuation, (byte) 5);
            case 6:
                return new LifecycleCoroutineScopeImpl$register$1((AndroidCameraDevice) receiver,
                        (AudioRestrictionMode) captured, continuation, (byte) 6);
            case 7:
                return new LifecycleCoroutineScopeImpl$register$1((AudioRestrictionControllerImpl) receiver,
                        (AudioRestrictionMode) captured, continuation, (byte) 7);
            case 8:
                return new LifecycleCoroutineScopeImpl$register$1((CaptureSessionState) receiver,
                        (VirtualCameraState) captured, continuation, (byte) 8);
            case 9:
                return new LifecycleCoroutineScopeImpl$register$1((Camera2MetadataCache) receiver, (String) captured,
                        continuation, (byte) 9);
            case 10: {
                LifecycleCoroutineScopeImpl$register$1 lambda = new LifecycleCoroutineScopeImpl$register$1(
                        (CursorAnimationState) captured, continuation, (byte) 10);
                lambda.receiver = value;
                return lambda;
            }
            case 11: {
                LifecycleCoroutineScopeImpl$register$1 lambda = new LifecycleCoroutineScopeImpl$register$1(
                        (TextFieldSelectionState) captured, continuation, (byte) 11);
                lambda.receiver = value;
                return lambda;
            }
            case 12: {
                LifecycleCoroutineScopeImpl$register$1 lambda = new LifecycleCoroutineScopeImpl$register$1(
                        (Function2) captured, continuation, (byte) 12);
                lambda.receiver = value;
                return lambda;
            }
            case 13: {
                LifecycleCoroutineScopeImpl$register$1 lambda = new LifecycleCoroutineScopeImpl$register$1((byte) 13,
                        continuation, (Function1) captured);
                lambda.receiver = value;
                return lambda;
            }
            case 14: {
                LifecycleCoroutineScopeImpl$register$1 lambda = new LifecycleCoroutineScopeImpl$register$1((byte) 14,
                        continuation, (Data$$ExternalSyntheticLambda0) captured);
                lambda.receiver = value;
                return lambda;
            }
            case 15: {
                LifecycleCoroutineScopeImpl$register$1 lambda = new LifecycleCoroutineScopeImpl$register$1(
                        (WelbebexApplication) captured, continuation, (byte) 15);
                lambda.receiver = value;
                return lambda;
            }
            case 16: {
                LifecycleCoroutineScopeImpl$register$1 lambda = new LifecycleCoroutineScopeImpl$register$1(
                        (WelbebexTileService) captured, continuation, (byte) 16);
                lambda.receiver = value;
                return lambda;
            }
            case 17:
                return new LifecycleCoroutineScopeImpl$register$1((String) receiver, (Exception) captured,
                        continuation, (byte) 17);
            case 18:
                return new LifecycleCoroutineScopeImpl$register$1((BackupImportRequest) receiver,
                        (Exception) captured, continuation, (byte) 18);
            case 19:
                return new LifecycleCoroutineScopeImpl$register$1((ProxiesViewModel) receiver,
                        (ProfileItem) captured, continuation, (byte) 19);
            case 20:
                return new LifecycleCoroutineScopeImpl$register$1((ProxiesViewModel) receiver,
                        (Ref.ObjectRef) captured, continuation, (byte) 20);
            case 21:
                return new LifecycleCoroutineScopeImpl$register$1((ProxiesViewModel) receiver, (List) captured,
                        continuation, (byte) 21);
            case 22:
                return new LifecycleCoroutineScopeImpl$register$1((Context) receiver, (ProfileItem) captured,
                        continuation, (byte) 22);
            case 23:
                return new LifecycleCoroutineScopeImpl$register$1((String) receiver, (ProfilesModalState) captured,
                        continuation, (byte) 23);
            case 24:
                return new LifecycleCoroutineScopeImpl$register$1((Context) receiver, (Uri) captured, continuation,
                        (byte) 24);
            case 25:
                return new LifecycleCoroutineScopeImpl$register$1((ManagedActivityResultLauncher) receiver,
                        (MutableState) captured, continuation, (byte) 25);
            // Any classId not matched above is rebuilt as 26.
            default:
                return new LifecycleCoroutineScopeImpl$register$1((MutableState) receiver, (ScriptItem) captured,
                        continuation, (byte) 26);
        }
    }

    /**
     * Runs the body at once on a new instance, with Unit as the resume value. For the listed
     * classIds, whatever invokeSuspend returns goes back to the caller, for example the Boolean of
     * classId 2, the language String of 16 or the Result of 24. All others drop that value and
     * return Unit.
     */
    @Override
    public final Object invoke(Object value, Object continuation) {
        Unit unit = Unit.INSTANCE;
        LifecycleCoroutineScopeImpl$register$1 lambda =
                (LifecycleCoroutineScopeImpl$register$1) create(value, (Continuation) continuation);
        switch (classId) {
            case 2:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 19:
            case 24:
                return lambda.invokeSuspend(unit);
            default:
                lambda.invokeSuspend(unit);
                return unit;
        }
    }

    /**
     * Dispatches on classId. Each body calls ResultKt.throwOnFailure first, so resuming with a
     * failure rethrows it before the body reads any state.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        switch (classId) {
            case 0: {
                ResultKt.throwOnFailure(result);
                CoroutineScope scope = (CoroutineScope) receiver;
                LifecycleCoroutineScopeImpl impl = (LifecycleCoroutineScopeImpl) captured;
                LifecycleRegistry lifecycle = impl.lifecycle;
                // Since DESTROYED is the only state below INITIALIZED, a live lifecycle registers
                // impl as an observer, and impl cancels itself on DESTROYED. A destroyed lifecycle
                // instead cancels the context of the scope running this body.
                if (lifecycle.getCurrentState().compareTo(Lifecycle.State.INITIALIZED) >= 0) {
                    lifecycle.addObserver(impl);
                } else {
                    AwaitKt.cancel(scope.getCoroutineContext(), null);
                }
                return Unit.INSTANCE;
            }
            // Converts each camera id with CloseableKt.create$default, and an id that throws
            // IllegalArgumentException is logged and skipped. The resulting list can therefore be
            // shorter than the id array. The same list, or the same failure, goes to
            // source.updateState and to the completer, so the future matches the state the source
            // records.
            case 1: {
                CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) captured;
                PipeCameraPresenceSource source = (PipeCameraPresenceSource) receiver;
                ResultKt.throwOnFailure(result);
                try {
                    String[] cameraIdList = source.cameraManager.getCameraIdList();
                    ArrayList identifiers = new ArrayList();
                    for (String cameraId : cameraIdList) {
                        CameraIdentifier identifier;
                        try {
                            identifier = CloseableKt.create$default(cameraId);
                        } catch (IllegalArgumentException e) {
                            Log.w("PipePresenceSrc", "Could not create CameraIdentifier for system ID: " + cameraId, e);
                            identifier = null;
                        }
                        if (identifier != null) {
                            identifiers.add(identifier);
                        }
                    }
                    Log.d("PipePresenceSrc", "[FetchData] Refreshed camera list from hardware: " + identifiers);
                    source.updateState(identifiers, null);
                    completer.set(identifiers);
                } catch (Exception e) {
                    Log.e("PipePresenceSrc", "[FetchData] Failed to refresh camera list from hardware.", e);
                    source.updateState(null, e);
                    completer.setException(e);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                ResultKt.throwOnFailure(result);
                // Merges the attached session configs of all captured use cases and returns
                // whether the repeating request's expected frame-rate upper bound exceeds 30. An
                // upper bound of 60 gives true, and 30 gives false.
                SessionConfig.ValidatingBuilder builder = new SessionConfig.ValidatingBuilder();
                for (UseCase useCase : (List<UseCase>) captured) {
                    builder.add(useCase.mAttachedSessionConfig);
                }
                return ((Number) builder.build().mRepeatingCaptureConfig.getExpectedFrameRateRange().getUpper())
                        .intValue() > 30;
            }
            case 3: {
                ResultKt.throwOnFailure(result);
                Set useCases = (Set) receiver;
                // An empty set leaves the template untouched.
                if (!useCases.isEmpty()) {
                    // Only a valid combined config supplies a template. An invalid config, or a
                    // template of -1, keeps TEMPLATE_PREVIEW, while a valid config with
                    // TEMPLATE_RECORD switches to it.
                    SessionConfigAdapter adapter = new SessionConfigAdapter((Collection) useCases, true);
                    SessionConfig sessionConfig;
                    if (((SessionConfig.ValidatingBuilder) adapter.validatingBuilder$delegate.getValue()).isValid()) {
                        sessionConfig = adapter.getSessionConfig();
                    } else {
                        sessionConfig = null;
                    }
                    int template = CameraDevice.TEMPLATE_PREVIEW;
                    if (sessionConfig != null) {
                        int templateType = sessionConfig.mRepeatingCaptureConfig.mTemplateType;
                        // -1 means no template was set
                        if (templateType != -1) {
                            template = templateType;
                        }
                    }
                    State3AControl control = (State3AControl) captured;
                    boolean changed = false;
                    // The compare and set happen under control.lock, but update runs after the
                    // lock is released and only on a change. Repeating the same template therefore
                    // triggers no update.
                    synchronized (control.lock) {
                        if (control._template != template) {
                            control._template = template;
                            changed = true;
                        }
                    }
                    if (changed) {
                        control.update();
                    }
                }
                return Unit.INSTANCE;
            }
            case 4: {
                ResultKt.throwOnFailure(result);
                // Without a request control, every pending signal fails as cancelled. Otherwise
                // the settings are built and submitted only if the captured revision still equals
                // control.currentRevision, and an outdated revision returns without submitting
                // anything.
                State3AControl control = (State3AControl) receiver;
                long revision = ((Ref.LongRef) captured).element;
                UseCaseCameraRequestControl requestControl = control._requestControl;
                if (requestControl == null) {
                    control.failAllPendingSignals(new CameraControl.OperationCanceledException("Camera is not active."));
                } else {
                    boolean isCurrent;
                    synchronized (control.lock) {
                        isCurrent = revision == control.currentRevision;
                    }
                    if (isCurrent) {
                        int flashMode;
                        int template;
                        boolean tryExternalFlashAeMode;
                        Integer preferredAeMode;
                        Integer preferredFocusMode;
                        // All inputs are read in one hold of the lock, so they come from the same
                        // state. A set torch AE mode takes precedence over the low-light-boost
                        // one.
                        synchronized (control.lock) {
                            flashMode = control._flashMode;
                            template = control._template;
                            tryExternalFlashAeMode = control._tryExternalFlashAeMode;
                            Integer torchAeMode = control._preferredTorchAeMode;
                            preferredAeMode = torchAeMode != null ? torchAeMode : control._preferredLowLightBoostAeMode;
                            preferredFocusMode = control._preferredFocusMode;
                        }
                        int aeMode = control.getFinalPreferredAeMode$camera_camera2(flashMode, tryExternalFlashAeMode,
                                preferredAeMode);
                        int afMode;
                        // An explicit focus mode wins. Otherwise TEMPLATE_RECORD picks
                        // continuous-video AF, and every other template picks continuous-picture.
                        if (preferredFocusMode != null) {
                            afMode = preferredFocusMode;
                        } else {
                            afMode = template == CameraDevice.TEMPLATE_RECORD
                                    ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO
                                    : CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
                        }
                        Pair aePair = new Pair(CaptureRequest.CONTROL_AE_MODE,
                                AtomicFU.getSupportedAeMode(control.cameraProperties.metadata, aeMode));
                        CameraMetadata metadata = control.cameraProperties.metadata;
                        // Fall back to continuous-picture, then auto, then off
                        int supportedAfMode;
                        // For example, a camera that lists only AUTO and OFF turns a requested
                        // continuous-video mode into AUTO.
                        if (AtomicFU.getAvailableAfModes(metadata).contains(afMode)) {
                            supportedAfMode = afMode;
                        } else if (AtomicFU.getAvailableAfModes(metadata)
                                .contains(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                            supportedAfMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
                        } else {
                            supportedAfMode = AtomicFU.getAvailableAfModes(metadata)
                                    .contains(CaptureRequest.CONTROL_AF_MODE_AUTO)
                                    ? CaptureRequest.CONTROL_AF_MODE_AUTO
                                    : CaptureRequest.CONTROL_AF_MODE_OFF;
                        }
                        Pair afPair = new Pair(CaptureRequest.CONTROL_AF_MODE, supportedAfMode);
                        CameraMetadata awbMetadata = control.cameraProperties.metadata;
                        // AWB is AUTO when the camera lists it, otherwise OFF.
                        int awbMode = AtomicFU.getAvailableAwbModes(awbMetadata)
                                .contains(CaptureRequest.CONTROL_AWB_MODE_AUTO)
                                ? CaptureRequest.CONTROL_AWB_MODE_AUTO
                                : CaptureRequest.CONTROL_AWB_MODE_OFF;
                        Pair awbPair = new Pair(CaptureRequest.CONTROL_AWB_MODE, awbMode);
                        Map parameters = MapsKt.mapOf(aePair, afPair, awbPair);
                        try {
                            // After submission, the pending signals are copied under the lock and
                            // given with control to a completion handler on the returned job. If
                            // submitParameters throws, every pending signal fails with that
                            // exception.
                            Job job = requestControl.submitParameters(parameters, UseCaseCameraKt.defaultOptionPriority);
                            List pendingSignals;
                            synchronized (control.lock) {
                                pendingSignals = CollectionsKt.toList(control.pendingSignals);
                            }
                            job.invokeOnCompletion(new BackHandlerKt$$ExternalSyntheticLambda2(pendingSignals, control,
                                    (byte) 5));
                        } catch (Exception e) {
                            control.failAllPendingSignals(e);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 5: {
                ResultKt.throwOnFailure(result);
                // Passes the surface carried by the closed-surface exception to the adapter as
                // invalid.
                SessionConfigAdapter adapter = (SessionConfigAdapter) receiver;
                DeferrableSurface surface = ((DeferrableSurface.SurfaceClosedException) captured).mDeferrableSurface;
                adapter.reportSurfaceInvalid(surface);
                return Unit.INSTANCE;
            }
            case 6:
                // Forwards the mode's value to this single device.
                ResultKt.throwOnFailure(result);
                ((AndroidCameraDevice) receiver)
                        .onCameraAudioRestrictionUpdated_LwUUkyU(((AudioRestrictionMode) captured).value);
                return Unit.INSTANCE;
            case 7: {
                // Sends the same mode value to every listener in activeListeners.
                ResultKt.throwOnFailure(result);
                Iterator listeners = ((AudioRestrictionControllerImpl) receiver).activeListeners.iterator();
                while (listeners.hasNext()) {
                    ((CameraDeviceWrapper) listeners.next())
                            .onCameraAudioRestrictionUpdated_LwUUkyU(((AudioRestrictionMode) captured).value);
                }
                return Unit.INSTANCE;
            }
            case 8: {
                ResultKt.throwOnFailure(result);
                // Either part may be null. Each part that is present is handled, the session first
                // and then the camera.
                CaptureSessionState sessionState = (CaptureSessionState) receiver;
                if (sessionState != null) {
                    sessionState.shutdown();
                }
                VirtualCameraState cameraState = (VirtualCameraState) captured;
                if (cameraState != null) {
                    cameraState.disconnect_TPqeGZw(null);
                }
                return Unit.INSTANCE;
            }
            case 9:
                // Returns the cache's result for the captured camera id, and invoke passes it
                // through unchanged.
                ResultKt.throwOnFailure(result);
                return ((Camera2MetadataCache) receiver).awaitCameraMetadata_EfqyGwQ((String) captured);
            case 10: {
                ResultKt.throwOnFailure(result);
                // Takes the previous animation job out of state.animationJob in one atomic step
                // and passes it to a newly launched coroutine. The loop returns true once the
                // store from null succeeds and false when the slot already holds a job. It retries
                // only while the slot still reads null.
                CoroutineScope scope = (CoroutineScope) receiver;
                CursorAnimationState state = (CursorAnimationState) captured;
                AtomicReference animationJob = state.animationJob;
                Job previousJob = (Job) animationJob.getAndSet(null);
                StandaloneCoroutine coroutine = AwaitKt.launch$default(scope, null, null,
                        new ClashCore$load$2$1(previousJob, state, null, (byte) 5), 3);
                // Publish the new job unless another one was stored first
                while (true) {
                    if (animationJob.compareAndSet(null, coroutine)) {
                        return true;
                    }
                    if (animationJob.get() != null) {
                        return false;
                    }
                }
            }
            case 11: {
                ResultKt.throwOnFailure(result);
                // Launches two coroutines on the receiving scope for the same selection state,
                // each built with a different selector byte. Only the second Job is returned.
                CoroutineScope scope = (CoroutineScope) receiver;
                TextFieldSelectionState state = (TextFieldSelectionState) captured;
                AwaitKt.launch$default(scope, null, null,
                        new TextFieldDecoratorModifierNode$updateNode$1(state, null, (byte) 1), 3);
                return AwaitKt.launch$default(scope, null, null,
                        new TextFieldDecoratorModifierNode$updateNode$1(state, null, (byte) 2), 3);
            }
            case 12: {
                ResultKt.throwOnFailure(result);
                // The dispatcher is the scope's ContinuationInterceptor, so a scope without one
                // fails at requireNonNull, and a non-dispatcher interceptor fails the cast. The
                // captured function starts UNDISPATCHED in GlobalScope, so it begins on the
                // calling thread before the wait through runBlockingK.
                CoroutineContext.Element element = ((CoroutineScope) receiver).getCoroutineContext()
                        .get(ContinuationInterceptor.Key);
                CoroutineDispatcher dispatcher = (CoroutineDispatcher) Objects.requireNonNull(element);
                CompletableDeferredImpl deferred = new CompletableDeferredImpl();
                AwaitKt.launch(GlobalScope.INSTANCE, dispatcher, CoroutineStart.UNDISPATCHED,
                        new ListenableFutureKt$launchFuture$1$2(deferred, (Function2) captured, null, (byte) 26));
                // The loop runs the wait again after each InterruptedException until the deferred
                // is complete.
                while (!deferred.isCompleted()) {
                    try {
                        // Makes the checked InterruptedException visible to the compiler
                        if (false) {
                            throw (InterruptedException) null;
                        }
                        return AwaitKt.runBlockingK(dispatcher,
                                new WelbebexVpnService$awaitTeardown$2(deferred, null, (byte) 1));
                    } catch (InterruptedException e) {
                        // Interrupted: wait again until the deferred completes
                    }
                }
                // Reached only if the deferred completed before a wait began or during an
                // interrupted one, and its completed value is returned as is.
                return deferred.getCompletedInternal$kotlinx_coroutines_core();
            }
            case 13: {
                // Gets the raw SupportSQLiteConnection from the transactor through
                // RawConnectionAccessor and returns whatever the captured function computes from
                // it. ClassId 14 does the same with its own captured lambda.
                ResultKt.throwOnFailure(result);
                SupportSQLitePooledConnection.SupportSQLiteTransactor transactor =
                        (SupportSQLitePooledConnection.SupportSQLiteTransactor) receiver;
                SupportSQLiteConnection rawConnection =
                        (SupportSQLiteConnection) ((RawConnectionAccessor) transactor).getRawConnection();
                return ((Function1) captured).invoke(rawConnection);
            }
            case 14: {
                ResultKt.throwOnFailure(result);
                SupportSQLitePooledConnection.SupportSQLiteTransactor transactor =
                        (SupportSQLitePooledConnection.SupportSQLiteTransactor) receiver;
                SupportSQLiteConnection rawConnection =
                        (SupportSQLiteConnection) ((RawConnectionAccessor) transactor).getRawConnection();
                return ((Data$$ExternalSyntheticLambda0) captured).invoke(rawConnection);
            }
            case 15: {
                // Any Throwable from syncing the schedule, errors included, is only logged as a
                // warning, so the caller never sees a failure.
                ResultKt.throwOnFailure(result);
                WelbebexApplication application = (WelbebexApplication) captured;
                Throwable failure = null;
                try {
                    SubscriptionUpdateWorker.Companion.syncSchedule(application);
                } catch (Throwable e) {
                    failure = e;
                }
                if (failure != null) {
                    Log.w("WelbebexApp", "Failed to sync subscription auto-update schedule", failure);
                }
                return Unit.INSTANCE;
            }
            case 16: {
                // Reads app_language from the welbebex_settings preferences of the application
                // context. A missing key or a null value gives "SYSTEM", while any Throwable
                // during the read returns "auto" instead.
                ResultKt.throwOnFailure(result);
                Context context = (WelbebexTileService) captured;
                String language;
                try {
                    SharedPreferences sharedPreferences = context.getApplicationContext()
                            .getSharedPreferences("welbebex_settings", Context.MODE_PRIVATE);
                    String stored = sharedPreferences.getString("app_language", "SYSTEM");
                    language = stored != null ? stored : "SYSTEM";
                } catch (Throwable e) {
                    return "auto";
                }
                return language;
            }
            case 17: {
                // Replaces {reason} in the localised template, with case-sensitive matching, by
                // the exception message, or by the unknown_error string when the message is null.
                // For example, the message "disk full" fills the placeholder with "disk full".
                ResultKt.throwOnFailure(result);
                String lang = (String) receiver;
                String template = AppStrings.get("settings_backup_failed", lang);
                String message = ((Exception) captured).getMessage();
                CupertinoToast.show$default(10, 0L,
                        StringsKt.replace(template, "{reason}",
                                message == null ? AppStrings.get("unknown_error", lang) : message, false),
                        true);
                return Unit.INSTANCE;
            }
            case 18: {
                ResultKt.throwOnFailure(result);
                // Same toast as classId 17, with the language taken from the import request.
                String lang = ((BackupImportRequest) receiver).lang;
                String template = AppStrings.get("settings_backup_failed", lang);
                String message = ((Exception) captured).getMessage();
                CupertinoToast.show$default(10, 0L,
                        StringsKt.replace(template, "{reason}",
                                message == null ? AppStrings.get("unknown_error", lang) : message, false),
                        true);
                return Unit.INSTANCE;
            }
            case 19:
                return deleteProfile(result);
            case 20: {
                ResultKt.throwOnFailure(result);
                // Stores the id held in the Ref under selected_profile_id. apply writes
                // asynchronously, and a null id removes the key.
                SettingsManager settings = ((ProxiesViewModel) receiver).settings;
                String profileId = (String) ((Ref.ObjectRef) captured).element;
                SharedPreferences.Editor editor = settings.prefs.edit();
                editor.putString("selected_profile_id", profileId);
                editor.apply();
                return Unit.INSTANCE;
            }
            case 21:
                return reorderProfiles(result);
            case 22: {
                // Persists the captured profile's metadata through ProfileStore with the given
                // context.
                ResultKt.throwOnFailure(result);
                Context context = (Context) receiver;
                ProfileItem item = (ProfileItem) captured;
                ProfileStore.saveProfileMetadata(context, item);
                return Unit.INSTANCE;
            }
            case 23: {
                ProfilesModalState state = (ProfilesModalState) captured;
                ResultKt.throwOnFailure(result);
                String prefillUrl = (String) receiver;
                // Only a non-null, non-blank URL opens the add dialog. The name is cleared, the
                // URL filled in and the prefill flag set before the dialog is shown. A blank
                // string such as "  " changes nothing.
                if (prefillUrl != null && !StringsKt.isBlank(prefillUrl)) {
                    state.newSubName$delegate.setValue("");
                    state.newSubUrl$delegate.setValue(prefillUrl);
                    state.addDialogFromPrefill$delegate.setValue(Boolean.TRUE);
                    state.showAddDialog$delegate.setValue(Boolean.TRUE);
                }
                return Unit.INSTANCE;
            }
            case 24: {
                // Wraps the import's return value in a kotlin Result for the caller of invoke.
                ResultKt.throwOnFailure(result);
                Object imported = ConfigManager.importProfileFromUri_gIAlu_s((Context) receiver, (Uri) captured);
                return new Result(imported);
            }
            case 25: {
                ResultKt.throwOnFailure(result);
                MutableState permissionGranted = (MutableState) captured;
                // Requests the CAMERA permission only while the captured flag reads false.
                if (!((Boolean) permissionGranted.getValue())) {
                    ((ManagedActivityResultLauncher) receiver).launch("android.permission.CAMERA");
                }
                return Unit.INSTANCE;
            }
            default: {
                ScriptItem item = (ScriptItem) captured;
                ResultKt.throwOnFailure(result);
                MutableState state = (MutableState) receiver;
                // Fills the text with the script's name only when the current text is blank and
                // the script, if present, has a non-blank name. Text already entered is never
                // replaced.
                if (StringsKt.isBlank((CharSequence) state.getValue())) {
                    String name = item != null ? item.name : null;
                    if (name != null && !StringsKt.isBlank(name)) {
                        state.setValue(item.name);
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
