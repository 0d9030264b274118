package com.pridaza.onionwire.ui

import kotlin.ranges.CharRange

/** Default length cap for a send-failure reason. */
const val FAIL_REASON_BUDGET = 24

// Unicode control + bidi format characters, stripped (not replaced) before bounding: C0/C1
// controls, bidi embeddings/overrides (U+202A–U+202E) and isolates (U+2066–U+2069), the
// direction marks U+200E/U+200F, and the zero-width characters U+200B/U+200C.
private val STRIPPED_C0: CharRange = '\u0000'..'\u001F'
private val STRIPPED_C1: CharRange = '\u007F'..'\u009F'

fun isControlOrBidi(c: Char): Boolean {
    if (c in STRIPPED_C0 || c in STRIPPED_C1) return true
    if (c in '\u202A'..'\u202E' || c in '\u2066'..'\u2069') return true
    if (c == '\u200E' || c == '\u200F') return true
    if (c == '\u200B' || c == '\u200C') return true
    return false
}

/**
 * A bounded, control-stripped short reason from a send-failure string: drops control/bidi
 * characters, then takes the LAST `": "`-separated segment — splitting on the literal `": "`
 * rather than `':'` — falling back to the whole trimmed text when that segment is blank, and caps
 * it at [budget] characters with an ellipsis.
 */
fun shortSendReason(why: String, budget: Int = FAIL_REASON_BUDGET): String {
    val clean = why.filterNot(::isControlOrBidi)
    // For example, "send failed: timeout" gives "timeout". For "a: " the last segment is blank, so
    // the whole trimmed text "a:" is used.
    val short = clean.split(": ").lastOrNull().orEmpty().trim().ifEmpty { clean.trim() }
    if (short.length <= budget) return short
    // With a budget of 24, a 30-character reason keeps 23 characters plus the ellipsis. A budget
    // of 1 gives just "…" and 0 gives "". A negative budget makes take throw.
    return if (budget <= 1) "…".take(budget) else short.take(budget - 1) + "…"
}

/** [shortSendReason] on the receiver, e.g. `raw.shortSendReason(16)`. */
@JvmName("shortSendReasonOf")
fun String.shortSendReason(budget: Int = FAIL_REASON_BUDGET): String = shortSendReason(this, budget)

/**
 * Map a stored message's direction and delivery text to a [Delivery]. Only outgoing (`"out"`)
 * messages have one; anything unrecognised counts as queued.
 */
fun parseDelivery(direction: String, delivery: String?): Delivery? {
    if (direction != "out") return null
    // Matching is case-sensitive after trimming, and a null or blank value counts as queued.
    val state = delivery?.trim().orEmpty()
    return when (state) {
        "", "queued" -> Delivery.Queued
        "sending" -> Delivery.Sending
        "sent" -> Delivery.Sent
        else -> if (state.startsWith("failed")) {
            // The reason is everything after the first ':'. For example, "failed: net: timeout"
            // gives "net: timeout", which shortSendReason cuts to "timeout". A bare "failed"
            // becomes "unknown".
            val reason = state.substringAfter(':', "").trim().ifEmpty { "unknown" }
            Delivery.Failed(shortSendReason(reason))
        } else {
            Delivery.Queued
        }
    }
}

/**
 * Count the pending (queued or sending) and failed messages, keeping the first failure reason.
 */
fun outboxSummary(deliveries: Iterable<Delivery?>): OutboxSummary {
    var pending = 0
    var failed = 0
    var firstReason: String? = null
    for (delivery in deliveries) {
        when (delivery) {
            null, Delivery.Sent -> {}
            is Delivery.Failed -> {
                failed++
                if (firstReason == null) firstReason = delivery.reason
            }
            Delivery.Queued, Delivery.Sending -> pending++
        }
    }
    return OutboxSummary(pending, failed, firstReason)
}
