/*
 * Calls RemoteIcon again when classId is 0 or 1, and QrCameraUnavailableCard for any other
 * classId. The card reuses iconName as its message text. Both calls receive the stored modifier,
 * the composer passed to invoke, and changed flags derived from the stored changed value.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import com.github.welbebex.android.ui.screens.QrCameraUnavailableCard

class RemoteIconLambda0(
    private val iconName: String,
    private val modifier: Modifier,
    private val changed: Int,
    private val classId: Byte,
) : (GapComposer, Int) -> Unit {
    // classId selects which composable this lambda re-invokes
    override fun invoke(composer: GapComposer, force: Int) {
        // Or-ing with 1 sets the lowest bit, so a changed value of 4 becomes 5 before it goes to
        // updateChangedFlags.
        val flags = changed or 1

        when (classId.toInt()) {
            // classIds 0 and 1 share this branch and make the same RemoteIcon call.
            0, 1 -> {
                RemoteIcon(
                    iconName,
                    modifier,
                    composer,
                    Updater.updateChangedFlags(flags),
                )
            }

            else -> {
                QrCameraUnavailableCard(
                    message = iconName,
                    modifier = modifier,
                    composer = composer,
                    changed = Updater.updateChangedFlags(flags),
                )
            }
        }
    }
}
