/*
 * Wraps one request record and a string as a composable callback that draws either the trailing
 * status of a request detail row or its policy card. A private tag fixed by the chosen constructor
 * picks the branch, and the variant number itself is not stored.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import com.github.welbebex.android.data.RequestRecord

class RequestLogsScreenLambda23 private constructor(
    private val record: RequestRecord,
    private val lang: String,
    private val classId: Byte
) : @Composable () -> Unit {
    constructor(record: RequestRecord, lang: String) : this(record, lang, 0.toByte())

    // The extra argument selects the policy card content instead of the trailing status.
    constructor(record: RequestRecord, lang: String, variant: Int) : this(record, lang, 1.toByte())

    @Composable override fun invoke() {
        when (classId.toInt()) {
            0 -> {
                // The Compose compiler passes the composer and the changed flags, and skips the
                // call when nothing changed, so its earlier output stays.
                RequestDetailTrailingStatus(record.isActive, lang)
            }
            else -> RequestDetailPolicyCard(record, lang)
        }
    }
}
