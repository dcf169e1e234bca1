// SuspendLambda and Result's constructor are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "DEPRECATION")

package com.github.welbebex.android.ui.screens

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import androidx.camera.core.SurfaceRequest
import androidx.camera.viewfinder.core.ImplementationMode
import androidx.compose.foundation.gestures.`DraggableNode$drag$2`
import androidx.compose.foundation.text.`CoreTextFieldKt$TextFieldCursorHandle$2$1$1$1`
import androidx.compose.foundation.text.TextDragObserver
import androidx.compose.foundation.text.input.internal.TextFieldDecoratorModifierNode
import androidx.compose.foundation.text.input.internal.`TextFieldDecoratorModifierNode$pointerInputNode$1$1$1$1`
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.`Recomposer$$ExternalSyntheticLambda6`
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.work.`ListenableFutureKt$launchFuture$1$2`

import com.github.welbebex.android.data.ProfileItem
import com.github.welbebex.android.data.ScriptManager
import com.github.welbebex.android.data.UpdateChecker
import com.github.welbebex.android.data.UpdateDownloadResult
import com.github.welbebex.android.data.`UpdateDownloadResult$Success`
import com.github.welbebex.android.data.UpdateVerifier
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.ProxiesViewModel
import com.github.welbebex.android.ui.components.CupertinoToast

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * Shared suspend lambda; [classId] selects which body runs.
 */
class RulesScreenLambda(
    @JvmField var input: Any?,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    continuation: Continuation<*>?,
    @JvmField val classId: Byte
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * This constructor leaves input null. For bodies 2 through 5, create fills input afterwards
     * with the value handed to invoke.
     */
    constructor(first: Any?, second: Any?, continuation: Continuation<*>?, classId: Byte) :
        this(null, first, second, continuation, classId)

    /**
     * Each body runs to completion in a single call, since no branch suspends. Every body calls
     * result.getOrThrow() before doing any work, so a failed resumption rethrows instead of
     * running. Return values differ by classId: a filtered list, a Boolean, the Job of the last
     * launch, an error string or null, Unit, or a Pair.
     */
    public final override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (classId.toInt()) {
            // Filters the indexed rules by the selected filter and the search query.
            0 -> {
                result.getOrThrow()
                // Here input holds the IndexedRule list, first holds the search query and second
                // holds the selected RuleFilter.
                val rules = input as List<*>
                val query = (first as State<String>).value
                val filter = (second as MutableState<RuleFilter>).value
                val normalizedQuery = query.trim().lowercase(Locale.ROOT)
                val filtered = ArrayList<Any?>()
                for (item in rules) {
                    val rule = (item as IndexedRule).rule
                    // 0: all rules, 1: neither DIRECT nor REJECT, 2: DIRECT only, 3: REJECT only
                    val matchesFilter = when (filter.ordinal) {
                        0 -> true
                        // The comparison ignores case, so a target spelled "direct" or "Reject" is
                        // also excluded by this filter.
                        1 -> !(rule.target.equals("DIRECT", ignoreCase = true) ||
                            rule.target.equals("REJECT", ignoreCase = true))
                        2 -> rule.target.equals("DIRECT", ignoreCase = true)
                        3 -> rule.target.equals("REJECT", ignoreCase = true)
                        else -> throw NoWhenBranchMatchedException()
                    }
                    // The filter is checked before the query, so rules the filter rejects are
                    // never scanned for text.
                    if (!matchesFilter) continue
                    // A query that is empty after trimming skips text matching, so every rule that
                    // passes the filter is kept. For example, "   " normalizes to "" and keeps all
                    // of them.
                    if (normalizedQuery.isNotEmpty()) {
                        // A substring hit in any one of payload, target or type keeps the rule.
                        // For example, "suffix" matches a rule whose type is DOMAIN-SUFFIX.
                        val matchesQuery =
                            rule.payload.lowercase(Locale.ROOT).contains(normalizedQuery) ||
                                rule.target.lowercase(Locale.ROOT).contains(normalizedQuery) ||
                                rule.type.lowercase(Locale.ROOT).contains(normalizedQuery)
                        if (!matchesQuery) continue
                    }
                    // The whole IndexedRule is added, not just its rule, so the result keeps each
                    // rule's index and the order of the input list.
                    filtered.add(item)
                }
                filtered
            }
            // This body clears all three ObjectRef holders so none of them still references its
            // element, then returns Unit.
            1 -> {
                result.getOrThrow()
                (input as Ref.ObjectRef<Any?>).element = null
                (first as Ref.ObjectRef<Any?>).element = null
                (second as Ref.ObjectRef<Any?>).element = null
                Unit
            }
            2 -> {
                // The value passed to invoke arrives as a Pair, and its first component is the
                // ImplementationMode to check.
                val pair = input as Pair<*, *>
                result.getOrThrow()
                val mode = pair.first as ImplementationMode
                val previous = first as Ref.ObjectRef<Any?>
                // The mode counts as changed only when one was already recorded and the new mode
                // is a different instance, compared by reference. Trace: the first call records A
                // and returns true. A later call with A also returns true. A call with B returns
                // false and declines the request.
                val changed = previous.element != null && mode !== previous.element
                if (changed) {
                    val request = second as SurfaceRequest
                    // On a change, the request is told that no surface will come and its
                    // recreation completer is set to null. The recorded mode is not updated, so it
                    // stays at the earlier one.
                    request.willNotProvideSurface()
                    request.mSurfaceRecreationCompleter.set(null)
                } else {
                    previous.element = mode
                }
                // The body returns true when the mode was recorded for the first time or is
                // unchanged.
                !changed
            }
            3 -> {
                // This body starts two coroutines in the same scope with the same pointer scope
                // and observer; only their last argument differs, 1 and then 2. UNDISPATCHED runs
                // each one on the current thread until its first suspension, so the second starts
                // only after the first suspends. The body's value is the second Job.
                result.getOrThrow()
                val scope = input as CoroutineScope
                val pointerScope = first as PointerInputScope
                val observer = second as TextDragObserver
                scope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = `CoreTextFieldKt$TextFieldCursorHandle$2$1$1$1`(pointerScope, observer, null, 1)
                        as suspend CoroutineScope.() -> Unit
                )
                scope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = `CoreTextFieldKt$TextFieldCursorHandle$2$1$1$1`(pointerScope, observer, null, 2)
                        as suspend CoroutineScope.() -> Unit
                )
            }
            4 -> {
                result.getOrThrow()
                val scope = input as CoroutineScope
                val node = first as TextFieldDecoratorModifierNode
                // The node's textFieldSelectionState is read once and shared by all three
                // coroutines below.
                val selectionState = node.textFieldSelectionState
                val pointerScope = second as PointerInputScope
                // This callback captures both the selection state and the node, and the second and
                // third coroutines receive it.
                val callback = `Recomposer$$ExternalSyntheticLambda6`(selectionState, node, 22)
                scope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = `TextFieldDecoratorModifierNode$pointerInputNode$1$1$1$1`(selectionState, pointerScope, null, 0)
                        as suspend CoroutineScope.() -> Unit
                )
                scope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = `DraggableNode$drag$2`(node, selectionState, pointerScope, callback, null, 7)
                        as suspend CoroutineScope.() -> Unit
                )
                scope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = `ListenableFutureKt$launchFuture$1$2`(selectionState, pointerScope, callback, null, 16)
                        as suspend CoroutineScope.() -> Unit
                )
                // Unlike bodies 3 and 5, this body returns Unit rather than the last Job.
                Unit
            }
            5 -> {
                // This body starts three UNDISPATCHED coroutines on one selection state and
                // pointer scope. The first two differ only by the ids 1 and 2. The third uses the
                // constructor that takes the pointer scope first and has no id. The body's value
                // is the Job of the third launch.
                result.getOrThrow()
                val scope = input as CoroutineScope
                val selectionState = first as TextFieldSelectionState
                val pointerScope = second as PointerInputScope
                scope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = `TextFieldDecoratorModifierNode$pointerInputNode$1$1$1$1`(selectionState, pointerScope, null, 1)
                        as suspend CoroutineScope.() -> Unit
                )
                scope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = `TextFieldDecoratorModifierNode$pointerInputNode$1$1$1$1`(selectionState, pointerScope, null, 2)
                        as suspend CoroutineScope.() -> Unit
                )
                scope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = `TextFieldDecoratorModifierNode$pointerInputNode$1$1$1$1`(pointerScope, selectionState, null)
                        as suspend CoroutineScope.() -> Unit
                )
            }
            // Reports the outcome of a profile import.
            6 -> {
                val lang = second as String
                result.getOrThrow()
                // The outcome arrives boxed in input and is rebuilt as a Result here, so isSuccess
                // is false when input holds a failure.
                val importResult = Result<ProfileItem>(input)
                // On success the profile list is reloaded before the toast is shown.
                if (importResult.isSuccess) {
                    (first as ProxiesViewModel).reloadProfiles()
                    val template = AppStrings.get("imported_toast", lang)
                    val name = importResult.getOrNull()?.name
                    // A null name becomes an empty string. With a template such as "Imported
                    // {name}" and the name "Home", the toast reads "Imported Home".
                    CupertinoToast.show(template.replace("{name}", name ?: ""))
                } else {
                    val template = AppStrings.get("import_failed", lang)
                    val message = importResult.exceptionOrNull()?.message
                    // The failure toast is shown with isError set, and a missing exception message
                    // is substituted as an empty string.
                    CupertinoToast.show(template.replace("{msg}", message ?: ""), isError = true)
                }
                Unit
            }
            // Verifies a downloaded update; returns an error message, or null if the APK is acceptable.
            7 -> {
                result.getOrThrow()
                val context = input as Context
                val file = (first as `UpdateDownloadResult$Success`).file
                val lang = second as String
                val packageManager = context.packageManager
                // One check on the platform level picks both the flags for reading the archive and
                // which comparison runs later, so the two always agree.
                val useSigningInfo = Build.VERSION.SDK_INT >= 28
                // GET_SIGNING_CERTIFICATES on API 28+, GET_SIGNATURES before
                val flags = if (useSigningInfo) 134217728 else 64
                // Any exception while reading the archive yields null, which is reported as a
                // failed verification.
                val archiveInfo = runCatching {
                    val path = file.absolutePath
                    // From API 33 the PackageInfoFlags overload is used; older levels pass the int
                    // flags directly.
                    if (Build.VERSION.SDK_INT >= 33) {
                        packageManager.getPackageArchiveInfo(path, PackageManager.PackageInfoFlags.of(flags.toLong()))
                    } else {
                        packageManager.getPackageArchiveInfo(path, flags)
                    }
                }.getOrNull()
                // Every rejection path deletes the downloaded file first. The delete is wrapped in
                // runCatching so a failed delete cannot replace the message returned.
                if (archiveInfo == null) {
                    runCatching { file.delete() }
                    AppStrings.get("settings_update_verify_failed", lang)
                } else if (archiveInfo.packageName != context.packageName) {
                    runCatching { file.delete() }
                    AppStrings.get("settings_update_signature_mismatch", lang)
                } else {
                    // If the installed version cannot be read, it becomes -1, and the downgrade
                    // check below is skipped.
                    val installedVersion = runCatching {
                        val selfInfo = UpdateChecker.selfPackageInfo(context)
                        if (Build.VERSION.SDK_INT >= 28) selfInfo.longVersionCode else selfInfo.versionCode.toLong()
                    }.getOrDefault(-1L)
                    val apkVersion = if (Build.VERSION.SDK_INT >= 28) {
                        archiveInfo.longVersionCode
                    } else {
                        archiveInfo.versionCode.toLong()
                    }
                    // Only a downgrade is rejected; an equal version goes on to the signature
                    // check. For example, with 120 installed, an APK at 119 is refused and one at
                    // 120 continues.
                    if (installedVersion >= 0L && apkVersion < installedVersion) {
                        runCatching { file.delete() }
                        AppStrings.get("settings_update_older_version", lang)
                    } else {
                        // Any exception during the comparison counts as false, which leads to the
                        // signature-mismatch message.
                        val signaturesOk = runCatching {
                            if (useSigningInfo) {
                                val selfInfo = if (Build.VERSION.SDK_INT >= 33) {
                                    packageManager.getPackageInfo(
                                        context.packageName,
                                        PackageManager.PackageInfoFlags.of(134217728L)
                                    )
                                } else {
                                    packageManager.getPackageInfo(context.packageName, 134217728)
                                }
                                // Each side's signers are turned into byte arrays; a null
                                // signingInfo gives empty lists.
                                val currentSigning = selfInfo.signingInfo
                                val apkSigning = archiveInfo.signingInfo
                                val currentSigners =
                                    currentSigning?.apkContentsSigners?.map { it.toByteArray() } ?: emptyList()
                                val apkSigners =
                                    apkSigning?.apkContentsSigners?.map { it.toByteArray() } ?: emptyList()
                                val apkHistory =
                                    apkSigning?.signingCertificateHistory?.map { it.toByteArray() } ?: emptyList()
                                // The comparison also receives the APK's signing history and
                                // whether each side reports multiple signers.
                                UpdateVerifier.signingLineageMatches(
                                    currentSigners,
                                    apkSigners,
                                    apkHistory,
                                    currentSigning != null && currentSigning.hasMultipleSigners(),
                                    apkSigning != null && apkSigning.hasMultipleSigners()
                                )
                            } else {
                                // Before API 28 the legacy signatures of the app and the APK are
                                // compared as byte arrays.
                                val selfInfo = if (Build.VERSION.SDK_INT >= 33) {
                                    packageManager.getPackageInfo(
                                        context.packageName,
                                        PackageManager.PackageInfoFlags.of(64L)
                                    )
                                } else {
                                    packageManager.getPackageInfo(context.packageName, 64)
                                }
                                val currentSignatures =
                                    selfInfo.signatures?.map { it.toByteArray() } ?: emptyList()
                                val apkSignatures =
                                    archiveInfo.signatures?.map { it.toByteArray() } ?: emptyList()
                                UpdateVerifier.signaturesMatch(currentSignatures, apkSignatures)
                            }
                        }.getOrDefault(false)
                        if (!signaturesOk) {
                            runCatching { file.delete() }
                            AppStrings.get("settings_update_signature_mismatch", lang)
                        } else {
                            // A null result means the APK passed every check, and the file is
                            // kept.
                            null
                        }
                    }
                }
            }
            // Saves the edited script and links it to the enabled profiles.
            8 -> {
                result.getOrThrow()
                // ScriptSaveContext supplies the context, the script being edited (if any) and the
                // language.
                val saveContext = input as ScriptSaveContext
                val context = saveContext.context
                val existingScript = saveContext.existingScript
                // A null id means a new script, and that null is passed on to saveScript.
                val scriptId = existingScript?.id
                // The name is trimmed, and a blank result falls back to the localized default
                // name.
                var name = (first as String).trim()
                if (name.isBlank()) {
                    name = AppStrings.get("scripts_default_name", saveContext.lang)
                }
                // An existing script keeps its url, pattern and type. A new one gets "", "" and
                // "config". The second field supplies the script content, and the final argument
                // is true.
                val saved = ScriptManager.saveScript(
                    context,
                    scriptId,
                    name,
                    existingScript?.url ?: "",
                    existingScript?.pattern ?: "",
                    existingScript?.type ?: "config",
                    second as String,
                    true
                )
                // Linking uses the id of the returned script, so a newly created script is linked
                // under the id it was just given.
                linkScriptToEnabledProfiles(saveContext.context, saved.id)
                Unit
            }
            // Reads a local script file; returns its display name and content.
            else -> {
                result.getOrThrow()
                val context = input as Context
                val uri = first as Uri
                val lang = second as String
                // This default is kept when the query returns null, the display-name column is
                // missing or the cursor has no row.
                var displayName = "local_script.js"
                context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    val columnIndex = cursor.getColumnIndex("_display_name")
                    // getColumnIndex returns -1 for a missing column, and moveToFirst is false for
                    // an empty cursor, so neither case reads a value.
                    if (columnIndex != -1 && cursor.moveToFirst()) {
                        cursor.getString(columnIndex)?.let { displayName = it }
                    }
                }
                // A null stream raises IllegalStateException with the localized read-failure text.
                val stream = context.contentResolver.openInputStream(uri)
                    ?: throw IllegalStateException(AppStrings.get("scripts_read_content_failed", lang).toString())
                // The content is read as UTF-8 with an 8192-character buffer, and use closes the
                // reader and the stream even if reading throws.
                val content = BufferedReader(InputStreamReader(stream, Charsets.UTF_8), 8192).use { it.readText() }
                // Each suffix is removed at most once, in this order. For example, "a.txt.js"
                // becomes "a.txt" and then "a", while "b.js.txt" keeps ".js" and becomes "b.js".
                var baseName = displayName
                    .removeSuffix(".js")
                    .removeSuffix(".yaml")
                    .removeSuffix(".yml")
                    .removeSuffix(".txt")
                // A name made only of a suffix, such as ".yml", leaves a blank base, which is
                // replaced with the localized local-script label.
                if (baseName.isBlank()) {
                    baseName = AppStrings.get("script_type_local", lang)
                }
                Pair(baseName, content)
            }
        }
    }

    /**
     * Each call builds a fresh instance, so every run has its own fields. Bodies 0, 1 and 6 to 9
     * copy this instance's input and ignore value. Bodies 2 to 5 take value as their input.
     */
    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (classId.toInt()) {
            0 -> RulesScreenLambda(
                input as List<*>,
                first as MutableState<*>,
                second as MutableState<*>,
                completion,
                0
            )
            1 -> RulesScreenLambda(
                input as Ref.ObjectRef<*>,
                first as Ref.ObjectRef<*>,
                second as Ref.ObjectRef<*>,
                completion,
                1
            )
            2 -> RulesScreenLambda(first as Ref.ObjectRef<*>, second as SurfaceRequest, completion, 2)
                .also { it.input = value }
            3 -> RulesScreenLambda(first as PointerInputScope, second as TextDragObserver, completion, 3)
                .also { it.input = value }
            4 -> RulesScreenLambda(first as TextFieldDecoratorModifierNode, second as PointerInputScope, completion, 4)
                .also { it.input = value }
            5 -> RulesScreenLambda(first as TextFieldSelectionState, second as PointerInputScope, completion, 5)
                .also { it.input = value }
            // Here input is passed on without a cast, because the body rebuilds a Result from it.
            6 -> RulesScreenLambda(input, first as ProxiesViewModel, second as String, completion, 6)
            7 -> RulesScreenLambda(
                input as Context,
                first as `UpdateDownloadResult$Success`,
                second as String,
                completion,
                7
            )
            // Any classId above 8 is rebuilt as 9, which invokeSuspend handles in its final
            // branch.
            8 -> RulesScreenLambda(input as ScriptSaveContext, first as String, second as String, completion, 8)
            else -> RulesScreenLambda(input as Context, first as Uri, second as String, completion, 9)
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // p1 becomes the value given to create and p2 the continuation, and the fresh copy runs at
        // once with a successful Unit result.
        val lambda = create(p1, p2 as Continuation<*>) as RulesScreenLambda
        return when (classId.toInt()) {
            // For these ids the body's value is discarded and Unit is returned; the other ids
            // return whatever their body produced.
            1, 4, 6, 8 -> {
                lambda.invokeSuspend(Result.success(Unit))
                Unit
            }
            else -> lambda.invokeSuspend(Result.success(Unit))
        }
    }
}
