/*
 * Maps an item index to a value for a lazy list, with the branch fixed by classId. Branches 0, 1
 * and 5 return constant content-type tags for node rows, group rows and grid rows, branch 6
 * returns the item itself as a String, and every other branch returns null. Every branch reads
 * items at the index, so an out-of-range index throws in any branch.
 */
package com.github.welbebex.android.ui.screens

/**
 * Key and content-type provider for indexed lazy items; [classId] selects what is returned.
 */
class ProxiesScreenKtProxyGroupListSectionInlinedItemsIndexed2(
    val items: List<*>,
    val classId: Byte
) : Function1<Int, Any?> {

    // The lambda argument only selects this constructor; it is not used.
    @Suppress("UNUSED_PARAMETER")
    constructor(lambda: Function1<*, *>?, items: List<*>) : this(items, 6)

    override fun invoke(index: Int): Any? {
        val list = items
        return when (classId.toInt()) {
            0 -> {
                list[index] as List<*>?
                "group_node_row"
            }
            1 -> {
                list[index]
                "cupertino_group_row"
            }
            2 -> {
                list[index]
                null
            }
            3 -> {
                list[index]
                null
            }
            4 -> {
                list[index]
                null
            }
            5 -> {
                list[index] as List<*>?
                "proxy_grid_row"
            }
            // The secondary constructor selects this branch; an item that is not a String fails
            // the cast.
            6 -> list[index] as String
            7 -> {
                list[index]
                null
            }
            8 -> {
                list[index]
                null
            }
            else -> {
                list[index]
                null
            }
        }
    }
}
