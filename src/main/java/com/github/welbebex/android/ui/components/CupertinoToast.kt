/*
 * Keeps one app-wide toast slot as a StateFlow. show builds a CupertinoToastData with a new id and
 * replaces whatever is current, so a newer call supersedes the visible toast at once.
 */
package com.github.welbebex.android.ui.components

import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Manages the global lifecycle of [CupertinoToastData].
 *
 * Provides a single point of truth for toasts so that multiple components
 * can trigger them without needing a local state hoisted to the top-level view.
 */
object CupertinoToast {

    /**
     * incrementAndGet makes ids start at 1 and stay unique across threads. Because StateFlow skips
     * values equal to its current one, the id lets two identical messages in a row still emit.
     */
    private val nextId = AtomicLong(0L)

    private val _currentToast = MutableStateFlow<CupertinoToastData?>(null)
    /**
     * The currently visible toast, or null if there is no active toast.
     * Collect this flow in your top-level composable to render the toast.
     */
    val currentToast: StateFlow<CupertinoToastData?> = _currentToast.asStateFlow()

    /**
     * Displays a toast notification.
     *
     * @param message The primary text to show.
     * @param iconRes Optional icon drawable resource ID.
     * @param isError Marks the toast as an error (red ✕ instead of the green ✓).
     * @param durationMs How long the toast stays on screen before auto-clearing; 0 keeps it until
     *   dismissed or replaced.
     */
    fun show(
        message: String,
        iconRes: Int? = null,
        isError: Boolean = false,
        durationMs: Long = 2_000L,
    ) {
        val newToast = CupertinoToastData(
            id = nextId.incrementAndGet(),
            durationMs = durationMs,
            message = message,
            iconRes = iconRes,
            isDestructive = isError
        )
        // Overwrites without queuing; a toast shown earlier is lost from the flow.
        _currentToast.value = newToast
    }

    /**
     * Clears the toast with [id] if it is still the current one, so a toast shown meanwhile is not
     * cleared by its predecessor's timer.
     */
    fun dismiss(id: Long) {
        _currentToast.compareAndSet(_currentToast.value?.takeIf { it.id == id } ?: return, null)
    }
}
