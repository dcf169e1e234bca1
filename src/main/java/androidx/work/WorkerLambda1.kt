/*
 * Collects thirty zero-argument bodies that need no captured value, and invoke picks one by
 * classId. They raise fixed failures, and build kotlinx set and map serializers, reflective
 * handles on SQLiteDatabase's thread-session transaction methods, OkHttp clients with different
 * timeout profiles and controller API requests. Two of them publish snapshots of the DNS and log
 * lists to their flows. Ids above 28 fall back to a fresh default OkHttpClient.
 */
package androidx.work

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteTransactionListener
import android.os.CancellationSignal
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase
import com.github.kr328.clash.core.model.Proxy
import com.github.welbebex.android.data.BackupProfile
import com.github.welbebex.android.data.BackupScript
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.DnsRepository
import com.github.welbebex.android.data.GeoFile
import com.github.welbebex.android.data.LogRepository
import com.github.welbebex.android.data.WelbebexApi
import com.github.welbebex.android.data.NetworkClients
import java.util.concurrent.TimeUnit
import kotlinx.serialization.internal.HashMapSerializer
import kotlinx.serialization.internal.HashSetSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.StringSerializer
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class WorkerLambda1(val classId: Byte) : () -> Any? {
	// The worker is not captured; this form only selects the expedited-work failure.
	constructor(worker: Worker) : this(0)

	// Several small lambda bodies share this class; classId selects the body to run.
	override fun invoke(): Any? {
		return when (classId.toInt()) {
			0 -> {
				// Worker.getForegroundInfoAsync builds this body through the worker constructor,
				// so the future's supplier always fails.
				throw IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for `getForegroundInfo()`")
			}
			1 -> {
				throw IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present")
			}
			2 -> {
				HashSetSerializer(IntSerializer, 1)
			}
			3 -> {
				try {
					// Reflection reaches a non-public method and makes it accessible. Any failure,
					// including the method being absent on the running platform, returns null
					// instead of throwing.
					val threadSessionMethod = SQLiteDatabase::class.java
						.getDeclaredMethod("getThreadSession")
					threadSessionMethod.isAccessible = true
					threadSessionMethod
				} catch (e: Throwable) {
					null
				}
			}
			4 -> {
				try {
					// If getThreadSessionMethod is null, the safe calls give null without
					// throwing. Otherwise, only an exact four-parameter beginTransaction signature
					// on its return type matches.
					val method = FrameworkSQLiteDatabase.getThreadSessionMethod
					val clazz = method?.returnType
					clazz?.getDeclaredMethod(
						"beginTransaction",
						Integer.TYPE,
						SQLiteTransactionListener::class.java,
						Integer.TYPE,
						CancellationSignal::class.java
					)
				} catch (e: Throwable) {
					null
				}
			}
			5 -> {
				Unit
			}
			6 -> {
				HashSetSerializer(Proxy.serializer(), 1)
			}
			7 -> {
				// newBuilder keeps the base client's other settings but makes the client fail
				// fast: 300 ms to connect or read, and 600 ms for the whole call.
				val base = NetworkClients.baseClient
				base.newBuilder().apply {
					connectTimeout(300, TimeUnit.MILLISECONDS)
					readTimeout(300, TimeUnit.MILLISECONDS)
					callTimeout(600, TimeUnit.MILLISECONDS)
				}.build()
			}
			8 -> {
				HashSetSerializer(BackupProfile.serializer(), 1)
			}
			9 -> {
				HashSetSerializer(BackupScript.serializer(), 1)
			}
			10 -> {
				HashMapSerializer(StringSerializer, StringSerializer, 1)
			}
			11 -> {
				HashSetSerializer(StringSerializer, 1)
			}
			12 -> {
				HashSetSerializer(StringSerializer, 1)
			}
			13 -> {
				HashSetSerializer(StringSerializer, 1)
			}
			14 -> {
				HashSetSerializer(StringSerializer, 1)
			}
			15 -> {
				NetworkClients.directClient(15, 30, 60, ConfigManager::allowPrivateHosts)
			}
			16 -> {
				// The list is copied under the DnsRepository lock, so the flow gets a snapshot
				// that later edits cannot change; the flow is updated outside the lock.
				val sorted = synchronized(DnsRepository) {
					DnsRepository.recordList.toList()
				}
				DnsRepository._recordsFlow.value = sorted
				Unit
			}
			17 -> {
				// Unlike body 15, the predicate always answers false, and the second and third
				// arguments are larger (60 and 180 instead of 30 and 60).
				NetworkClients.directClient(15, 60, 180, { false })
			}
			18 -> {
				false
			}
			19 -> {
				listOf(GeoFile.GeoSiteDat.`INSTANCE$1`, GeoFile.GeoSiteDat.INSTANCE)
			}
			20 -> {
				// Uses the same snapshot pattern as the DNS body, guarded by logLock instead.
				val sorted = synchronized(LogRepository.logLock) {
					LogRepository.logList.toList()
				}
				LogRepository._logsFlow.value = sorted
				Unit
			}
			// An empty byte array still gives the POST an explicit body with the JSON media type;
			// the two cache-flush bodies below do the same.
			21 -> {
				WelbebexApi.requestBuilder("configs", "geo")
					.method("POST", ByteArray(0).toRequestBody(WelbebexApi.jsonBody))
					.build()
			}
			22 -> {
				WelbebexApi.requestBuilder("connections").method("DELETE", RequestBody.EMPTY).build()
			}
			23 -> {
				// A slightly looser probe profile than body 7: 1 s to connect, 3 s to read and 5 s
				// for the whole call.
				NetworkClients.baseClient.newBuilder().apply {
					connectTimeout(1000, TimeUnit.MILLISECONDS)
					readTimeout(3, TimeUnit.SECONDS)
					callTimeout(5, TimeUnit.SECONDS)
				}.build()
			}
			24 -> {
				// Derived from WelbebexApi.client rather than baseClient; the 35 s call limit sits
				// just above the 3 s connect plus 30 s read.
				WelbebexApi.client.newBuilder().apply {
					connectTimeout(3, TimeUnit.SECONDS)
					readTimeout(30, TimeUnit.SECONDS)
					callTimeout(35, TimeUnit.SECONDS)
				}.build()
			}
			25 -> {
				WelbebexApi.client.newBuilder().apply {
					connectTimeout(2, TimeUnit.SECONDS)
					readTimeout(12, TimeUnit.SECONDS)
					callTimeout(15, TimeUnit.SECONDS)
				}.build()
			}
			26 -> {
				NetworkClients.baseClient.newBuilder().apply {
					connectTimeout(3, TimeUnit.SECONDS)
					// A read timeout of 0 means no read timeout in OkHttp, so long-lived streams
					// stay open. The 20 s ping interval keeps the connection checked instead.
					readTimeout(0, TimeUnit.SECONDS)
					pingInterval(20, TimeUnit.SECONDS)
				}.build()
			}
			27 -> {
				WelbebexApi.requestBuilder("cache", "dns", "flush")
					.method("POST", ByteArray(0).toRequestBody(WelbebexApi.jsonBody))
					.build()
			}
			28 -> {
				WelbebexApi.requestBuilder("cache", "fakeip", "flush")
					.method("POST", ByteArray(0).toRequestBody(WelbebexApi.jsonBody))
					.build()
			}
			else -> {
				// Builds a default client that shares nothing with baseClient or WelbebexApi.client.
				OkHttpClient.Builder().build()
			}
		}
	}
}
