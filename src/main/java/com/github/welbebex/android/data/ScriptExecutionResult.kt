/*
 * Pairs the output YAML with the applied count and the failed and stripped key names.
 */
package com.github.welbebex.android.data

data class ScriptExecutionResult(
    val yaml: String,
    val applied: Int = 0,
    val failed: List<String> = emptyList(),
    val strippedProtectedKeys: List<String> = emptyList(),
)
