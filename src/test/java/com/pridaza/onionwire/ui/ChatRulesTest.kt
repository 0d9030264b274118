/*
 * Unit tests of the chat delivery rules: parsing a stored delivery string into Delivery, cutting a
 * send failure to a short reason, summing the outbox into one note, pairing outbox rows with
 * outgoing messages, and the retry countdown text.
 */
package com.pridaza.onionwire.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ChatRulesTest {
    @Test
    fun deliveryIsReadForOutgoingOnlyAndUnknownCountsAsQueued() {
        // Incoming messages have no delivery; for outgoing ones null or unknown strings fall back
        // to Queued, and spaces are trimmed but case is kept, so Sent is unknown.
        assertNull(parseDelivery("in", "sent"))
        assertEquals(Delivery.Queued, parseDelivery("out", null))
        assertEquals(Delivery.Queued, parseDelivery("out", " queued "))
        assertEquals(Delivery.Queued, parseDelivery("out", "Sent"))
        assertEquals(Delivery.Sending, parseDelivery("out", "sending"))
        assertEquals(Delivery.Sent, parseDelivery("out", "sent"))
        // A failure keeps only the text after its last colon; a bare failed gets the reason
        // unknown.
        assertEquals(Delivery.Failed("timeout"), parseDelivery("out", "failed: net: timeout"))
        assertEquals(Delivery.Failed("unknown"), parseDelivery("out", "failed"))
    }

    @Test
    fun sendReasonIsStrippedCutToItsLastSegmentAndCapped() {
        // Control and bidi characters are dropped and the text after the last colon is kept; when
        // that segment is blank, as in "a: ", the trimmed whole stays.
        assertEquals("timeout", shortSendReason("send failed: time\u202Eout\u0007"))
        assertEquals("a:", shortSendReason("a: "))
        // The cap includes the ellipsis: at 5 that is four characters plus …, at 1 only …, and at
        // 0 nothing.
        assertEquals("abcd…", shortSendReason("abcdefgh", 5))
        assertEquals("…", shortSendReason("abc", 1))
        assertEquals("", shortSendReason("abc", 0))
    }

    @Test
    fun summaryCountsPendingAndFailuresWithTheFirstReason() {
        // Null and Sent entries add nothing, so the note is null.
        assertNull(outboxSummary(listOf(null, Delivery.Sent)).note)
        // Queued and Sending both count as queued.
        assertEquals("2 queued", outboxSummary(listOf(Delivery.Queued, Delivery.Sending)).note)
        assertEquals("send failed: x", outboxSummary(listOf(Delivery.Failed("x"))).note)
        val two = outboxSummary(listOf(Delivery.Failed("x"), Delivery.Failed("y")))
        // Only the first failure's reason is named, with the count added when more than one
        // failed.
        assertEquals("send failed: x (2 failed)", two.note)
        assertTrue(two.hasFailures)
        val mixed = outboxSummary(listOf(Delivery.Queued, Delivery.Failed("x")))
        // The queued count comes first, then the failure part, joined by a comma.
        assertEquals("1 queued, send failed: x", mixed.note)
        assertFalse(outboxSummary(listOf(Delivery.Queued)).hasFailures)
    }

    @Test
    fun outboxRowsPairWithPendingMessagesInIdOrderOrNotAtAll() {
        val rows = listOf(
            ChatRowInput("in", null), ChatRowInput("out", "sent"),
            ChatRowInput("out", "queued"), ChatRowInput("out", "sending"),
        )
        // Sorted by id, row 7 pairs with the first pending message (index 2) and row 9 with the
        // sending one (index 3); status matching ignores case, and index 2 gets try 2 of 8 with
        // 130 - 100 = 30 seconds to wait.
        val outbox = listOf(OutboxRowInput(9, "sending", 1u, 0), OutboxRowInput(7, "Queued", 2u, 130))
        val details = outboxDetails(rows, outbox, 8u, 100)
        assertEquals(listOf(null, null, QueuedRowDetail(2u, 8u, 30), null), details)
        assertEquals("◷ queued (try 2/8, retry 30s)", deliveryMarkerText(Delivery.Queued, details[2]))
        assertEquals("✗ failed: x", deliveryMarkerText(Delivery.Failed("x"), null))
        // Pairing is all or nothing: too few outbox rows, or statuses that disagree with the
        // messages in order, leave every row without a detail.
        val none = List(4) { null }
        assertEquals(none, outboxDetails(rows, outbox.take(1), 8u, 100))
        assertEquals(none, outboxDetails(rows, outbox.map { it.copy(status = "queued") }, 8u, 100))
        assertEquals(none, outboxDetails(rows, outbox.map { it.copy(status = "lost") }, 8u, 100))
    }

    @Test
    fun retryTextSaysNowSecondsOrRoundedUpMinutes() {
        // A negative wait reads now, under 60 seconds reads in seconds, and minutes round up, so
        // 61 seconds gives 2m.
        assertEquals("retry now", retryInText(-5))
        assertEquals("retry 59s", retryInText(59))
        assertEquals("retry 1m", retryInText(60))
        assertEquals("retry 2m", retryInText(61))
    }
}
