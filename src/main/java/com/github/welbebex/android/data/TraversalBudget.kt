/*
 * Bounds one walk over a config tree (YAML maps and lists, JSON elements) that a script produced
 * or will receive: at most MAX_DEPTH levels, MAX_NODES nodes in total, and no container reached
 * again while it is still being walked (a cycle). ConfigScriptSupport's converters call enter
 * before descending into a container, remove it from [onPath] when they leave it, and call
 * countScalar for each leaf.
 */
package com.github.welbebex.android.data

import java.util.Collections
import java.util.IdentityHashMap

class TraversalBudget {
    /** Containers on the current path, compared by identity. */
    val onPath: MutableSet<Any?> = Collections.newSetFromMap(IdentityHashMap())
    private var nodes = 0

    /** Counts [container] at [depth] and marks it as on the path; throws past a limit or on a cycle. */
    fun enter(depth: Int, container: Any?) {
        if (depth > MAX_DEPTH) throw IllegalStateException("Config nesting depth exceeds limit ($MAX_DEPTH)")
        countNode()
        if (!onPath.add(container)) throw IllegalStateException("Config contains a circular reference")
    }

    fun countScalar() = countNode()

    private fun countNode() {
        if (++nodes > MAX_NODES) throw IllegalStateException("Config node count exceeds limit ($MAX_NODES)")
    }

    private companion object {
        const val MAX_DEPTH = 64
        const val MAX_NODES = 1_000_000
    }
}
