/*
 * Turns its stored fields back into typed values and then either adds the DNS screen's lazy-list
 * rows or starts the QR scanner's camera and registers its teardown. Each secondary constructor
 * sets kind and puts its arguments into the shared slots in a fixed order. invoke casts those
 * slots back by the same kind, so a slot filled by one constructor and read in the other branch
 * throws ClassCastException. Kind 0 expects a LazyListScope receiver and returns Unit. Any other
 * kind expects a DisposableEffectScope and returns the result of onDispose.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import android.os.Handler
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.cupertinoGroupedItems
import com.google.common.util.concurrent.ListenableFuture
import java.io.Serializable
import java.time.format.DateTimeFormatter
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * Lambda shared by two call sites: [kind] 0 fills the DNS records lazy list,
 * any other value starts the camera of the QR scanner inside a DisposableEffect.
 */
class DnsScreenLambda17 private constructor(
	val kind: Byte,
	val recordsOrContext: Any?,
	val queryOrScanned: Serializable?,
	val languageOrLifecycleOwner: Any?,
	val onQueryChangeOrCodeMixedDetected: Any?,
	val diagnosticsStateOrCameraExecutor: Any?,
	val diagnosticsCallbacksOrAnalyzer: Any?,
	val formatterOrMainHandler: Any?,
	val onRecordClickOrCodeDetected: Any?,
) : (Any?) -> Any? {

	/**
	 * Builds kind 1. mainHandler goes into formatterOrMainHandler and onCodeDetected into the last
	 * slot, so these slots differ from the parameter order.
	 */
	constructor(
		context: Context,
		scanned: AtomicBoolean,
		lifecycleOwner: LifecycleOwner,
		onCodeMixedDetected: MutableState<Boolean>,
		onCodeDetected: MutableState<Boolean>,
		cameraExecutor: ExecutorService,
		analyzer: QrFrameAnalyzer,
		mainHandler: Handler,
	) : this(1, context, scanned, lifecycleOwner, onCodeMixedDetected, cameraExecutor, analyzer, mainHandler, onCodeDetected)

	/**
	 * Builds kind 0. The arguments are stored in the order they are declared, matching the casts
	 * in the kind 0 branch.
	 */
	constructor(
		records: List<*>,
		query: String,
		language: String,
		onQueryChange: Function1<*, *>,
		diagnosticsState: DnsDiagnosticsState,
		diagnosticsCallbacks: DnsDiagnosticsCallbacks,
		formatter: DateTimeFormatter,
		onRecordClick: Function1<*, *>,
	) : this(0, records, query, language, onQueryChange, diagnosticsState, diagnosticsCallbacks, formatter, onRecordClick)

	override fun invoke(receiver: Any?): Any? {
		when (kind.toInt()) {
			0 -> {
				val records = recordsOrContext as List<*>
				val query = queryOrScanned as String
				val language = languageOrLifecycleOwner as String
				val onQueryChange = onQueryChangeOrCodeMixedDetected as Function1<*, *>
				val diagnosticsState = diagnosticsStateOrCameraExecutor as DnsDiagnosticsState
				val diagnosticsCallbacks = diagnosticsCallbacksOrAnalyzer as DnsDiagnosticsCallbacks
				val formatter = formatterOrMainHandler as DateTimeFormatter
				val onRecordClick = onRecordClickOrCodeDetected as Function1<*, *>
				val content = receiver as LazyListScope
				// Rows are added in a fixed order: search bar, diagnostics card, then the empty
				// state or the grouped records. The constant string keys let the list keep item
				// identity across recompositions, and Compose rejects duplicate keys within one
				// lazy list.
				content.item(
					key = "dns_search_bar",
					content = composableLambdaInstance(495796786, true, DnsScreenLambda21(query, onQueryChange, language, 0)) as @Composable LazyItemScope.() -> Unit,
				)
				content.item(
					key = "dns_diagnostics_card",
					content = composableLambdaInstance(1357830569, true, DnsScreenLambda22(language, diagnosticsState, diagnosticsCallbacks)) as @Composable LazyItemScope.() -> Unit,
				)
				// An empty list adds only the empty-state row, which is given the query and
				// language. No section title or grouped rows are added.
				if (records.isEmpty()) {
					content.item(
						key = "dns_empty_state",
						content = composableLambdaInstance(1615352525, true, DnsScreenLambda23(query, language, 0)) as @Composable LazyItemScope.() -> Unit,
					)
				} else {
					// The section title shows the number of records, either as search results or as the full list
					val title: String = if (!query.isBlank()) {
						// A blank or whitespace-only query counts as no search. For example, the
						// query "goo" with 3 records replaces "{n}" in the search_results text
						// with "3".
						AppStrings.get("search_results", language).replace("{n}", records.size.toString())
					} else {
						AppStrings.get("dns_records_section", language).replace("{n}", records.size.toString())
					}
					// Every record goes into one titled group. Each row is built from the shared
					// formatter and onRecordClick.
					content.cupertinoGroupedItems(
						records,
						title,
						key = DnsScreenLambda24(0),
						itemContent = composableLambdaInstance(197732303, true, DnsScreenLambda25(formatter, onRecordClick, 0)),
					)
				}
				return Unit
			}
			else -> {
				val context = recordsOrContext as Context
				val scanned = queryOrScanned as AtomicBoolean
				val lifecycleOwner = languageOrLifecycleOwner as LifecycleOwner
				val onCodeMixedDetected = onQueryChangeOrCodeMixedDetected as MutableState<*>
				val onCodeDetected = onRecordClickOrCodeDetected as MutableState<*>
				val cameraExecutor = diagnosticsStateOrCameraExecutor as ExecutorService
				val analyzer = diagnosticsCallbacksOrAnalyzer as QrFrameAnalyzer
				val mainHandler = formatterOrMainHandler as Handler
				val scope = receiver as DisposableEffectScope
				// Filled by the bind listener once the camera is bound, so dispose can unbind it
				val cameraProviderRef: Ref.ObjectRef<ProcessCameraProvider?> = Ref.ObjectRef()
				// The bind listener runs on the main executor because CameraX binds use cases to a
				// lifecycle on the main thread.
				val mainExecutor: Executor = ContextCompat.getMainExecutor(context)
				// The provider may not be ready when this returns. Binding waits for the future's
				// listener.
				val future: ListenableFuture<ProcessCameraProvider> = ProcessCameraProvider.getInstance(context)
				future.addListener(
					QrScanScreenLambda9(scope, future, scanned, cameraProviderRef, lifecycleOwner, onCodeMixedDetected, mainExecutor, onCodeDetected, cameraExecutor, analyzer),
					mainExecutor,
				)
				// Teardown first sets the shared scanned flag, then drops pending main-handler
				// posts and stops the analysis executor from accepting tasks. Last, it unbinds the
				// camera. If the listener has not yet stored the provider, the ref is still null
				// and nothing is unbound.
				return scope.onDispose {
					scanned.set(true)
					mainHandler.removeCallbacksAndMessages(null)
					cameraExecutor.shutdown()
					cameraProviderRef.element?.unbindAll()
				}
			}
		}
	}
}
