/*
 * Draws the block-third-party-DNS setting from two instances of this class. classId 0 renders a
 * CupertinoGroupedSection with a description from AppStrings, and its content is a classId 1
 * instance that renders the switch cell. Both read the composer from p2 and the flags from p3; p1
 * is not read.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.internal.Expect_jvmKt
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.RemoteIconKt

/**
 * "阻止第三方 DNS" 分组:0 — 带说明文字的分组;1 — 分组内的开关行。
 */
internal class DnsSettingsSectionLambda(
    private val lang: String,
    private val checked: Boolean,
    private val onCheckedChange: Function1<Any?, Unit>,
    private val classId: Byte,
) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (classId.toInt()) {
            0 -> {
                val composer = p2 as GapComposer
                val flags = p3 as Int
                // If the composer allows skipping, skipToGroupEnd keeps the last output.
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    RemoteIconKt.CupertinoGroupedSection(
                        null, null, null, AppStrings.get("dns_block_third_party_desc", lang),
                        Expect_jvmKt.rememberComposableLambda(
                            1691694505, DnsSettingsSectionLambda(lang, checked, onCheckedChange, 1), composer,
                        ),
                        composer, 24576, 7,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val composer = p2 as GapComposer
                val flags = p3 as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    // The label is looked up for lang, and toggling the switch calls
                    // onCheckedChange.
                    RemoteIconKt.CupertinoSwitchCell_3csKH6Y(
                        AppStrings.get("dns_block_third_party", lang), checked, onCheckedChange,
                        null, null, null, 0L, false, composer, 0, 248,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
