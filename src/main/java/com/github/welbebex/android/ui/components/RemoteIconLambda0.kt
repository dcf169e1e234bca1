/*
 * Calls RemoteIcon again when classId is 0 or 1, and QrCameraUnavailableCard for any other
 * classId. The card takes iconName as its appLanguage. Both calls receive the stored modifier,
 * and the Compose compiler passes the composer and the changed flags of this restart lambda.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.github.welbebex.android.ui.screens.QrCameraUnavailableCard

class RemoteIconLambda0(
    private val iconName: String,
    private val modifier: Modifier,
    private val changed: Int,
    private val classId: Byte,
) : @Composable () -> Unit {
    // classId selects which composable this lambda re-invokes
    @Composable override fun invoke() {
        // The Compose compiler passes the composer and the changed flags of this restart lambda.

        when (classId.toInt()) {
            // classIds 0 and 1 share this branch and make the same RemoteIcon call.
            0, 1 -> {
                RemoteIcon(
                    iconName,
                    modifier,
                )
            }

            else -> {
                QrCameraUnavailableCard(
                    appLanguage = iconName,
                    modifier = modifier,
                )
            }
        }
    }
}
