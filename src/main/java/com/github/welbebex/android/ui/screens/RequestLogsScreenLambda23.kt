/*
 * Wraps one request record and a string as a composable callback that draws either the trailing
 * status of a request detail row or its policy card. A private tag fixed by the chosen constructor
 * picks the branch, and the variant number itself is not stored.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import com.github.welbebex.android.data.RequestRecord

class RequestLogsScreenLambda23 private constructor(
    private val record: RequestRecord,
    private val s: String,
    private val classId: Byte
) : Function2<GapComposer, Int, Unit> {
    constructor(record: RequestRecord, s: String) : this(record, s, 0.toByte())

    // The extra argument selects the policy card content instead of the trailing status.
    constructor(record: RequestRecord, s: String, variant: Int) : this(record, s, 1.toByte())

    override fun invoke(p0: GapComposer, p1: Int) {
        when (classId.toInt()) {
            0 -> {
                // The trailing status is drawn only when shouldExecute reports work for the low
                // change bits. Otherwise the group is skipped, and its earlier output stays.
                if (p0.shouldExecute(p1 and 1, (p1 and 3) != 2)) {
                    RequestDetailTrailingStatus(record.isActive, s, p0, 0)
                } else {
                    p0.skipToGroupEnd()
                }
            }
            else -> RequestDetailPolicyCard(record, s, p0, Updater.updateChangedFlags(1))
        }
    }
}
