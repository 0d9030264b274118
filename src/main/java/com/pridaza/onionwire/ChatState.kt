package com.pridaza.onionwire

import uniffi.onionwire_sdk.ChatMessage
import uniffi.onionwire_sdk.OutboxRow

/** The open chat pane: [messages] null while loading, the send queue, the retry cap once read, and the last error. */
data class ChatState(
    val messages: List<ChatMessage>? = null,
    val outbox: List<OutboxRow> = emptyList(),
    val maxAttempts: UInt? = null,
    val error: String? = null,
)
