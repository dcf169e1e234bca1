/*
 * Language values of the app's language setting that callers name. The stored setting
 * ("app_language") holds one of "SYSTEM", "en", "zh" or "ru"; SYSTEM follows the device's locale.
 */
package com.github.welbebex.android.ui

object AppLanguage {
    /** Follow the device's language instead of a fixed one; also what an empty setting means. */
    const val SYSTEM = "SYSTEM"
}
