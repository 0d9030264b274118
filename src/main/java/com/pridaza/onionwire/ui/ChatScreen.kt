/*
 * Renders one peer's conversation and the per-message delivery marker, and drives sends through
 * the view model. Chat state from vm.chat gives the messages, outbox entries and attempt limit.
 * These feed outboxDetails for each row and outboxSummary for a single line under the list. A send
 * travels input → pendingText → a keyed LaunchedEffect that calls vm.send once, then sets
 * queuedNote or sendError and clears pendingText. A second effect keyed on message count picks
 * between a first instant snap, a follow-the-bottom animation, or no scroll.
 */
package com.pridaza.onionwire.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pridaza.onionwire.R
import com.pridaza.onionwire.WireViewModel
import com.pridaza.onionwire.ui.components.OwButton
import com.pridaza.onionwire.ui.components.OwIconButton
import uniffi.onionwire_sdk.ChatMessage
import uniffi.onionwire_sdk.SendState

/**
 * Chat screen with explicit offline messaging semantics.
 *
 * A message that can't be sent immediately is QUEUED in a LOCAL per-peer
 * outbox and retried. The UI is explicit that queued is NOT delivered, and
 * never silently swallows a send failure:
 *   - an explicit per-message delivery marker
 *   - a single outbox summary line
 *   - a non-alarming note after a QUEUED send
 *   - a visible ERROR when a send fails
 */
@Composable
fun ChatScreen(
    vm: WireViewModel,
    peer: String,
    title: String,
    fingerprint: String,
    onion: String,
    onBack: () -> Unit,
    nowSeconds: () -> Long = { System.currentTimeMillis() / 1000 },
) {
    // A null chat means no state has arrived yet. Null messages selects the spinner branch, the
    // outbox falls back to an empty list, and a null maxAttempts leaves every row without outbox
    // detail.
    val chat by vm.chat.collectAsStateWithLifecycle()
    val messages = chat?.messages
    val outbox = chat?.outbox ?: emptyList()
    val maxAttempts = chat?.maxAttempts

    var input by remember { mutableStateOf("") }
    // Tracks the in-flight send. While non-null the composer shows an explicit
    // "Sending…" state and rejects re-entrant taps — guards duplicate sends if the
    // user taps Send repeatedly while the command is still in flight.
    var pendingText by remember { mutableStateOf<String?>(null) }
    // A send failure is kept in this local state and shown as explicit text.
    // Cleared at the start of each new send attempt.
    var sendError by remember { mutableStateOf<String?>(null) }
    // A non-alarming note shown after a QUEUED send.
    var queuedNote by remember { mutableStateOf<String?>(null) }

    // The error the user sees: the local send failure OR the chat feed's error.
    val displayError = sendError ?: chat?.error

    // The same state object is passed to the LazyColumn and read by the scroll effect, which uses
    // it to learn which rows are visible.
    val listState = rememberLazyListState()
    // The FIRST time messages render, snap instantly to the newest message.
    var scrolledToLast by remember { mutableStateOf(false) }
    // Set by an own send so the next list change follows it to the bottom.
    var ownSendPending by remember { mutableStateOf(false) }

    // Attached to the text field. doSend requests focus after a send so the keyboard stays up for
    // the next message.
    val focusRequester = remember { FocusRequester() }

    // Shared by the keyboard's Send action and the Send button. It does nothing for blank input
    // (for example "   ") or while a send is in flight. The text is copied into pendingText before
    // input is cleared, so the body survives the clear. Setting ownSendPending makes the next
    // message-count change scroll to the bottom.
    val doSend = {
        if (input.isNotBlank() && pendingText == null) {
            pendingText = input
            input = ""
            ownSendPending = true
            focusRequester.requestFocus()
        }
    }

    // Keyed on peer, so switching peers disposes the old effect before opening the new chat. The
    // ChatCloseEffect value is the lambda's last expression, so it is the result the effect runs
    // on dispose.
    DisposableEffect(peer) {
        vm.openChat(peer)
        ChatCloseEffect(vm, peer)
    }

    // Reacts to pendingText going non-null → perform exactly one send.
    LaunchedEffect(pendingText) {
        // Resetting pendingText to null at the end relaunches this effect with a null key; this
        // line then returns without sending a second time.
        val body = pendingText ?: return@LaunchedEffect
        // Old feedback is cleared before each attempt, so a note or error from an earlier send
        // never sits beside the new result.
        sendError = null
        queuedNote = null
        vm.clearChatError()
        // Any exception thrown by send becomes sendError text; the message is used, or toString
        // when it is null. Only a QUEUED outcome sets a note, and every other outcome leaves
        // queuedNote null.
        runCatching { vm.send(peer, body) }
            .onSuccess { outcome ->
                if (outcome == SendState.QUEUED) {
                    queuedNote = "Queued: their onion is unreachable. The message stays on this device and is retried until it lands."
                }
            }
            .onFailure { t -> sendError = t.message ?: t.toString() }
        // Re-enables the Send button and the keyboard action, since both check pendingText.
        pendingText = null
    }

    // On the FIRST fill, snap to the last message instantly. After that, animate
    // to the newest message after an own send or when the list is already near
    // the bottom.
    LaunchedEffect(messages?.size) {
        // With no rows there is nothing to scroll to. scrolledToLast stays false, so the first
        // non-empty list still gets the instant snap.
        val size = messages?.size ?: 0
        if (size == 0) {
            return@LaunchedEffect
        }
        // The first fill jumps without animation and returns early, so ownSendPending is not reset
        // on this path.
        if (!scrolledToLast) {
            listState.scrollToItem(index = size - 1)
            scrolledToLast = true
            return@LaunchedEffect
        }
        // The index is -1 when nothing is laid out. Near-bottom example: size grows from 9 to 10
        // while the last visible row is index 8, and 8 >= 10 - 2 holds, so the list animates to
        // index 9. A user scrolled up to index 5 stays put unless the change came from their own
        // send.
        val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
        if (ownSendPending || lastVisible >= size - 2) {
            listState.animateScrollToItem(index = size - 1)
        }
        // Cleared after every later change, so one send affects only the next count change. The
        // effect keys on size, so updates that keep the count the same do not scroll.
        ownSendPending = false
    }

    // The Scaffold's own window insets are zeroed, so spacing comes from the pad value and the
    // column's modifiers.
    Scaffold(
        topBar = {
            TopAppBar(
                navigationIcon = {
                    OwIconButton(
                        R.drawable.ic_ow_chevron_left,
                        "Back",
                        onBack,
                    )
                },
                title = {
                    Column {
                        // The title sits above the fingerprint, which is set in monospace in the
                        // primary color.
                        Text(title, style = MaterialTheme.typography.titleSmall)
                        Text(
                            fingerprint,
                            color = MaterialTheme.colorScheme.primary,
                            fontFamily = FontFamily.Monospace,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                ),
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { pad ->
        Column(
            modifier = Modifier.padding(pad).fillMaxSize().screenContentInsets(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The onion value is shown as passed in, with an "onion:" prefix and no formatting.
            Text(
                text = "onion: $onion",
                modifier = Modifier.padding(horizontal = 12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontFamily = FontFamily.Monospace,
                style = MaterialTheme.typography.labelSmall,
            )

            // Three states: null messages shows a loading spinner, an empty list shows an
            // explanation, and anything else shows the message list.
            when {
                messages == null ->
                    Box(
                        Modifier.weight(1f).fillMaxWidth(),
                        contentAlignment = Alignment.Center,
                    ) { CircularProgressIndicator(modifier = Modifier.padding(16.dp)) }

                // The empty state scrolls vertically, so the long explanation stays reachable on
                // short screens.
                messages.isEmpty() ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .padding(24.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text("No messages", style = MaterialTheme.typography.titleSmall)
                        Spacer(Modifier.height(6.dp))
                        // The backoff figures in this text are fixed in the string and are not
                        // read from chat.maxAttempts.
                        Text(
                            "If their onion is unreachable the message is queued in a " +
                                "local outbox on this device and retried with backoff " +
                                "(30s doubling, up to 30 min, 8 attempts) — never " +
                                "handed to a third party. A queued message is local-only " +
                                "until their onion takes it.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }

                else -> {
                    // Per-row outbox detail; rows stay unannotated until the
                    // attempt limit is known.
                    val details = if (maxAttempts == null) {
                        // One null per message keeps details the same length as messages, so row
                        // indexes stay valid without an attempt limit.
                        List(messages.size) { null }
                    } else {
                        // Messages are reduced to direction and delivery, and outbox entries to
                        // id, status, attempts and next attempt time. nowSeconds is called once
                        // per recomposition, so every row is judged against the same clock
                        // reading. The default turns milliseconds into whole seconds by integer
                        // division.
                        outboxDetails(
                            messages.map { message -> ChatRowInput(direction = message.direction, delivery = message.delivery) },
                            outbox.map { o ->
                                OutboxRowInput(
                                    messageId = o.messageId,
                                    status = o.status,
                                    attempts = o.attempts,
                                    nextAttemptAt = o.nextAttemptAt,
                                )
                            },
                            maxAttempts,
                            nowSeconds(),
                        )
                    }
                    // weight(1f) gives the list all the height left between the header and the
                    // composer. Rows are keyed by message id, so they keep their identity and
                    // scroll position when messages are inserted.
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentPadding = PaddingValues(12.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Each row draws the message body and, for an outgoing message, its
                        // delivery marker with the detail at the same index.
                        items(
                            messages.size,
                            key = ChatItemKey({ _, message -> (message as ChatMessage).id }, messages),
                            contentType = ChatItemContentType(messages),
                            itemContent = ChatMessageItem(messages, details),
                        )
                    }
                }
            }

            // Single outbox summary + non-alarming notes
            val summary = outboxSummary(
                messages.orEmpty().map { message ->
                    parseDelivery(message.direction, message.delivery)
                },
            )
            // The summary is built from the parsed delivery of every message. While loading,
            // messages.orEmpty() yields an empty list. A null note shows nothing, and hasFailures
            // switches the line to the error color.
            summary.note?.let { note ->
                Text(
                    text = note,
                    modifier = Modifier
                        .padding(horizontal = 12.dp, vertical = 2.dp)
                        .testTag("outbox-summary"),
                    color = if (summary.hasFailures)
                        MaterialTheme.colorScheme.error
                    else
                        MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }

            // Stays visible until the next send clears it at the start of its attempt.
            queuedNote?.let {
                Text(
                    it,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // The local sendError wins over chat.error when both are set. Starting a send calls
            // vm.clearChatError, so a stale feed error does not reappear after a new attempt.
            displayError?.let {
                Text(
                    it,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Bottom alignment keeps the Send button level with the field's last line as the field
            // grows to its four-line maximum.
            Row(
                modifier = Modifier.fillMaxWidth().padding(8.dp).testTag("chat-composer"),
                verticalAlignment = Alignment.Bottom,
            ) {
                OutlinedTextField(
                    value = input,
                    onValueChange = { input = it },
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(focusRequester)
                        .testTag("chat-input"),
                    label = { Text("Message") },
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Sentences,
                        imeAction = ImeAction.Send,
                    ),
                    keyboardActions = KeyboardActions(onSend = { doSend() }),
                    maxLines = 4,
                )
                Spacer(Modifier.width(8.dp))
                // The enabled rule matches doSend's guard, so the button and the keyboard Send
                // action accept exactly the same cases.
                OwButton(
                    "Send",
                    doSend,
                    Modifier.testTag("chat-send"),
                    enabled = input.isNotBlank() && pendingText == null,
                ) {
                    // The spinner only shows while pendingText is set, which is also when the
                    // button is disabled.
                    if (pendingText != null) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(14.dp),
                            strokeWidth = 2.dp,
                            color = LocalContentColor.current,
                        )
                        Spacer(Modifier.width(6.dp))
                    }
                    Text("Send")
                }
            }
        }
    }
}

/**
 * Per-message delivery marker: error color for Failed, muted for Sent,
 * primary for everything else.
 */
@Composable
internal fun DeliveryMarker(delivery: Delivery, detail: QueuedRowDetail?) {
    // Failed is matched with is, so any Failed value takes the error color; Sent is matched by
    // equality, and every other state falls through to primary.
    val markerColor = when {
        delivery is Delivery.Failed -> MaterialTheme.colorScheme.error
        delivery == Delivery.Sent -> MaterialTheme.colorScheme.onSurfaceVariant
        else -> MaterialTheme.colorScheme.primary
    }
    // The row's test tag comes from the delivery state. Merged semantics let a screen reader read
    // one announcement for the row, instead of the spinner and the text separately.
    Row(
        modifier = Modifier
            .padding(horizontal = 4.dp, vertical = 1.dp)
            .testTag(delivery.testTag)
            .semantics(mergeDescendants = true) {
                contentDescription = deliveryAnnouncement(delivery, detail)
            },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Sending gets a leading spinner before the text marker.
        if (delivery is Delivery.Sending) {
            // The spinner is tinted with the marker color, so it matches the text beside it.
            CircularProgressIndicator(
                modifier = Modifier.size(10.dp),
                strokeWidth = 1.5.dp,
                color = markerColor,
            )
            Spacer(Modifier.width(4.dp))
        }
        // The text uses the same delivery and detail as the spoken announcement; detail is null
        // when the attempt limit is unknown.
        Text(
            text = deliveryMarkerText(delivery, detail),
            color = markerColor,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
