/*
 * The composition local that carries the app language ("SYSTEM", "en", "zh" or "ru") down the UI,
 * so every screen can look its texts up with AppStrings.get(key, LocalAppLanguage.current).
 * It lives in its own file because a Kotlin AppStrings.kt with top-level declarations would clash
 * with the Java class AppStringsKt, whose static field LocalAppLanguage reads this same object.
 */
package com.github.welbebex.android.i18n

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.github.welbebex.android.ui.AppLanguage

/** Outside any provider the UI follows the device's language. */
val LocalAppLanguage: ProvidableCompositionLocal<String> = staticCompositionLocalOf { AppLanguage.SYSTEM }
