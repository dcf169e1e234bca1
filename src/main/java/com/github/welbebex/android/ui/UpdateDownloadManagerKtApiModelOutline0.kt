/*
 * Declares an empty abstract class that holds no state or behavior.
 */
package com.github.welbebex.android.ui

abstract class UpdateDownloadManagerKtApiModelOutline0 {
}
