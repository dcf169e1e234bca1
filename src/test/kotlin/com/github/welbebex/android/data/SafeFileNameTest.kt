/*
 * Checks that resolveChild trims the name and refuses .. paths, and that sanitize refuses a
 * 201-character name.
 */
package com.github.welbebex.android.data

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SafeFileNameTest {
    @Test
    fun resolvesOnlyPlainNamesInsideTheDirectory() {
        val dir = File(ApplicationProvider.getApplicationContext<Context>().filesDir, "profiles").apply { mkdirs() }
        assertEquals(File(dir, "abc.yaml"), SafeFileName.resolveChild(dir, " abc.yaml "))
        assertNull(SafeFileName.resolveChild(dir, "../secret"))
        assertNull(SafeFileName.resolveChild(dir, ".."))
        assertNull(SafeFileName.sanitize("a".repeat(201)))
    }
}
