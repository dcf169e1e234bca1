/*
 * Holds the eleven arguments of a proxies layout call plus its change flags. On invoke, it passes
 * them back in the same order, with the given composer, to the layout picked by the class id. This
 * lets that layout be composed again on its own.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import com.github.welbebex.android.ui.components.IosHapticHelper
import okhttp3.Request

// Restart lambda for the tabs (class id 0) and list (other ids) proxy layouts.
public class `ProxiesScreenKt$$ExternalSyntheticLambda79`(
    groups: List<*>?,
    state: ProxiesState?,
    config: ProxiesDisplayConfig?,
    callbacks: ProxiesCallbacks?,
    builder: Request.Builder?,
    helper: IosHapticHelper?,
    flag: Boolean,
    label: String?,
    secondLabel: String?,
    content: Function2<*, *, *>?,
    modifier: Modifier?,
    changed: Int,
    classId: Byte
) : Function2<Any?, Any?, Any?> {
    @JvmField
    public val `$r8$classId`: Byte = classId

    @JvmField
    public val `f$0`: List<*>? = groups

    @JvmField
    public val `f$1`: ProxiesState? = state

    @JvmField
    public val `f$2`: ProxiesDisplayConfig? = config

    @JvmField
    public val `f$3`: ProxiesCallbacks? = callbacks

    @JvmField
    public val `f$4`: Request.Builder? = builder

    @JvmField
    public val `f$5`: IosHapticHelper? = helper

    @JvmField
    public val `f$6`: Boolean = flag

    @JvmField
    public val `f$7`: String? = label

    @JvmField
    public val `f$8`: String? = secondLabel

    @JvmField
    public val `f$9`: Function2<*, *, *>? = content

    @JvmField
    public val `f$10`: Modifier? = modifier

    /**
     * Flags captured at creation; the invoke argument changed is ignored. This value, with bit 0
     * set, is what reaches the layout, so 4 becomes 5.
     */
    @JvmField
    public val `f$11`: Int = changed

    override fun invoke(composer: Any?, changed: Any?): Any? {
        val classId = this.`$r8$classId`
        val unit = Unit
        val changedFlags = this.`f$11`
        // Every id other than 0 renders the list layout.
        when (classId.toInt()) {
            0 -> {
                val gapComposer = composer as GapComposer?
                val updateChangedFlags = Updater.updateChangedFlags(changedFlags or 1)
                // The fields are passed by position, so their order must match the parameter lists
                // of both layouts.
                ProxiesScreenKt.ProxiesTabsModeContent(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`,
                    gapComposer, updateChangedFlags)
                return unit
            }
            else -> {
                val gapComposer = composer as GapComposer?
                val updateChangedFlags = Updater.updateChangedFlags(changedFlags or 1)
                ProxiesScreenKt.ProxiesListModeContent(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`,
                    gapComposer, updateChangedFlags)
                return unit
            }
        }
    }
}
