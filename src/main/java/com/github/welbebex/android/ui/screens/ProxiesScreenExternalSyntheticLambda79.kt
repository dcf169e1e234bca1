/*
 * Holds the eleven arguments of a proxies layout call plus its change flags. On invoke, it passes
 * those the built layouts take to the layout picked by the class id; the Compose compiler passes
 * the composer. This lets that layout be composed again on its own.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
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
) : @Composable () -> Unit {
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
     * Flags captured at creation. They no longer reach the layout: the Compose compiler passes the
     * changed flags of this restart lambda.
     */
    @JvmField
    public val `f$11`: Int = changed

    @Composable override fun invoke() {
        val classId = this.`$r8$classId`
        val unit = Unit
        val changedFlags = this.`f$11`
        // Every id other than 0 renders the list layout.
        when (classId.toInt()) {
            0 -> {
                // The built layouts take the state, config, callbacks, haptics, the captured query
                // and long-press action; (list) no opened groups go in place of the other fields.
                ProxiesTabsModeContent(`f$1`!!, `f$2`!!, `f$3`!!, `f$7` ?: "", `f$5`!!, { a, b -> (`f$9` as Function2<Any?, Any?, Any?>?)?.invoke(a, b) })
                return unit
            }
            else -> {
                ProxiesListModeContent(`f$1`!!, `f$2`!!, `f$3`!!, mutableMapOf(), `f$7` ?: "", `f$5`!!, { a, b -> (`f$9` as Function2<Any?, Any?, Any?>?)?.invoke(a, b) })
                return unit
            }
        }
    }
}
