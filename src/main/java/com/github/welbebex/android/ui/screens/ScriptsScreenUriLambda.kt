/*
 * Receives a nullable Uri and, when it is non-null, launches a coroutine in the stored scope that
 * carries the callback, the err text, the context and that Uri. Two constructors with swapped
 * parameter orders differ only in the classId they set, and classId alone picks which coroutine
 * body is started.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import android.net.Uri
import androidx.camera.camera2.pipe.core.`MutexesKt$withLockLaunch$1`
import androidx.compose.foundation.gestures.`DraggableNode$drag$2`
import kotlinx.coroutines.AwaitKt
import kotlinx.coroutines.CoroutineScope

// 脚本列表：URI 回调 lambda
class ScriptsScreenUriLambda : Function1<Uri?, Unit> {
    /**
     * Set only by the constructors: 1 from the context-first one and 0 from the callback-first
     * one; any value other than 0 takes the else branch.
     */
    val classId: Byte
    val scope: CoroutineScope
    val context: Context
    val err: String
    val callback: Function1<*, *>

    constructor(scope: CoroutineScope, context: Context, err: String, callback: Function1<*, *>) {
        classId = 1
        this.scope = scope
        this.context = context
        this.err = err
        this.callback = callback
    }

    constructor(scope: CoroutineScope, callback: Function1<*, *>, err: String, context: Context) {
        classId = 0
        this.scope = scope
        this.callback = callback
        this.err = err
        this.context = context
    }

    override fun invoke(uri: Uri?) {
        when (classId.toInt()) {
            // Both branches ignore a null Uri, so neither a coroutine nor the callback runs for
            // it.
            0 -> if (uri != null) {
                AwaitKt.`launch$default`(
                    scope, null, null,
                    `MutexesKt$withLockLaunch$1`(callback, err, context, uri, null, 8.toByte()), 3
                )
            }
            else -> if (uri != null) {
                AwaitKt.`launch$default`(
                    scope, null, null,
                    `DraggableNode$drag$2`(callback, err, context, uri, null, 15.toByte()), 3
                )
            }
        }
    }
}
