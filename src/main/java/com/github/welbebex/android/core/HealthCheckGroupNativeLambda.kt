package com.github.welbebex.android.core

/** [ClashCore.queryGroup] as a one-argument function, the remaining parameters taking their defaults. */
fun ClashCore.queryGroupFunction(): (String) -> Any? = this::queryGroup
