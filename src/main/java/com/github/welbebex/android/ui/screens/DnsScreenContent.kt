/*
 * Builds the DNS diagnostics section from classes that implement Compose content function types,
 * so each instance can be passed wherever a LazyItemScope or ColumnScope content lambda is
 * expected. DnsScreenContent places the diagnostics card between spacers. QueryFieldSlots lays out
 * a domain field, a query button, an optional result box and two cache-flush buttons.
 * DnsEmptyStateSlots shows an icon and a message. None of them keeps state of its own: every text
 * and enabled flag is read from the DnsDiagnosticsState given at construction, and every user
 * action goes out through DnsDiagnosticsCallbacks.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.github.welbebex.android.R
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoActivityIndicator
import com.github.welbebex.android.ui.components.CupertinoButton
import com.github.welbebex.android.ui.components.CupertinoButtonStyle
import com.github.welbebex.android.ui.components.CupertinoTextField
import com.github.welbebex.android.ui.components.iosPressable
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.LoonBg
import com.github.welbebex.android.ui.theme.LoonInfoText
import com.github.welbebex.android.ui.theme.LoonTextMuted
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.body

/**
 * Lazy list item content that wraps the diagnostics card with 6dp of space above and 8dp below, so
 * neighbouring items do not touch it.
 */
internal class DnsScreenContent(
    private val lang: String,
    private val state: DnsDiagnosticsState,
    private val callbacks: DnsDiagnosticsCallbacks,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(p1: LazyItemScope) {
        Spacer(Modifier.height(6.dp))
        DnsDiagnosticsCard(lang, state, callbacks)
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Column content for the query controls. Its inner Column adds 14dp horizontal and 12dp vertical
 * padding and puts 10dp between the input row, the result and the flush row.
 */
private class QueryFieldSlots(
    private val lang: String,
    private val state: DnsDiagnosticsState,
    private val callbacks: DnsDiagnosticsCallbacks,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(p1: ColumnScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight of 1f lets the field take whatever width the row has left after the
                // button, which is at least 48dp wide, and the 8dp gap between them.
                CupertinoTextField(
                    state.queryDomain,
                    callbacks.onQueryDomainChange,
                    Modifier.weight(1f),
                    AppStrings.get("dns_query_placeholder", lang),
                    true,
                )
                // Query button: only active while the VPN runs, a domain is entered and no query is pending
                Box(
                    modifier = Modifier
                        .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(IosBlue.copy(alpha = 0.14f))
                        .iosPressable(
                            enabled = state.isVpnRunning && state.queryDomain.isNotBlank() && !state.isQuerying,
                            shape = RoundedCornerShape(10.dp),
                            onClick = callbacks.onRunQuery,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The spinner takes the icon's place for as long as isQuerying is true. The
                    // same flag also disables the button, so a second tap cannot start another
                    // query while one is still running.
                    if (state.isQuerying) {
                        CupertinoActivityIndicator(size = 16.dp, color = IosBlue)
                    } else {
                        Icon(
                            painter = painterResource(R.drawable.ic_ms_search),
                            contentDescription = AppStrings.get("dns_query_placeholder", lang),
                            modifier = Modifier.size(20.dp),
                            tint = LoonInfoText,
                        )
                    }
                }
            }
            // Copied into a local so that the null check below smart-casts it to a non-null String
            // for Text. A null value or one made only of spaces hides the box entirely. A long
            // answer shows at most 6 monospace lines and then ends in an ellipsis.
            val queryResult = state.queryResult
            if (!queryResult.isNullOrBlank()) {
                Text(
                    text = queryResult,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(LoonBg)
                        .padding(10.dp),
                    color = LoonTextPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 6,
                    style = TextStyle(
                        fontSize = 13.sp,
                        fontFamily = FontFamily.Monospace,
                        lineHeight = 20.sp,
                    ),
                )
            }
            // Both flush buttons check the same isFlushing flag, so starting either flush disables
            // both until it finishes. Both also need the VPN to be running. Each has a weight of
            // 1f, so the two split the row's width equally.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                CupertinoButton(
                    AppStrings.get("dns_flush_cache", lang),
                    callbacks.onFlushDnsCache,
                    Modifier.weight(1f),
                    CupertinoButtonStyle.Tinted,
                    enabled = state.isVpnRunning && !state.isFlushing,
                )
                CupertinoButton(
                    AppStrings.get("dns_flush_fakeip", lang),
                    callbacks.onFlushFakeIpCache,
                    Modifier.weight(1f),
                    CupertinoButtonStyle.Tinted,
                    enabled = state.isVpnRunning && !state.isFlushing,
                )
            }
        }
    }
}

/**
 * Empty-state list item that sits 80dp below the top of its slot, with a 44dp icon at half of the
 * muted alpha above a single message.
 */
private class DnsEmptyStateSlots(
    private val lang: String,
    private val queryDomain: String,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(p1: LazyItemScope) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 80.dp),
            contentAlignment = Alignment.TopCenter,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(
                    painter = painterResource(R.drawable.ic_ms_dns),
                    contentDescription = null,
                    modifier = Modifier.size(44.dp),
                    tint = LoonTextMuted.copy(alpha = 0.5f),
                )
                Spacer(Modifier.height(12.dp))
                // A domain of "" or only spaces counts as blank and shows dns_empty. Any other
                // domain shows dns_empty_search, since the empty result then belongs to that
                // search.
                Text(
                    text = if (queryDomain.isNotBlank()) {
                        AppStrings.get("dns_empty_search", lang)
                    } else {
                        AppStrings.get("dns_empty", lang)
                    },
                    color = LoonTextSecondary,
                    style = body(),
                )
            }
        }
    }
}
