/*
 * A one-argument setter that writes an untyped value into the CoreScreenState field chosen by
 * classId. This lets one class act as the callback for four different fields.
 */
package com.github.welbebex.android.ui.screens

/** CoreScreenState 的 updatingGeo / memoryBytes / apiVersion / exportingDiagnostics setter，按 classId 分派。 */
internal class StateSetterLambda(
    val state: CoreScreenState,
    val classId: Byte
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (classId.toInt()) {
            0 -> {
                // The value must match the target field's type. Null is accepted only for
                // updatingGeo and memoryBytes, and any classId from 3 upward writes
                // exportingDiagnostics.
                state.updatingGeo = value as String?
            }
            1 -> {
                state.memoryBytes = value as Long?
            }
            2 -> {
                state.apiVersion = value as String
            }
            else -> {
                state.exportingDiagnostics = value as Boolean
            }
        }
    }
}
