/*
 * Serves as one Compose content lambda that draws either a group pill's health-check button or a
 * script row, depending on the tag fixed at construction. Each constructor stores the flags, the
 * language code and a payload whose type matches the tag, and invoke casts the payload back before
 * using it. The script branch emits a Row holding a type badge, a weighted Column with the name
 * and a "type · relative time" subtitle, and a spinner while loading. Its node starts, updates and
 * group ends must stay paired with the composer in the order written.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.font.FontWeight
import com.github.welbebex.android.data.ScriptItem
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.RemoteIconKt
import com.github.welbebex.android.ui.theme.ColorKt
import kotlin.text.CharsKt
import org.yaml.snakeyaml.tokens.`Token$ID$EnumUnboxingLocalUtility`

// classId 0: group pill health check button; otherwise: script row content
internal class ProxiesScreenLambda48 private constructor(
    private val classId: Byte,
    private val isRemote: Boolean,
    private val isLoading: Boolean,
    private val lang: String,
    private val payload: Any,
) : Function2<Any?, Any?, Unit> {
    /**
     * Builds the script-row variant with tag 1, and the item becomes the payload that the else
     * branch of invoke casts to ScriptItem.
     */
    constructor(isRemote: Boolean, isLoading: Boolean, item: ScriptItem, lang: String) : this(
        1,
        isRemote,
        isLoading,
        lang,
        item
    )

    /**
     * Builds the health-check variant with tag 0, and the click callback becomes the payload that
     * branch 0 casts to Function0.
     */
    constructor(isRemote: Boolean, isLoading: Boolean, lang: String, function: Function0<Unit>, i: Int) : this(
        0,
        isRemote,
        isLoading,
        lang,
        function
    )

    /**
     * p1 is always cast to the composer, while p2 is read as the changed-flags Int only in the
     * script branch.
     */
    override fun invoke(p1: Any?, p2: Any?) {
        when (classId.toInt()) {
            0 -> {
                val function = payload as Function0<Unit>
                val composer = p1 as GapComposer
                // The button's flags come from a constant rather than from p2, so this branch
                // ignores what the caller reported as changed.
                val dirty = Updater.updateChangedFlags(1)
                ProxiesScreenKt.GroupPillHealthCheckButton(
                    isRemote,
                    isLoading,
                    lang,
                    function,
                    composer,
                    dirty
                )
            }

            else -> {
                val item = payload as ScriptItem
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // Runs the body unless Compose allows a skip, and the low two bits of changed
                // decide this: with 2 the group may be skipped, while 0, 1 or 3 run it.
                if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
                    val companion = Modifier.Companion
                    // Full-width row at least 48 dp tall, with 16 dp and 13 dp padding.
                    val modifier = OffsetKt.padding_VpY3zN4(
                        SizeKt.`heightIn_VpY3zN4$default`(SizeKt.fillMaxWidth(companion, 1.0F), 48.0F, 0.0F, 2),
                        16.0F,
                        13.0F
                    )
                    val arrangement = OffsetKt.Start
                    val alignment = Alignment.CenterVertically
                    val measurePolicy = RowKt.rowMeasurePolicy(arrangement, alignment, composer, 48)
                    val currentCompositeKeyHash = composer.compositeKeyHashCode.hashCode()
                    val rememberedValue = composer.currentCompositionLocalScope()
                    val composed = AbsoluteAlignment.materializeModifier(composer, modifier)
                    // Opens the row's layout node, creating a LayoutNode on first composition and
                    // reusing the existing one afterwards. The final composer.end(true) closes it.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        val ctor = LayoutNode.Constructor
                        composer.createNode(ctor)
                    } else {
                        composer.useNode()
                    }
                    // Pushes the measure policy, composition locals, key hash and modifier onto
                    // the node before any child is emitted, so the children attach to a configured
                    // row.
                    Updater.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, rememberedValue, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(
                        composer, currentCompositeKeyHash, ComposeUiNode.SetCompositeKeyHash
                    )
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, composed, ComposeUiNode.SetModifier)
                    val isRemote = isRemote
                    ScriptsScreenKt.ScriptTypeIconBadge(isRemote, composer, 0)
                    OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 13.0F))
                    // Weight 1 with fill set makes the text column take all the width left after
                    // the badge and spacer, which pushes the loading spinner to the row's end.
                    val modifier2 = LayoutWeightElement(1.0F, true)
                    val measurePolicy2 = ColumnKt.columnMeasurePolicy(
                        OffsetKt.Top,
                        Alignment.Start, composer, 0
                    )
                    val currentCompositeKeyHash2 = composer.compositeKeyHashCode.hashCode()
                    val rememberedValue2 = composer.currentCompositionLocalScope()
                    val composed2 = AbsoluteAlignment.materializeModifier(composer, modifier2)
                    // Opens the column node, which the composer.end(true) right after the subtitle
                    // closes.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        val ctor2 = LayoutNode.Constructor
                        composer.createNode(ctor2)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy2, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, rememberedValue2, ComposeUiNode.SetResolvedCompositionLocals)
                    `Token$ID$EnumUnboxingLocalUtility`.m(
                        currentCompositeKeyHash2, composer, ComposeUiNode.SetCompositeKeyHash, composer
                    )
                    Updater.set_impl(composer, composed2, ComposeUiNode.SetModifier)
                    val iOSCaptionSemiboldTextStyle = CharsKt.cellTitle(composer)
                    // Shows the script name in the primary text color, using the cell-title style
                    // with its weight changed to Medium.
                    TextKt.Text_Nvy7gAk(
                        item.name, null, ColorKt.getLoonTextPrimary(composer), 0L, null, 0L, null,
                        0L, 2, false, 1, 0,
                        iOSCaptionSemiboldTextStyle.copy(fontWeight = FontWeight.Medium),
                        composer, 0, 24960, 110586
                    )
                    OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 2.0F))
                    // The label depends only on the captured isRemote flag, not on the item.
                    val scriptTypeLabel = if (isRemote) AppStrings.get("script_type_remote", lang)
                    else AppStrings.get("script_type_local", lang)
                    // Relative time since the script was last updated
                    val elapsed = System.currentTimeMillis() - item.updatedAt
                    // A negative elapsed time means updatedAt is ahead of the device clock, and it
                    // is shown as "just now" instead of a negative count.
                    val timeAgoStr = if (elapsed < 0L) {
                        AppStrings.get("time_just_now", lang)
                    } else {
                        // Each unit is floored from the one before it, and a month counts as 30
                        // days, so a year here is 360 days. For example, 90,000,000 ms gives
                        // 90,000 s, 1,500 min, 25 h and 1 day, so the days string is used with {n}
                        // = 1.
                        val seconds = elapsed / 1000L
                        val minutes = seconds / 60L
                        val hours = minutes / 60L
                        val days = hours / 24L
                        val months = days / 30L
                        // The first unit under its limit wins. For example, 400 days gives 13
                        // months, which is not under 12, so the years string is used with 13 / 12
                        // = 1.
                        when {
                            seconds < 60L -> AppStrings.get("time_just_now", lang)
                            minutes < 60L -> AppStrings.get("time_minutes_ago", lang)
                                .replace("{n}", minutes.toString())
                            hours < 24L -> AppStrings.get("time_hours_ago", lang)
                                .replace("{n}", hours.toString())
                            days < 30L -> AppStrings.get("time_days_ago", lang)
                                .replace("{n}", days.toString())
                            months < 12L -> AppStrings.get("time_months_ago", lang)
                                .replace("{n}", months.toString())
                            else -> AppStrings.get("time_years_ago", lang)
                                .replace("{n}", (months / 12L).toString())
                        }
                    }
                    // The subtitle joins the type label and the relative time with a middle dot,
                    // in the secondary color and subtitle style.
                    TextKt.Text_Nvy7gAk(
                        "$scriptTypeLabel · $timeAgoStr", null, ColorKt.getLoonTextSecondary(composer),
                        0L, null, 0L, null, 0L, 2, false, 1, 0, CharsKt.subtitle(composer), composer, 0, 24960,
                        110586
                    )
                    // Closes the column node opened for the name and subtitle.
                    composer.end(true)
                    // Each branch has its own replace-group key, so toggling isLoading swaps the
                    // spinner in or out without disturbing the surrounding slots. The empty group
                    // keeps the group structure balanced.
                    if (isLoading) {
                        composer.startReplaceGroup(1771443045)
                        OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 8.0F))
                        // A 16 dp spinner in the blue accent, placed after an 8 dp gap.
                        RemoteIconKt.CupertinoActivityIndicator_PZ_HvWI(
                            null, 16.0F, ColorKt.IosBlue, 0, composer,
                            48, 9
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(1771592000)
                        composer.end(false)
                    }
                    // Closes the row node opened at the top of the branch.
                    composer.end(true)
                } else {
                    // Nothing needs redrawing, so the row already recorded for this group is kept.
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
