/*
 * Describes one installed package for display, with an optional icon.
 */
package com.github.welbebex.android.data

import android.graphics.drawable.Drawable

data class InstalledApp(
    @JvmField val packageName: String,
    val label: String,
    val isSystem: Boolean,
    val icon: Drawable? = null
)
