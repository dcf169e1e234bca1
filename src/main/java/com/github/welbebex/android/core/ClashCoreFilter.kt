/*
 * Adapts a stored function to java.util.function.Predicate, passing test's argument through and
 * casting the returned value to Boolean.
 */
package com.github.welbebex.android.core

import java.util.function.Predicate
import kotlin.jvm.functions.Function1

// Predicate backed by one of two boolean-returning functions, chosen by kind.
class ClashCoreFilter(private val function: Function1<*, *>, private val kind: Byte) : Predicate<Any?> {
    /**
     * Every kind uses a ClashCoreLambda7 (kind 0, QuickJS's own filter, is library code and stays
     * out); a non-Boolean result makes the cast throw.
     */
    override fun test(t: Any?): Boolean = when (kind.toInt()) {
        else -> (function as ClashCoreLambda7)(t) as Boolean
    }
}
