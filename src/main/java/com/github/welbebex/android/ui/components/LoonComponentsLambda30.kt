/*
 * Binds a fixed choice to an Int? callback: classId 0, 1 or 2 passes that same number, and any
 * other classId passes null.
 */
package com.github.welbebex.android.ui.components

class LoonComponentsLambda30(
    private val function: (Int?) -> Unit,
    private val classId: Byte,
) : () -> Unit {
    // classId selects the value passed to the callback
    override fun invoke() {
        when (classId.toInt()) {
            0 -> function(0)
            1 -> function(1)
            2 -> function(2)
            else -> function(null)
        }
    }
}
