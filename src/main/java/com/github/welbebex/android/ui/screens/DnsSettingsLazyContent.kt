/*
 * Fills a lazy list with two DNS settings items, in this order. The first item's body is built
 * from lang, flag, onChange, flag2 and onChange2. The second is a DnsSettingsSectionLambda with
 * classId 0, which shows the grouped section around a switch tied to flag3 and onChange3.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.internal.ComposableLambdaImpl

/**
 * DnsSettings 列表内容:依次添加两个 item。
 */
internal class DnsSettingsLazyContent(
    private val lang: String,
    private val flag: Boolean,
    private val onChange: Function1<Any?, Unit>,
    private val flag2: Boolean,
    private val onChange2: Function1<Any?, Unit>,
    private val flag3: Boolean,
    private val onChange3: Function1<Any?, Unit>,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val intervalContent = p1 as LazyListIntervalContent
        val lambda = `VpnTunnelScreenKt$$ExternalSyntheticLambda24`(lang, flag, onChange, flag2, onChange2, 1.toByte())
        intervalContent.item(content = ComposableLambdaImpl(-1287782263, true, lambda))
        val lambda1 = DnsSettingsSectionLambda(lang, flag3, onChange3, 0.toByte())
        intervalContent.item(content = ComposableLambdaImpl(-1147232128, true, lambda1))
        return Unit
    }
}
