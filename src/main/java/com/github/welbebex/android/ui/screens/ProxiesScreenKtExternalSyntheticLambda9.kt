/*
 * Serves as a no-argument factory with two behaviours, chosen by the classId that each secondary
 * constructor fixes. With classId 0 it maps each expanded, non-empty group to its nodes, sorted by
 * the configured mode and delay cache, filtered by the search text and split into rows. Any other
 * classId builds a ViewFactoryHolder for an Android view and returns that holder's layout node.
 * Both behaviours reuse the six generic fields, so what each field holds depends on classId.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import android.view.View

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.viewinterop.ViewFactoryHolder

import com.github.kr328.clash.core.model.ProxyGroup

import okhttp3.Request

/**
 * Shared factory lambda. Variant 0 builds the chunked node rows of every expanded group,
 * any other variant creates the layout node hosting an Android view.
 */
class ProxiesScreenKtExternalSyntheticLambda9 private constructor(
    val classId: Byte,
    val listOrContext: Any?,
    val expansionOrFactory: Any?,
    val stateOrParent: Any?,
    val configOrRegistry: Any?,
    val filterOrView: Any?,
    val chunkSizeOrHash: Int
) : Function0<Any?> {

    /**
     * Sets classId to 1, placing view in filterOrView and compositeKeyHash in chunkSizeOrHash to
     * match the casts in the else branch.
     */
    constructor(
        context: Context?,
        factory: Function1<*, *>?,
        parent: GapComposer.CompositionContextImpl?,
        registry: SaveableStateRegistry?,
        compositeKeyHash: Int,
        view: View?
    ) : this(1, context, factory, parent, registry, view, compositeKeyHash)

    /**
     * Sets classId to 0 for the node-row map; chunkSize must be positive, because chunked rejects
     * zero or negative sizes.
     */
    constructor(
        groupNames: List<*>?,
        expansion: Request.Builder?,
        state: ProxiesState?,
        config: ProxiesDisplayConfig?,
        filter: String?,
        chunkSize: Int
    ) : this(0, groupNames, expansion, state, config, filter, chunkSize)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (classId.toInt()) {
            0 -> {
                val groupNames = listOrContext as List<String>
                val expansion = expansionOrFactory as Request.Builder
                val state = stateOrParent as ProxiesState
                val config = configOrRegistry as ProxiesDisplayConfig
                val filter = filterOrView as String?
                // Only expanded groups with nodes get rows, each row holding chunkSizeOrHash nodes
                return buildMap<String, Any?> {
                    // Entries follow the order of groupNames, since buildMap keeps insertion
                    // order.
                    for (groupName in groupNames) {
                        // A group counts as expanded only when the map held in expansion.body has
                        // true for its name; a missing entry or false skips it.
                        if ((expansion.body as SnapshotStateMap<String, Boolean>)[groupName] == true) {
                            val group = state.groupMap[groupName] as ProxyGroup?
                            val proxies = group?.proxies ?: emptyList()
                            if (proxies.isNotEmpty()) {
                                // Sorting runs before filtering, so the filter sees nodes already
                                // in nodeSortMode order.
                                val filtered = ProxiesScreenKt.filterIndexedProxies(
                                    filter,
                                    ProxiesScreenKt.sortIndexedProxies(
                                        proxies, config.nodeSortMode, state.delayCache, groupName
                                    )
                                )
                                // Example: 7 matching nodes with chunkSizeOrHash 3 give rows of 3,
                                // 3 and 1. A group whose filter leaves no nodes still gets an
                                // entry, holding an empty row list.
                                put(groupName, filtered.chunked(chunkSizeOrHash))
                            }
                        }
                    }
                }
            }
            else -> {
                val context = listOrContext as Context
                val factory = expansionOrFactory as Function1<Context, View>
                val parent = stateOrParent as GapComposer.CompositionContextImpl
                val registry = configOrRegistry as SaveableStateRegistry?
                val owner = filterOrView as AndroidComposeView
                // The composite key hash travels in chunkSizeOrHash, and only the holder's
                // layoutNode is returned.
                return ViewFactoryHolder(context, factory, parent, registry, chunkSizeOrHash, owner).layoutNode
            }
        }
    }
}
