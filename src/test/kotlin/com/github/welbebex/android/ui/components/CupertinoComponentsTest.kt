package com.github.welbebex.android.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CupertinoComponentsTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun switchCellTogglesItsValue() {
        var stored = false
        compose.setContent {
            var checked by remember { mutableStateOf(false) }
            CupertinoSwitchCell("IPv6", checked, { checked = it; stored = it })
        }
        val switch = compose.onNode(isToggleable())
        switch.assertIsOff()
        switch.performClick()
        switch.assertIsOn()
        assertEquals(true, stored)
        switch.performClick()
        switch.assertIsOff()
        assertEquals(false, stored)
    }

    @Test
    fun toastAppearsThroughTheHostAndLeavesAfterItsDuration() {
        compose.setContent { CupertinoToastHost() }
        CupertinoToast.show("Saved", durationMs = 1_500L)
        compose.onNodeWithText("Saved").assertExists()
        compose.mainClock.advanceTimeBy(1_000L)
        compose.onNodeWithText("Saved").assertExists()
        compose.mainClock.advanceTimeBy(1_500L)
        compose.onNodeWithText("Saved").assertDoesNotExist()
        assertNull(CupertinoToast.currentToast.value)
        // A sticky toast (duration 0) stays until it is dismissed.
        CupertinoToast.show("Notice", isError = true, durationMs = 0L)
        compose.mainClock.advanceTimeBy(10_000L)
        compose.onNodeWithText("Notice").assertExists()
        CupertinoToast.dismiss(CupertinoToast.currentToast.value!!.id)
        compose.mainClock.advanceTimeBy(1_000L)
        compose.onNodeWithText("Notice").assertDoesNotExist()
    }

    @Test
    fun alertDialogConfirmAndCancelCallBack() {
        val calls = mutableListOf<String>()
        compose.setContent {
            CupertinoAlertDialog(
                title = "Delete",
                onDismissRequest = { calls += "request" },
                message = "Sure?",
                confirmText = "Delete it",
                dismissText = "Cancel",
                isDestructive = true,
                onConfirm = { calls += "confirm" },
            )
        }
        compose.onNodeWithText("Sure?").assertExists()
        compose.onNodeWithText("Delete it").performClick()
        // Without onDismiss, the cancel button falls back to onDismissRequest.
        compose.onNodeWithText("Cancel").performClick()
        assertEquals(listOf("confirm", "request"), calls)
    }
}
