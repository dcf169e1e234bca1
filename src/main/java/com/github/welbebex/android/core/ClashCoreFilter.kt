/*
 * Adapts a stored function to java.util.function.Predicate, passing test's argument through and
 * casting the returned value to Boolean.
 */
package com.github.welbebex.android.core

import com.dokar.quickjs.`QuickJs$$ExternalSyntheticLambda1`
import java.util.function.Predicate
import kotlin.jvm.functions.Function1

// Predicate backed by one of two boolean-returning functions, chosen by kind.
class ClashCoreFilter(private val function: Function1<*, *>, private val kind: Byte) : Predicate<Any?> {
    /**
     * Kind 0 uses QuickJs$$ExternalSyntheticLambda1 and every other kind uses ClashCoreCondition;
     * a non-Boolean result makes the cast throw.
     */
    override fun test(t: Any?): Boolean = when (kind.toInt()) {
        0 -> (function as `QuickJs$$ExternalSyntheticLambda1`)(t) as Boolean
        else -> (function as ClashCoreCondition)(t) as Boolean
    }
}
