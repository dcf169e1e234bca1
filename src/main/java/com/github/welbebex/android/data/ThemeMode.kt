/*
 * The app's theme choice, stored by name under the "theme_mode" preference. AUTO follows the
 * system, LIGHT and DARK force a palette.
 */
package com.github.welbebex.android.data

enum class ThemeMode {
    AUTO,
    LIGHT,
    DARK,
}
