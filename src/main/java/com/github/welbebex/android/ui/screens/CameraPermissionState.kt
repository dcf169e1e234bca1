/*
 * Pairs the camera permission status with actions to request the permission or open system
 * settings.
 */
package com.github.welbebex.android.ui.screens

data class CameraPermissionState(
    val hasPermission: Boolean,
    val permanentlyDenied: Boolean,
    val requestPermission: () -> Unit,
    val openSettings: () -> Unit,
)
