/*
 * Recomposition callback that calls the DNS switch sections (DnsFakeIpSection, then
 * DnsSettingsSectionLambda) again with the string, three flags and three callbacks it captured.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable

/**
 * DnsSettingsContent 的重组回调。
 */
internal class DnsSettingsContentWrapper(
    private val lang: String,
    private val flag: Boolean,
    private val flag1: Boolean,
    private val flag2: Boolean,
    private val onChange: Function1<Any?, Unit>,
    private val onChange1: Function1<Any?, Unit>,
    private val onChange2: Function1<Any?, Unit>,
    changed: Int,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // The Compose compiler passes the composer and the changed flags of this restart lambda;
        // the constructor's changed is not read.
        DnsFakeIpSection(lang, flag, onChange, flag1, onChange1)
        DnsSettingsSectionLambda(lang, flag2, onChange2)
        return Unit
    }
}
