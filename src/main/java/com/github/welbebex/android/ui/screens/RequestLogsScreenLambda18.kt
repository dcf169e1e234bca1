/*
 * Supplies the composable content for the detail view of one request. It holds the record, the
 * text, the formatter and two callbacks, and passes them unchanged to RequestDetailBody or
 * RequestDetailSheet. Only the longer constructor sets classId, so the shorter one always yields
 * the titled layout. In the titled layout, a header row with the detail title and the record's
 * active status sits above the body.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.data.RequestRecord
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.navTitle
import java.time.format.DateTimeFormatter

internal class RequestLogsScreenLambda18 : @Composable () -> Unit {
    /**
     * lateinit lets both constructors assign these fields without a primary constructor. Each
     * constructor sets all of them, so invoke never reads an unset field.
     */
    private lateinit var record: RequestRecord
    private lateinit var lang: String
    private lateinit var formatter: DateTimeFormatter
    private lateinit var onCopy: (String) -> Unit
    private lateinit var onDismiss: () -> Unit
    /**
     * Stays 0, the titled layout, when the five-argument constructor is used.
     */
    private var classId: Byte = 0

    constructor(
        record: RequestRecord,
        lang: String,
        formatter: DateTimeFormatter,
        onCopy: (String) -> Unit,
        onDismiss: () -> Unit
    ) {
        this.record = record
        this.lang = lang
        this.formatter = formatter
        this.onCopy = onCopy
        this.onDismiss = onDismiss
    }

    /**
     * This is the only constructor that sets classId. For example, b = 1 renders the body without
     * a header, and b = 2 hands everything to RequestDetailSheet.
     */
    constructor(
        record: RequestRecord,
        lang: String,
        formatter: DateTimeFormatter,
        onCopy: (String) -> Unit,
        onDismiss: () -> Unit,
        i: Int,
        b: Byte
    ) {
        classId = b
        this.record = record
        this.lang = lang
        this.formatter = formatter
        this.onCopy = onCopy
        this.onDismiss = onDismiss
    }

    @Composable
    override fun invoke() {
        // classId selects the detail sheet content, the detail body alone, or the whole sheet
        when (classId) {
            0.toByte() -> {
                Column(modifier = Modifier.padding(vertical = 14.dp)) {
                    // SpaceBetween together with fillMaxWidth pushes the title to the start of the
                    // row and the status to its end.
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp)
                    ) {
                        Text(
                            text = AppStrings.get("requests_detail_title", lang),
                            color = LoonTextPrimary,
                            style = navTitle()
                        )
                        // The status comes from record.isActive on the record stored at
                        // construction, so showing a different record needs a new instance.
                        RequestDetailTrailingStatus(record.isActive, lang)
                    }
                    RequestDetailBody(record, lang, formatter, onCopy, onDismiss)
                }
            }
            1.toByte() -> {
                RequestDetailBody(record, lang, formatter, onCopy, onDismiss)
            }
            else -> {
                // Any classId other than 0 or 1 ends up here, not only 2.
                RequestDetailSheet(record, lang, formatter, onCopy, onDismiss)
            }
        }
    }
}
