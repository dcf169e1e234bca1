/*
 * Builds the scrollable settings column, stacking the core, network and general sections with 20
 * dp spacers inside a layout node that is emitted directly through the composer. The six core
 * callbacks are bundled into a Yaml instance that SettingsCoreSection receives. The script count
 * and update info are read from snapshot states during composition. The titles, mode and other
 * callbacks pass straight to their sections.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.data.ThemeMode
import com.github.welbebex.android.data.UpdateChecker.UpdateInfo
import com.github.welbebex.android.ui.components.bounceOverscroll
import org.yaml.snakeyaml.Yaml

class SettingsScreenColumnContent(private val scrollState: androidx.compose.foundation.ScrollState, private val topPadding: kotlin.Float, private val title: String, private val flag: Boolean, private val yamlFn1: () -> kotlin.Unit, private val yamlFn2: () -> kotlin.Unit, private val yamlFn3: () -> kotlin.Unit, private val yamlFn4: () -> kotlin.Unit, private val yamlFn5: () -> kotlin.Unit, private val yamlFn6: () -> kotlin.Unit, private val networkTitle: String, private val networkFn1: () -> kotlin.Unit, private val networkFn2: () -> kotlin.Unit, private val mode: com.github.welbebex.android.data.ThemeMode, private val versionLabel: String, private val generalFn1: () -> kotlin.Unit, private val generalFn2: () -> kotlin.Unit, private val scriptsState: androidx.compose.runtime.MutableState<List<String>>, private val updateInfoState: androidx.compose.runtime.MutableState<com.github.welbebex.android.data.UpdateChecker.UpdateInfo?>) :
    ((Any?, Any?) -> Any?) {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        val changed = p2 as Int
        // This lambda takes (composer, flags), so the skip check masks with 3 rather than 0x11.
        // The column is rebuilt unless the masked bits equal 2 and the composer allows skipping.
        if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
            // Bottom padding grows with topPadding, so a topPadding of 24 leaves 144 dp beneath
            // the last section.
            val modifier = Modifier.fillMaxSize().bounceOverscroll().verticalScroll(scrollState)
                .padding(bottom = (120f + topPadding).dp)
            val policy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
            val hashCode = composer.compositeKeyHashCode.hashCode()
            val map = composer.currentCompositionLocalMap
            val materialized = composer.materializeModifier(modifier)
            // Column node emitted by hand
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(ComposeUiNode.Constructor)
            } else {
                composer.useNode()
            }
            // Measure policy, composition locals and key hash are applied first, and the modifier
            // is set only after reconcile_impl.
            Updater<ComposeUiNode>(composer).set(policy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(map, ComposeUiNode.SetResolvedCompositionLocals)
            Updater<ComposeUiNode>(composer).set(hashCode, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(composer)
            Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
            // Reading both snapshot states here ties recomposition of this column to changes in
            // the script list and the update info.
            val size = scriptsState.value.size
            // The six callbacks are passed by position, so their order decides which core cell
            // each one serves.
            val yaml = Yaml(yamlFn1, yamlFn2, yamlFn3, yamlFn4, yamlFn5, yamlFn6)
            SettingsCoreSection(title, flag, size, yaml, composer, 0)
            Spacer(composer, Modifier.height(20.dp))
            SettingsNetworkSection(title, networkTitle, networkFn1, networkFn2, composer, 0)
            Spacer(composer, Modifier.height(20.dp))
            val value = updateInfoState.value
            SettingsGeneralSection(title, mode, versionLabel, value, generalFn1, generalFn2, composer, 384)
            composer.endNode()
        } else {
            composer.skipToGroupEnd()
        }
        return kotlin.Unit
    }
}
