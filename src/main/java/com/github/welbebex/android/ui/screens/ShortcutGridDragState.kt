/*
 * Holds a drag gesture's observable Compose state. Composables that read any field recompose when
 * it changes. The fields cover the dragged id, the pointer offset, the start and hover slots, and
 * the start slot coordinates.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

class ShortcutGridDragState {
    var activeDraggedId by mutableStateOf<String?>(null)
    var dragOffset by mutableStateOf(Offset.Zero)
    /**
     * Both slot indices start at -1, which is outside any valid list index.
     */
    var initialSlotIndex by mutableIntStateOf(-1)
    var hoverSlotIndex by mutableIntStateOf(-1)
    var startSlotX by mutableFloatStateOf(0f)
    var startSlotY by mutableFloatStateOf(0f)
}
