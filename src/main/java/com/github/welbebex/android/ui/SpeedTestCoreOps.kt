/*
 * Gathers four independent suspend helpers with no shared state. Two wrap their arguments into
 * suspend blocks, run them on Dispatchers.IO and return whatever those blocks produce. The others
 * pass a drag scope held by the anchors to a drag block, and reduce several constraint states to
 * the one state to emit.
 */
package com.github.welbebex.android.ui

import androidx.compose.foundation.gestures.`DraggableNode$drag$2`
import androidx.compose.material3.internal.`AnchoredDraggableState$draggableState$1$dragScope$1`
import androidx.compose.runtime.NestedContentMap
import androidx.work.impl.constraints.ConstraintsState
import com.github.welbebex.android.receiver.`BootReceiver$onReceive$1`
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.`FlowKt__ShareKt$launchSharing$1`
import kotlinx.coroutines.withContext

private class SpeedTestCoreOps {
    // Runs the core call taking two strings on the IO dispatcher.
    @Suppress("UNCHECKED_CAST")
    suspend fun callWithStrings(first: String, second: String): Any? =
        withContext(
            Dispatchers.IO,
            `FlowKt__ShareKt$launchSharing$1`(first, second, null, 11, false) as suspend CoroutineScope.() -> Any?
        )

    // Hands the drag scope held by the anchors to the drag block.
    @Suppress("UNCHECKED_CAST")
    suspend fun runDrag(anchors: NestedContentMap, block: `DraggableNode$drag$2`) {
        // A contentMap of any other type throws ClassCastException here.
        val dragScope = anchors.contentMap as `AnchoredDraggableState$draggableState$1$dragScope$1`
        (block as suspend (Any?) -> Any?).invoke(dragScope)
    }

    // Emits the first unmet constraint state, or ConstraintsMet when every constraint is met.
    suspend fun emitCombinedState(collector: FlowCollector<ConstraintsState>, states: Array<ConstraintsState>) {
        // The first unmet state wins. For example, [Met, NotMet(a), NotMet(b)] gives NotMet(a),
        // and an empty array gives ConstraintsMet.
        val state = states.firstOrNull { it != ConstraintsState.ConstraintsMet } ?: ConstraintsState.ConstraintsMet
        // Exactly one state is emitted per call.
        collector.emit(state)
    }

    // Runs the core call taking a name and a callback on the IO dispatcher.
    @Suppress("UNCHECKED_CAST")
    suspend fun callWithCallback(name: String, callback: Function2<*, *, *>): Any? =
        withContext(
            Dispatchers.IO,
            `BootReceiver$onReceive$1`(name, callback, null) as suspend CoroutineScope.() -> Any?
        )
}
