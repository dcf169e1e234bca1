/*
 * Renders one section of the core screen per instance, chosen by classId: 0 is vitals, 1 and 2 are
 * proxy and rule providers drawn by the same CoreProvidersSection with a different icon, tint,
 * title and flag, and any other id is the geo database section. All values come from the shared
 * CoreScreenUiData snapshot and all user actions go to CoreScreenCallbacks, so the class holds no
 * state of its own. Each branch casts the composer and change bits from the untyped arguments,
 * then either composes its section or skips its group.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer

import com.github.welbebex.android.R
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.IosGreen

/**
 * Implements Function3 so it can be passed where a three-argument content lambda is expected; the
 * first argument, the item scope, is never read.
 */
internal class CoreScreenSectionLambda(
    private val data: CoreScreenUiData,
    private val callbacks: CoreScreenCallbacks,
    private val classId: Byte,
) : Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(itemScope: Any?, composerArg: Any?, changedArg: Any?) {
        when (classId) {
            0.toByte() -> {
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                // The composer decides from the change bits whether to run; for example changed =
                // 16 gives (16 and 17) == 16, so the second argument is false and the first is 0,
                // while changed = 17 gives 17, so the second is true and the first is 1.
                if (composer.shouldExecute(changed and 1, (changed and 17) != 16)) {
                    CoreVitalsSection(
                        data.lang,
                        data.versionDisplay,
                        data.isRunning,
                        data.connectionsCount,
                        data.memoryBytes,
                        data.startedAtMs,
                        data.totalTraffic,
                        data.forcingGc,
                        callbacks.onForceGc,
                        composer,
                        0
                    )
                } else {
                    // Skipping leaves the content already composed for this group in place instead
                    // of calling the section again.
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            1.toByte() -> {
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                if (composer.shouldExecute(changed and 1, (changed and 17) != 16)) {
                    CoreProvidersSection(
                        CoreProviderSectionConfig(
                            R.drawable.ic_ms_public,
                            IosBlue,
                            AppStrings.get("core_proxies_providers", data.lang),
                            false
                        ),
                        data.lang,
                        data.proxyProviders,
                        data.updatingNames,
                        callbacks.onUpdateProvider,
                        composer,
                        0
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            2.toByte() -> {
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                if (composer.shouldExecute(changed and 1, (changed and 17) != 16)) {
                    // Identical to the proxy branch apart from the icon, tint, title, the trailing
                    // true in the config and the rule provider list.
                    CoreProvidersSection(
                        CoreProviderSectionConfig(
                            R.drawable.ic_ms_dns,
                            IosGreen,
                            AppStrings.get("core_rules_providers", data.lang),
                            true
                        ),
                        data.lang,
                        data.ruleProviders,
                        data.updatingNames,
                        callbacks.onUpdateProvider,
                        composer,
                        0
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            else -> {
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                if (composer.shouldExecute(changed and 1, (changed and 17) != 16)) {
                    GeoDatabaseSection(
                        data.lang,
                        data.geoFiles,
                        data.geoBuildEpochs,
                        data.updatingGeo,
                        data.exportingDiagnostics,
                        callbacks.onUpdateGeo,
                        callbacks.onExportDiagnostics,
                        composer,
                        0
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
