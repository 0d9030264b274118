package com.pridaza.onionwire.ui

/**
 * Engine-fact detail for one queued transport row.
 */
data class QueuedRowDetail(
    val attempts: UInt,
    val maxAttempts: UInt,
    val nextInSecs: Long,
) {
    /** Delivery-marker suffix. Example: `queued (try 2/5, retry 30s)`. */
    val text: String = "queued (try $attempts/$maxAttempts, ${retryInText(nextInSecs)})"

    /** Accessibility suffix. Example: `try 2/5, retry 30s`. */
    val announcement: String = "try $attempts/$maxAttempts, ${retryInText(nextInSecs)}"
}
