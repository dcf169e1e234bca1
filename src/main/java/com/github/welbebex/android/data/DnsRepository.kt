/*
 * DNS lookups made from the DNS screen and their results, plus the core's DNS and fake-IP cache
 * flushes. diagnose asks the core's resolver (GET /dns/query) and records the answer as a
 * DnsRecord; the screen collects recordsFlow, refreshed through a ThrottledPublisher. The object
 * itself is the lock of recordList.
 */
package com.github.welbebex.android.data

import com.github.welbebex.android.i18n.AppStrings
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import okhttp3.RequestBody.Companion.toRequestBody

object DnsRepository {
    private const val MAX_RECORDS = 500
    private const val TYPE_A = 1
    private const val TYPE_AAAA = 28

    internal val recordList = ArrayList<DnsRecord>()
    internal val _recordsFlow = MutableStateFlow<List<DnsRecord>>(emptyList())
    val recordsFlow: StateFlow<List<DnsRecord>> = _recordsFlow.asStateFlow()

    private val nextId = AtomicLong()
    private val publisher = ThrottledPublisher(_recordsFlow.subscriptionCount) {
        _recordsFlow.value = synchronized(DnsRepository) { recordList.toList() }
    }

    /**
     * Resolves [domain] through the running core and returns a line for the screen, in
     * [language]: the answer with its latency, or why there is none. Each answer is recorded.
     */
    suspend fun diagnose(domain: String, language: String): String = withContext(Dispatchers.IO) {
        val started = System.currentTimeMillis()
        val request = runCatching {
            WelbebexApi.requestBuilder("dns", "query").build().let { base ->
                base.newBuilder().url(base.url.newBuilder().addQueryParameter("name", domain).addQueryParameter("type", "A").build()).build()
            }
        }.getOrNull() ?: return@withContext AppStrings.get("unknown_error", language)
        val answer = runCatching {
            WelbebexApi.client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use null
                WelbebexApi.json.decodeFromString(JsonObject.serializer(), ConfigManager.readBodyCapped(response, 262_144L, "Empty DNS answer"))
            }
        }.getOrNull() ?: return@withContext AppStrings.get("unknown_error", language)
        val latency = (System.currentTimeMillis() - started).toInt()
        val addresses = (answer["Answer"] as? JsonArray).orEmpty().mapNotNull { entry ->
            (entry as? JsonObject)?.takeIf { WelbebexApi.long(it, "type")?.toInt() in setOf(TYPE_A, TYPE_AAAA) }
                ?.let { WelbebexApi.str(it, "data") }
        }
        val ip = addresses.firstOrNull() ?: return@withContext "${AppStrings.get("dns_result_ip", language)}: —"
        addRecord(
            DnsRecord(
                id = nextId.incrementAndGet(), domain = domain, ip = ip, isFakeIp = ip.startsWith("198.18."),
                latencyMs = latency, timestamp = System.currentTimeMillis(), type = "A", server = null, isCacheHit = false,
            ),
        )
        "${AppStrings.get("dns_result_ip", language)}: ${addresses.joinToString(", ")} (${AppStrings.get("dns_latency_label", language)} $latency ms)"
    }

    private fun addRecord(record: DnsRecord) {
        synchronized(DnsRepository) {
            recordList.add(0, record)
            if (recordList.size > MAX_RECORDS) recordList.subList(MAX_RECORDS, recordList.size).clear()
        }
        publisher.request()
    }

    /** POST /cache/dns/flush; a failure is logged under the action's name in [language]. */
    suspend fun flushDnsCache(language: String): Boolean = flush("dns", "dns_flush_cache", language)

    /** POST /cache/fakeip/flush; a failure is logged under the action's name in [language]. */
    suspend fun flushFakeIpCache(language: String): Boolean = flush("fakeip", "dns_flush_fakeip", language)

    private suspend fun flush(cache: String, labelKey: String, language: String): Boolean = withContext(Dispatchers.IO) {
        WelbebexApi.executeWrite(AppStrings.get(labelKey, language)) {
            WelbebexApi.requestBuilder("cache", cache, "flush")
                .method("POST", ByteArray(0).toRequestBody(WelbebexApi.jsonBody))
                .build()
        }.isSuccess
    }

    fun clear() {
        synchronized(DnsRepository) { recordList.clear() }
        publisher.publishNow()
    }
}
