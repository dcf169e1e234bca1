/*
 * The lazy-list positions of the profiles, logs and rules sub-screens, hoisted above the overlay
 * by MainAppScreen so that a sub-screen closed and opened again finds its place. Two offset maps
 * sit beside them: saved survives recreation (MainAppScreen saves it), transient lives only as
 * long as the composition.
 */
package com.github.welbebex.android.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshots.SnapshotStateMap

class MainLazyListStates(
    val profilesListState: LazyListState,
    val logsListState: LazyListState,
    val rulesListState: LazyListState,
    val savedScrollOffsets: SnapshotStateMap<String, Int>,
    val transientScrollOffsets: SnapshotStateMap<String, Int>,
)
