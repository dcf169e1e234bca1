/*
 * Slot content shared by several pieces of the core and proxies screens, chosen by classId.
 * classId 0 draws a provider update control: a secondary-colored status text while active is true,
 * otherwise a tappable box with an update label that calls onAction. classIds 1 to 3 hand
 * language, onAction and active to ModeRow, DashboardShortcutsHeader or QuickNodeSpeedTestAction.
 * Any other classId hands them to ProxiesScreenHeader.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.core.model.TunnelMode
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.iosFocusRing
import com.github.welbebex.android.ui.theme.LoonInfoText
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.body
import com.github.welbebex.android.ui.theme.calloutLarge

/**
 * classId 0：提供者更新按钮（更新中显示文字）；1..3 及其他：按相同参数重新调用对应的行/标题。
 */
class CoreScreenSlotLambda private constructor(
    val classId: Byte,
    val active: Boolean,
    val language: String,
    val onAction: () -> Unit
) : @Composable () -> Unit {
    /**
     * Builds classId 0, the provider update control.
     */
    constructor(
        language: String,
        onAction: () -> Unit,
        active: Boolean
    ) : this(0, active, language, onAction)

    /**
     * The caller chooses classId here, and changedFlags is not stored.
     */
    constructor(
        language: String,
        active: Boolean,
        onAction: () -> Unit,
        changedFlags: Int,
        classId: Byte
    ) : this(classId, active, language, onAction)

    /**
     * Always builds classId 3, which recomposes QuickNodeSpeedTestAction.
     */
    constructor(
        active: Boolean,
        language: String,
        onAction: () -> Unit,
        changedFlags: Int
    ) : this(3, active, language, onAction)

    @Composable override fun invoke() {
        when (classId.toInt()) {
            0 -> {
                // The Compose compiler skips this content while nothing it reads has changed.
                // When skipped, the earlier output stays in place.
                    // While active, only the status text is shown, so there is nothing to tap
                    // until active turns false.
                    if (active) {
                        Text(
                            AppStrings.get("core_provider_updating", language),
                            color = LoonTextSecondary, style = calloutLarge()
                        )
                    } else {
                        // The box is at least 48 by 48 dp, has a focus ring with 10 dp rounded
                        // corners, and calls onAction on click.
                        val modifier = Modifier
                            .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                            .iosFocusRing(RoundedCornerShape(10.dp))
                            .clickable(onClick = onAction)
                        // The box measure policy centers the label inside the tappable area.
                        // Box creates the node or reuses it, then sets the measure
                        // policy, locals, key hash and modifier in that order.
                        Box(modifier, contentAlignment = Alignment.Center) {
                        val label = AppStrings.get("core_provider_update", language)
                        val infoColor = LoonInfoText
                        val style: TextStyle = body()
                        // The label is drawn semi-bold in the info color using the body text
                        // style.
                        Text(
                            label, color = infoColor, fontWeight = FontWeight.SemiBold,
                            style = style
                        )
                        // The closing brace closes the box node after the label.
                        }
                    }
            }
            1 -> {
                // Cases 1 to 3 and the default each recompose a whole composable with the captured
                // values; the Compose compiler supplies the composer and changed bits.
                // ModeRow shows a TunnelMode, which nothing captured here carries, so it gets the
                // app's default mode RULE.
                ModeRow(language, TunnelMode.RULE, onAction)
            }
            2 -> {
                DashboardShortcutsHeader(language, onAction, active)
            }
            3 -> {
                QuickNodeSpeedTestAction(language, onAction, active)
            }
            else -> {
                // Any classId above 3 ends up here, which the second constructor allows.
                // The header takes no active flag, so only language and onAction are passed.
                ProxiesScreenHeader(language, onAction)
            }
        }
    }
}
