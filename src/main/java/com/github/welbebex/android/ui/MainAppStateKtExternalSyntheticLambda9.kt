/*
 * Turns one MutableState into a one-argument callback whose behaviour is chosen per instance by
 * classId, so many different callbacks share one class. Most tags cast the argument, store it into
 * the state and return Unit. Tags 1 and 3 instead treat the state's value as a function and call
 * it, and tag 22 replaces a stored list with a filtered copy. Tag 2 was CameraX's own viewfinder
 * onDispose object, merged in here; the library's copy is the one built.
 */
package com.github.welbebex.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import com.github.welbebex.android.data.ProfileItem

// Shared callback class; classId selects which state update a given instance performs.
class MainAppStateKtExternalSyntheticLambda9(
    private val state: MutableState<Any?>,
    private val classId: Byte
) : (Any?) -> Any? {

    /**
     * If a cast does not match the argument's type, it throws, so each instance must only be given
     * values of the type its tag expects. Non-null casts such as tag 9 also fail on null, while
     * nullable ones such as tag 0 store null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any?): Any? {
        val unit = Unit
        when (classId.toInt()) {
            0 -> {
                state.value = o as String?
                return unit
            }
            1 -> {
                val f = o as Float
                // The state must hold a function. The Float is passed to it, and the numeric
                // result is converted to Float, so a result of 2 as an Int comes back as 2.0f.
                return ((state.value as (Any?) -> Any?)(f) as Number).toFloat()
            }
            3 -> {
                // The state's function is called with the offset, and its result is dropped.
                val offset = o as Offset
                (state.value as (Any?) -> Any?)(offset)
                return unit
            }
            4 -> {
                state.value = o as LayoutCoordinates?
                return unit
            }
            5 -> {
                state.value = o as LayoutCoordinates?
                return unit
            }
            6 -> {
                state.value = o as LayoutCoordinates?
                return unit
            }
            7 -> {
                state.value = o as LayoutCoordinates?
                return unit
            }
            8 -> {
                state.value = o as UpdateDownloadUiState.ReadyToInstall?
                return unit
            }
            9 -> {
                state.value = o as String
                return unit
            }
            10 -> {
                state.value = o as String?
                return unit
            }
            11 -> {
                state.value = o as String
                return unit
            }
            12 -> {
                state.value = o as String
                return unit
            }
            13 -> {
                state.value = o as String
                return unit
            }
            14 -> {
                state.value = o as String
                return unit
            }
            15 -> {
                state.value = o as String
                return unit
            }
            16 -> {
                state.value = o as String?
                return unit
            }
            17 -> {
                state.value = o as String
                return unit
            }
            18 -> {
                state.value = o as String
                return unit
            }
            19 -> {
                state.value = o as Boolean
                return unit
            }
            20 -> {
                state.value = o as String
                return unit
            }
            21 -> {
                state.value = o as List<*>
                return unit
            }
            22 -> {
                // Remove the given profile from the list held in the state.
                val item = o as ProfileItem
                // This builds a new list rather than editing the old one, keeping every element
                // whose id differs. With ids a, b and c and an item of id b, the state becomes a
                // and c, and all elements sharing that id are removed at once.
                val list = ArrayList<Any?>()
                for (element in state.value as Iterable<*>) {
                    if ((element as ProfileItem).id != item.id) {
                        list.add(element)
                    }
                }
                state.value = list
                return unit
            }
            23 -> {
                state.value = o as String
                return unit
            }
            24 -> {
                state.value = o as String
                return unit
            }
            25 -> {
                state.value = o as String
                return unit
            }
            26 -> {
                state.value = o as String
                return unit
            }
            27 -> {
                state.value = o as String
                return unit
            }
            28 -> {
                state.value = o as Boolean
                return unit
            }
            else -> {
                // Any tag outside 0 to 28, negative Bytes included, stores a String here.
                state.value = o as String
                return unit
            }
        }
    }
}
