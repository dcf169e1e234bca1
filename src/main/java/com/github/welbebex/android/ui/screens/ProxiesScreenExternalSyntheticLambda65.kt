/*
 * Re-invokes one of seven composables with the arguments it captured when that composable first
 * ran. Each constructor records a class id, up to two untyped objects, a boolean and an int.
 * invoke casts the objects back to the types the chosen composable expects, then calls it with the
 * given composer.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpKt
import com.github.welbebex.android.data.InstalledApp
import com.github.welbebex.android.ui.components.LatencySlotState
import com.github.welbebex.android.ui.components.RemoteIconKt
import org.yaml.snakeyaml.Yaml

// Restart lambda shared by several composables; the class id selects which one is invoked again.
public class `ProxiesScreenKt$$ExternalSyntheticLambda65` : Function2<Any?, Any?, Any?> {
    /**
     * Selects the branch in invoke. Ids 0 to 5 each map to one composable, and 6 or any other
     * value falls to the else branch.
     */
    @JvmField
    public val `$r8$classId`: Byte

    /**
     * Untyped slot whose meaning depends on the class id: a LatencySlotState for id 0, a Modifier
     * for id 1, the subtitle for id 4 and a Yaml for id 6.
     */
    @JvmField
    public val `f$0`: Any?

    @JvmField
    public val `f$1`: Boolean

    /**
     * Second untyped slot. It holds a string label or title for ids 0, 2, 3, 4 and 6, and a lambda
     * for ids 1 and 5.
     */
    @JvmField
    public val `f$2`: Any?

    @JvmField
    public val `f$3`: Int

    /**
     * Builds an id 4 instance. The title goes into f$2 and the subtitle into f$0, and branch 4
     * reads them back from those same slots, so changing only one side would swap the two texts.
     */
    public constructor(changed: Int, title: String?, subtitle: String?, flag: Boolean) {
        this.`$r8$classId` = 4
        this.`f$2` = title
        this.`f$0` = subtitle
        this.`f$1` = flag
        this.`f$3` = changed
    }

    override fun invoke(composer: Any?, changed: Any?): Any? {
        val classId = this.`$r8$classId`
        // Flags captured at creation; the invoke argument changed is ignored. Branches 0 to 5 set
        // the lowest bit before updateChangedFlags, so 6 becomes 7 and 7 stays 7.
        val changedFlags = this.`f$3`
        val flag = this.`f$1`
        val unit = Unit
        val first = this.`f$0`
        val second = this.`f$2`
        when (classId.toInt()) {
            0 -> {
                // The casts are nullable, so a null slot reaches the composable as null. A slot
                // holding the wrong type fails with a ClassCastException.
                val state = first as LatencySlotState?
                val label = second as String?
                val gapComposer = composer as GapComposer?
                ProxiesScreenKt.LatencySlotContent(state, flag, label, gapComposer, Updater.updateChangedFlags(changedFlags or 1))
                return unit
            }
            1 -> {
                val modifier = first as Modifier?
                val content = second as Function1<*, *>?
                val gapComposer = composer as GapComposer?
                DpKt.ViewfinderExternalSurface_JQ_Ljw8(modifier, flag, content, gapComposer,
                    Updater.updateChangedFlags(changedFlags or 1))
                return unit
            }
            2 -> {
                val label = second as String?
                val content = first as Function2<*, *, *>?
                val gapComposer = composer as GapComposer?
                RemoteIconKt.CupertinoTextFieldDecorator(flag, label, content, gapComposer,
                    Updater.updateChangedFlags(changedFlags or 1))
                return unit
            }
            3 -> {
                val label = second as String?
                val content = first as ComposableLambdaImpl?
                val gapComposer = composer as GapComposer?
                RemoteIconKt.CupertinoCellTrailing(label, flag, content, gapComposer, Updater.updateChangedFlags(changedFlags or 1))
                return unit
            }
            4 -> {
                val title = second as String?
                val subtitle = first as String?
                val gapComposer = composer as GapComposer?
                RemoteIconKt.CupertinoCellLabels(title, subtitle, flag, gapComposer, Updater.updateChangedFlags(changedFlags or 1))
                return unit
            }
            5 -> {
                val app = first as InstalledApp?
                val onClick = second as Function0<*>?
                val gapComposer = composer as GapComposer?
                CoreScreenKt.AppItemCell(app, flag, onClick, gapComposer, Updater.updateChangedFlags(changedFlags or 1))
                return unit
            }
            else -> {
                // Reached for id 6 and for any id without its own branch. Here f$1 and f$3 are
                // passed as SettingsCoreSection's own arguments, and the flags come from
                // updateChangedFlags(1) rather than from f$3.
                val label = second as String?
                val yaml = first as Yaml?
                val gapComposer = composer as GapComposer?
                val updateChangedFlags = Updater.updateChangedFlags(1)
                CoreScreenKt.SettingsCoreSection(label, this.`f$1`, this.`f$3`, yaml, gapComposer, updateChangedFlags)
                return unit
            }
        }
    }

    /**
     * General constructor taking the id directly. It suits ids whose branch reads first from f$0
     * and second from f$2, such as 0, 1 and 5.
     */
    public constructor(classId: Byte, changed: Int, first: Any?, second: Any?, flag: Boolean) {
        this.`$r8$classId` = classId
        this.`f$0` = first
        this.`f$1` = flag
        this.`f$2` = second
        this.`f$3` = changed
    }

    /**
     * Builds an id 6 instance. value fills f$3, which the else branch hands on as a plain
     * argument, and yaml fills f$0.
     */
    public constructor(label: String?, flag: Boolean, value: Int, yaml: Yaml?, changed: Int) {
        this.`$r8$classId` = 6
        this.`f$2` = label
        this.`f$1` = flag
        this.`f$3` = value
        this.`f$0` = yaml
    }

    /**
     * Id 3 layout: content goes into f$0 and the label into f$2, matching branch 3's casts to
     * ComposableLambdaImpl and String.
     */
    public constructor(label: String?, flag: Boolean, content: ComposableLambdaImpl?, changed: Int) {
        this.`$r8$classId` = 3
        this.`f$2` = label
        this.`f$1` = flag
        this.`f$0` = content
        this.`f$3` = changed
    }

    /**
     * Id 2 uses the same slot layout as id 3, but f$0 holds a Function2 that branch 2 passes to
     * CupertinoTextFieldDecorator.
     */
    public constructor(flag: Boolean, label: String?, content: Function2<*, *, *>?, changed: Int) {
        this.`$r8$classId` = 2
        this.`f$1` = flag
        this.`f$2` = label
        this.`f$0` = content
        this.`f$3` = changed
    }
}
