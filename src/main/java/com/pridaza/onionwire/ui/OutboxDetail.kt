/*
 * Pairs pending chat rows with outbox rows sorted by messageId and builds retry detail for the
 * queued ones. Any mismatch yields all-null detail, and the marker and announcement helpers fold a
 * row's detail into their text.
 */
package com.pridaza.onionwire.ui

/**
 * Minutes round up: 61 gives (61+59)/60 = 2, so "retry 2m", while 60 gives "retry 1m". An overdue
 * zero or negative value gives "retry now".
 */
fun retryInText(nextInSecs: Long): String = when {
    nextInSecs <= 0 -> "retry now"
    nextInSecs < 60 -> "retry ${nextInSecs}s"
    else -> "retry ${(nextInSecs + 59) / 60}m"
}

/**
 * The status is trimmed and lowercased, so " Queued " matches; any other status yields null, which
 * makes outboxDetails drop all detail.
 */
private fun outboxKind(status: String): String? = when (status.trim().lowercase()) {
    "queued" -> "queued"
    "sending" -> "sending"
    "failed" -> "failed"
    else -> null
}

private fun deliveryKind(d: Delivery?): String? = when (d) {
    Delivery.Queued -> "queued"
    Delivery.Sending -> "sending"
    is Delivery.Failed -> "failed"
    Delivery.Sent, null -> null
}

/**
 * Pairs outbound delivery rows to pending outbox detail rows in the same stable order.
 * Returns null details on any ambiguity.
 */
fun outboxDetails(
    rows: List<ChatRowInput>,
    outbox: List<OutboxRowInput>,
    maxAttempts: UInt,
    now: Long,
): List<QueuedRowDetail?> {
    val out = MutableList<QueuedRowDetail?>(rows.size) { null }
    val deliveryRows = rows.indices.filter {
        deliveryKind(parseDelivery(rows[it].direction, rows[it].delivery)) != null
    }
    val sortedOutbox = outbox.sortedBy { it.messageId }
    // A count mismatch returns the all-null list, as does an unknown status or a kind that differs
    // between the pair.
    if (deliveryRows.size != sortedOutbox.size) return out
    val details = arrayOfNulls<QueuedRowDetail>(rows.size)
    for ((rowIndex, outboxRow) in deliveryRows.zip(sortedOutbox)) {
        val oKind = outboxKind(outboxRow.status) ?: return out
        val dKind = deliveryKind(parseDelivery(rows[rowIndex].direction, rows[rowIndex].delivery))
        if (oKind != dKind) return out
        // Sending and failed pairs only have to pass the check, so their slots stay null.
        // nextInSecs goes negative once the attempt is overdue.
        if (oKind == "queued") {
            details[rowIndex] = QueuedRowDetail(
                attempts = outboxRow.attempts,
                maxAttempts = maxAttempts,
                nextInSecs = outboxRow.nextAttemptAt - now,
            )
        }
    }
    return details.toList()
}

/**
 * Marker including queued detail: detail overrides the generic marker for queued rows but not
 * for sending/failed rows.
 */
fun deliveryMarkerText(d: Delivery, detail: QueuedRowDetail?): String =
    if (detail == null) d.marker else "${d.glyph} ${detail.text}"

/** Announcement including queued detail. */
fun deliveryAnnouncement(d: Delivery, detail: QueuedRowDetail?): String {
    val base = d.contentDescription
    return if (detail == null) base else "$base (${detail.announcement})"
}
