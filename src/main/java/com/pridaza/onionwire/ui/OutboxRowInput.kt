package com.pridaza.onionwire.ui

/** Outbox row fields consumed by the delivery detail pairing. */
data class OutboxRowInput(
    val messageId: Long,
    val status: String,
    val attempts: UInt,
    val nextAttemptAt: Long,
)
