/*
 * Holds twenty small zero-argument bodies in one class: invoke casts the captured f0 to the type
 * that its classId expects, then runs that body. The bodies cover enqueueing work, opening a
 * framework SQLite helper, building controller API requests, merging provider proxy maps, toggling
 * the VPN from MainActivity, reading the clipboard, building serialization descriptors and
 * cleaning up OkHttp connections. Each classId must be paired with an f0 of the matching type, or
 * the cast throws ClassCastException. Any id outside 0 to 19 falls through to the RealWebSocket
 * call-cancel body.
 */
package androidx.work

import android.content.ClipboardManager
import android.content.SharedPreferences
import android.database.sqlite.SQLiteOpenHelper
import android.net.VpnService
import android.view.ViewParent
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper
import androidx.work.impl.WorkContinuationImpl
import androidx.work.impl.utils.EnqueueRunnable
import com.github.welbebex.android.data.LanPasswordCipher
import com.github.welbebex.android.data.WelbebexApi
import com.github.welbebex.android.data.ProviderCatalog
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.service.WelbebexVpnService
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.ui.MainActivity
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlin.reflect.KType
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ContextDescriptor
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.internal.TuplesKt
import kotlinx.serialization.json.JsonObject
import okhttp3.ConnectionPool
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal._UtilCommonKt
import okhttp3.internal.connection.RealCall
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.ws.RealWebSocket
import okhttp3.internal.ws.WebSocketWriter
import kotlin.uuid.UuidKt

class WorkerLambda0(val f0: Any?, val classId: Byte) : () -> Any? {
	// Several small lambda bodies share this class; classId selects the body to run.
	override fun invoke(): Any? {
		return when (classId.toInt()) {
			0 -> {
				(f0 as Worker).doWork()
			}
			1 -> {
				val databaseName = f0 as FrameworkSQLiteOpenHelper
				val context = databaseName.context
				val schemaVersion = databaseName.name
				// The no-backup directory is used only when a name is set and useNoBackupDirectory
				// is true. A null name takes the else branch, which for SQLiteOpenHelper means an
				// in-memory database.
				val sqLiteOpenHelper: SQLiteOpenHelper = if (schemaVersion != null && databaseName.useNoBackupDirectory) {
					// requireNonNull throws NullPointerException if the context reports no
					// no-backup directory; otherwise the database file is placed there under its
					// name.
					val file = File(Objects.requireNonNull(context.noBackupFilesDir), schemaVersion)
					FrameworkSQLiteOpenHelper.OpenHelper(
						context,
						file.absolutePath, ConnectionPool(20),
						databaseName.callback, databaseName.allowDataLossOnRecovery
					)
				} else {
					FrameworkSQLiteOpenHelper.OpenHelper(
						context, databaseName.name,
						ConnectionPool(20), databaseName.callback, databaseName.allowDataLossOnRecovery
					)
				}
				// Write-ahead logging is set after construction, so both branches get the same
				// setting.
				sqLiteOpenHelper.setWriteAheadLoggingEnabled(databaseName.writeAheadLoggingEnabled)
				sqLiteOpenHelper
			}
			2 -> {
				EnqueueRunnable.enqueue(f0 as WorkContinuationImpl)
				Unit
			}
			3 -> {
				// The object is serialized with toString and becomes the PATCH body, typed with
				// WelbebexApi.jsonBody.
				val patch = f0 as JsonObject
				WelbebexApi.requestBuilder("configs")
					.method("PATCH", patch.toString().toRequestBody(WelbebexApi.jsonBody))
					.build()
			}
			4 -> {
				val catalog = f0 as ProviderCatalog
				// Later provider maps overwrite earlier ones on duplicate keys, while
				// LinkedHashMap keeps each key's first position; for example {a=1} then {a=2,b=3}
				// gives {a=2,b=3}.
				val destination = LinkedHashMap<Any?, Any?>()
				for (element in catalog.providerProxies.values) {
					destination.putAll(element)
				}
				destination
			}
			5 -> {
				val p = f0 as SharedPreferences
				LanPasswordCipher.KeystoreFirstCipher(p)
			}
			6 -> {
				(f0 as SettingsManager).selectedProfileId
			}
			7 -> {
				(f0 as AtomicBoolean).get()
			}
			8 -> {
				val activity = f0 as MainActivity
				val vs = WelbebexVpnService.vpnState.value.status
				// A running or starting VPN is stopped; in every other state, the system VPN
				// consent is checked before starting.
				if (vs == VpnState.Status.RUNNING || vs == VpnState.Status.STARTING) {
					WelbebexVpnService.stop(activity)
				} else {
					val intent = VpnService.prepare(activity)
					// prepare returns an intent only while user consent is still needed, so a null
					// result starts the service directly.
					if (intent != null) {
						activity.vpnPermissionLauncher.launch(intent)
					} else {
						WelbebexVpnService.start(activity)
					}
				}
				Unit
			}
			9 -> {
				val manager = f0 as ClipboardManager
				// A failure while reading, a missing or empty clip, and a first item with no text
				// all yield the empty string.
				runCatching {
					val clip = manager.primaryClip
					if (clip != null && clip.itemCount > 0) {
						clip.getItemAt(0).text?.toString() ?: ""
					} else ""
				}.getOrDefault("")
			}
			10 -> {
				(f0 as ParcelableSnapshotMutableFloatState).floatValue
			}
			11 -> {
				@Suppress("UNCHECKED_CAST")
				val callback = f0 as (Any?, Any?, Any?) -> Any?
				callback.invoke(null, null, null)
				Unit
			}
			12 -> {
				val array = f0 as Array<*>
				array.iterator()
			}
			13 -> {
				f0 as ViewParent
			}
			14 -> {
				val serializer = f0 as PolymorphicSerializer<*>
				// Builds an open polymorphic descriptor with a String element named type and a
				// contextual element named value, then ties it to the serializer's base class
				// through ContextDescriptor.
				val superDescriptor = UuidKt.buildSerialDescriptor("kotlinx.serialization.Polymorphic", PolymorphicKind.OPEN) {
					element(
						"type", String.serializer().descriptor
					)
					element(
						"value",
						UuidKt.buildSerialDescriptor("kotlinx.serialization.Polymorphic<${serializer.baseClass.simpleName}>", SerialKind.CONTEXTUAL) {}
					)
				}
				ContextDescriptor(superDescriptor, serializer.baseClass)
			}
			// Only the first element is read, so an empty list throws IndexOutOfBoundsException.
			15 -> {
				((f0 as ArrayList<*>)[0] as KType).classifier
			}
			16 -> {
				val descriptor = f0 as SerialDescriptorImpl
				TuplesKt.hashCodeImpl(descriptor, descriptor.typeParametersDescriptors)
			}
			17 -> {
				val conn = f0 as Http2Connection
				try {
					// If writing the ping fails, the connection is closed with PROTOCOL_ERROR as
					// both the connection and stream code, and the IOException is passed as the
					// cause.
					conn.writer.ping(2, 0, false)
				} catch (e: IOException) {
					val errCode = ErrorCode.PROTOCOL_ERROR
					conn.close(errCode, errCode, e)
				}
				Unit
			}
			18 -> {
				_UtilCommonKt.closeQuietly(f0 as WebSocketWriter)
				Unit
			}
			19 -> {
				val ref = f0 as Ref.ObjectRef<*>
				// ref.element must be a Closeable when this runs, or the cast throws.
				_UtilCommonKt.closeQuietly(ref.element as Closeable)
				Unit
			}
			else -> {
				val call: RealCall? = (f0 as RealWebSocket).call
				// The !! throws NullPointerException when the socket holds no call.
				call!!.cancel()
				Unit
			}
		}
	}
}
