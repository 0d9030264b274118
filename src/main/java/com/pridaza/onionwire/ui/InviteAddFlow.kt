package com.pridaza.onionwire.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The shared add-contact flow: verify an invite to stage a preview, then add it.
 *
 * The [onDecode] and [onAdd] operations are injected so the flow is unit-testable.
 *
 * The transient fields are plain Compose-observable state.
 */
internal class InviteAddFlow<P, A>(
    private val onDecode: suspend (String) -> P,
    private val onAdd: suspend (String) -> A,
) {
    /** Decoded and verified invite, ready to add. `null` until [verify] succeeds. */
    var preview: P? by mutableStateOf(null)
        private set
    /** The persisted contact once added; doubles as the add-once guard. */
    var added: A? by mutableStateOf(null)
        private set
    /** A decode or add fault, shown inline in place of the preview. */
    var error: String? by mutableStateOf(null)
        private set
    /** True while [verify] is resolving, so a double-tap can't launch a second one. */
    var verifying: Boolean by mutableStateOf(false)
        private set
    /** True while [add] is persisting, so a double-tap can't persist the invite twice. */
    var adding: Boolean by mutableStateOf(false)
        private set
    /** Counts [clear] calls, so a verify that was running across one drops its stale result. */
    private var clears = 0

    /** Return to the entry state, dropping any preview, error, or add result. */
    fun clear() {
        // The in-flight flags are left alone; a running verify or add resets its own flag when it
        // ends, and a running verify then stages no preview or error of the old text.
        clears++
        preview = null
        error = null
        // Resetting this re-arms the add-once guard, so a new invite can be added.
        added = null
    }

    /**
     * Decode the trimmed raw invite and stage its preview. A decode failure becomes an
     * inline [error] rather than throwing.
     */
    suspend fun verify(raw: String) {
        // The check and the set run with no suspension point between them.
        if (verifying) return // a double-tap must not launch a second concurrent decode
        verifying = true
        error = null
        val clearsAtStart = clears
        try {
            // A failed decode leaves any earlier preview in place next to the new error.
            val decoded = onDecode(raw.trim())
            if (clearsAtStart == clears) preview = decoded
        } catch (e: Throwable) {
            if (clearsAtStart == clears) error = e.message ?: e.toString()
        } finally {
            verifying = false
        }
    }

    /**
     * Add the trimmed raw invite to the contact list. A failure becomes an inline
     * [error].
     *
     * Add-once: a no-op once an add has landed, and while an add is in flight.
     */
    suspend fun add(raw: String) {
        if (adding || added != null) return
        adding = true
        error = null
        try {
            // Works from the raw text alone; it does not read or require preview.
            added = onAdd(raw.trim())
        } catch (e: Throwable) {
            // Keep the preview intact and only surface the error, so the user can retry.
            error = e.message ?: e.toString()
        } finally {
            // Reset even after a failure, so the user can retry the add.
            adding = false
        }
    }
}
