/*
 * One choice in the app filter, where packageName may be null but the label may not.
 */
package com.github.welbebex.android.ui.screens

data class RequestAppOption(val packageName: String?, val label: String)
