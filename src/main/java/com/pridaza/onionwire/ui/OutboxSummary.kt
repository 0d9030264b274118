/*
 * Counts queued and failed send rows and turns them, plus the first error, into one status note.
 */
package com.pridaza.onionwire.ui

/**
 * Counts of send rows by state, with the first send error if any.
 */
data class OutboxSummary(
    val queued: Int = 0,
    val failed: Int = 0,
    val firstError: String? = null,
) {
    val note: String?
        get() {
            // A missing error becomes "unknown". When both counts are positive, the failed count
            // is left out of the note.
            val reason = shortSendReason(firstError ?: "unknown")
            return when {
                queued == 0 && failed == 0 -> null
                failed == 0 -> "$queued queued"
                queued == 0 && failed == 1 -> "send failed: $reason"
                queued == 0 -> "send failed: $reason ($failed failed)"
                else -> "$queued queued, send failed: $reason"
            }
        }

    val hasFailures: Boolean get() = failed > 0
}
