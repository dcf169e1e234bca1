/*
 * Renders the camera-permission prompt: an explanation row with a shield icon, a divider, and one
 * tappable text action. showRationale switches the subtitle between rationale and body strings,
 * and the action between the open-settings label calling onOpenSettings and the request label
 * calling onRequestPermission. All text is looked up in AppStrings for the given language.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.theme.IosBackground
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.LoonRed
import com.github.welbebex.android.ui.theme.body

/**
 * Shared by the QR permission card; the caller decides showRationale and what each callback does.
 */
@Composable
internal fun CameraPermissionRequiredRows(
    appLanguage: String,
    showRationale: Boolean,
    onRequestPermission: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // onClick is null, so this row reacts to no tap; only the text action below responds.
        SettingsRow(
            title = AppStrings.get("qr_permission_camera_title", appLanguage),
            subtitle = if (showRationale) {
                AppStrings.get("qr_permission_camera_rationale", appLanguage)
            } else {
                AppStrings.get("qr_permission_camera_body", appLanguage)
            },
            showChevron = false,
            icon = {
                SettingsSymbolIcon(
                    symbolName = "lock.shield",
                    fallbackPainter = icIosShieldLock(),
                    contentDescription = AppStrings.get("qr_permission_camera_title", appLanguage),
                    tint = LoonRed,
                )
            },
            onClick = null,
        )
        SettingsDivider()
        // Background comes before clickable, and padding after it, so the whole padded full-width
        // strip is tappable; indication null means a tap shows no ripple.
        Text(
            text = AppStrings.get(
                if (showRationale) "qr_permission_open_settings" else "qr_permission_request",
                appLanguage,
            ),
            color = IosBlue,
            style = body(),
            fontWeight = FontWeight.Medium,
            modifier = Modifier
                .fillMaxWidth()
                .background(IosBackground)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = if (showRationale) onOpenSettings else onRequestPermission,
                )
                .padding(horizontal = 16.dp, vertical = 16.dp),
        )
    }
}
