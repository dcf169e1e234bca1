/*
 * Bundles the callbacks of the profiles dialog into one value, which can be passed around and
 * compared by the data-class equals.
 */
package com.github.welbebex.android.ui.screens

/**
 * Only onNavigateToOverride is nullable; every other callback must always be supplied.
 */
data class ProfilesDialogActions(
    val readClipboardText: Function0<Any?>,
    val onAddSubscription: Function2<Any?,Any?,Any?>,
    val onUpdateProfile: Function1<Any?,Any?>,
    val onRefreshSubscription: Function1<Any?,Any?>,
    val onDeleteProfile: Function1<Any?,Any?>,
    val onNavigateToOverride: Function1<Any?,Any?>?,
    val onNavigateToQrScan: Function0<Any?>,
    val onLaunchImportFile: Function0<Any?>,
    val onPreFillConsumed: Function0<Any?>,
    val onRemoveDeletedLocalProfile: Function1<Any?,Any?>,
)
