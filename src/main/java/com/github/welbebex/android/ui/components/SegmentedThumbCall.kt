/*
 * Replays a SegmentedThumb call with the index, offset and pressed state fixed at construction.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.Composable

private class SegmentedThumbCall(
    val index: Int,
    val offset: Float,
    val pressed: Boolean,
) {
    @Composable
    operator fun invoke() {
        SegmentedThumb(index, offset, pressed)
    }
}
