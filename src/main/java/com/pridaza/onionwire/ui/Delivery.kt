package com.pridaza.onionwire.ui

/**
 * Delivery state of an outgoing chat message. Each state owns its [glyph], its
 * [label], its [contentDescription] and a [testTag].
 *
 * [Sent] is a best-effort state: it does not mean the message was read.
 */
sealed interface Delivery {

    /**
     * Stable tag per state, so a test can tell states apart without matching glyph text.
     */
    val testTag: String

    val glyph: String

    /** Human label shown next to the glyph. Empty = no label (the [Sent] state). */
    val label: String

    /** Compact marker: just [glyph] when [label] is empty, else "[glyph] [label]". */
    val marker: String
        get() = if (label.isEmpty()) glyph else "$glyph $label"

    /**
     * Read aloud instead of the glyph, so it spells out the state in words.
     */
    val contentDescription: String

    /** A failure was observed; [reason] is shown in the label and description. */
    data class Failed(val reason: String) : Delivery {
        override val testTag = "delivery-failed"
        override val glyph = "✗"
        /**
         * Example: Failed("timeout").marker is "✗ failed: timeout".
         */
        override val label = "failed: $reason"
        override val contentDescription = "Failed: $reason"
    }

    /** Not yet delivered; the send is being retried. */
    data object Queued : Delivery {
        override val testTag = "delivery-queued"
        override val glyph = "◷"
        override val label = "queued"
        override val contentDescription = "Queued, not delivered yet: retrying their onion"
    }

    data object Sending : Delivery {
        override val testTag = "delivery-sending"
        override val glyph = "»"
        override val label = "sending"
        override val contentDescription = "Sending"
    }

    /**
     * Terminal state: the attempt ended without an observed failure. This is a
     * best-effort proxy, NOT a read receipt.
     */
    data object Sent : Delivery {
        override val testTag = "delivery-sent"
        override val glyph = "✓✓"
        /**
         * Empty label makes marker just "✓✓", with no trailing space.
         */
        override val label = ""
        /**
         * Spoken as "Delivered" even though this state only means no failure was observed.
         */
        override val contentDescription = "Delivered"
    }
}
