/*
 * Builds the item-content lambda for a lazy list row: it reads the item at index i as a
 * ChatMessage, lays the bubble out right-aligned for direction "out" and left-aligned otherwise,
 * and adds a delivery marker beneath it when one applies. The same index i selects both the
 * message and its entry in details.
 */
package com.pridaza.onionwire.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import uniffi.onionwire_sdk.ChatMessage

/** Renders the chat message row for [items] (and its parallel queued [details]). */
fun ChatMessageItem(
    items: List<Any>,
    details: List<QueuedRowDetail?>
): @Composable LazyItemScope.(Int) -> Unit =
    { i ->
        val msg = items[i] as ChatMessage
        val isOut = msg.direction == "out"
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = if (isOut) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Column alignment mirrors the row arrangement, so the marker lines up under the
            // bubble on the same side.
            Column(horizontalAlignment = if (isOut) Alignment.End else Alignment.Start) {
                // Background is applied before padding, so the padding falls inside the coloured
                // rounded shape.
                Text(
                    text = msg.body,
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (isOut) MaterialTheme.colorScheme.onPrimary
                            else MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier
                        .background(
                            if (isOut) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.surfaceVariant,
                            RoundedCornerShape(10.dp)
                        )
                        .padding(horizontal = 10.dp, vertical = 8.dp)
                )
                val delivery = parseDelivery(msg.direction, msg.delivery)
                // getOrNull gives null when details is shorter than items, so the marker still
                // renders, just without detail.
                if (delivery != null) DeliveryMarker(delivery, details.getOrNull(i))
            }
        }
    }
