/*
 * Re-enters NodeDetailSheet with the node, group, speed-test state and callbacks it captured, so
 * the sheet can be recomposed by itself from a fresh composer; the Compose compiler passes the
 * composer.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import com.github.welbebex.android.i18n.LocalAppLanguage

import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.welbebex.android.data.SpeedTestState

/**
 * Restart lambda that re-runs [ProxiesScreenKt.NodeDetailSheet] with its captured arguments.
 */
class ProxiesScreenKtExternalSyntheticLambda8(
    val nodeName: String?,
    val groupName: String?,
    val group: ProxyGroup?,
    val speedTestState: SpeedTestState?,
    val selected: Boolean,
    val onDismiss: Function0<*>?,
    val onSelect: Function1<*, *>?,
    val onTest: Function0<*>?,
    val changed: Int
) : @Composable () -> Unit {

    @Composable override fun invoke() {
        // The Compose compiler passes the composer and the changed flags of this restart lambda.
        NodeDetailSheet(
            groupName.orEmpty(), group?.proxies?.firstOrNull { it.name == nodeName } ?: Proxy(nodeName.orEmpty()), group, speedTestState, false, LocalAppLanguage.current,
            { onTest?.invoke() }, { (onSelect as ((String?) -> Any?)?)?.invoke(nodeName) }, { onDismiss?.invoke() }
        )
    }
}
