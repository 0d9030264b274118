package com.pridaza.onionwire

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pridaza.onionwire.crypto.StoredPassphraseStore
import com.pridaza.onionwire.keepalive.NodeHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import uniffi.onionwire_sdk.ChatMessage
import uniffi.onionwire_sdk.FriendInfo
import uniffi.onionwire_sdk.OutboxRow
import uniffi.onionwire_sdk.Wire

class WireViewModel(application: Application) : AndroidViewModel(application) {

    private val secrets = StoredPassphraseStore(application)

    private val _unlock = MutableStateFlow(unlockState(application))
    val unlock: StateFlow<Unlock> = _unlock.asStateFlow()

    private val _friends = MutableStateFlow<List<FriendInfo>>(emptyList())
    val friends: StateFlow<List<FriendInfo>> = _friends.asStateFlow()

    /** State of the open chat pane, or null when no chat is open. */
    private val _chat = MutableStateFlow<ChatState?>(null)

    /** pubkey hex of the live peer, or null when no chat is open. */
    private var chatPeer: String? = null
    private var chatPoller: Job? = null

    /** Drop the chat poller and reset its state. */
    private fun stopChatPoller() {
        chatPoller?.cancel()
        chatPoller = null
        // Clearing the peer means the next openChat always starts a poller, even for the same
        // peer.
        chatPeer = null
        _chat.value = null
    }

    /** Clears the chat error, keeping the rest of the chat state. */
    fun clearChatError() {
        // When no chat is open the state stays null; this never creates a pane.
        _chat.update { it?.copy(error = null) }
    }

    /**
     * Stores a passphrase for auto-unlock, off the main thread. On success flips to [Unlock.OneTap]
     * with the key backing; on a store failure to [Unlock.TypeIt] with the error.
     */
    private suspend fun store(secret: CharArray) {
        val stored = withContext(Dispatchers.IO) {
            // A failure in either saving or reading the backing ends in TypeIt, not OneTap.
            runCatching {
                secrets.save(secret)
                secrets.backing()
            }
        }
        _unlock.value = stored.fold(
            onSuccess = { Unlock.OneTap(it) },
            onFailure = { Unlock.TypeIt("Could not store the passphrase: ${it.message ?: it}.") },
        )
    }

    /** Recomputes [unlock] off the main thread. */
    private fun refreshUnlockState() {
        viewModelScope.launch {
            _unlock.value = withContext(Dispatchers.IO) { unlockState(getApplication()) }
        }
    }

    /** Message for a stored passphrase that could not be read. */
    private fun unavailableNotice(reason: String): String =
        "The stored passphrase could not be read — $reason. Type it once to store it again."

    private fun requireWire(): Wire = NodeHost.requireOpen()

    /** Re-queries the friend list. */
    suspend fun refreshFriends() {
        _friends.value = requireWire().friends()
    }

    /** This device's invite code to share. */
    suspend fun invite(): String = requireWire().invite()

    /** Adds the friend from an invite and refreshes the list. */
    suspend fun addFriend(invite: String): FriendInfo =
        requireWire().addFriend(invite).also { refreshFriends() }

    /** Sets or clears (null or blank) a friend's petname and refreshes. */
    suspend fun setPetname(pubkeyHex: String, petname: String?) {
        // A blank petname is sent as null, which clears it.
        requireWire().setPetname(pubkeyHex, petname?.takeIf { it.isNotBlank() })
        refreshFriends()
    }

    /** Chat history with a friend (pubkey hex). */
    suspend fun messages(pubkeyHex: String): List<ChatMessage> = requireWire().messages(pubkeyHex)

    /** A friend's send queue. */
    suspend fun outbox(pubkeyHex: String): List<OutboxRow> = requireWire().outbox(pubkeyHex)

    /** The SDK's retry cap for outbox rows. */
    suspend fun outboxMaxAttempts(): UInt = uniffi.onionwire_sdk.outboxMaxAttempts()

    /**
     * Opens the chat pane for [pubkeyHex] and starts polling that peer. Opening a *different*
     * peer replaces the prior pane; same peer with an active poller is a no-op.
     */
    fun openChat(pubkeyHex: String) {
        // An open chat whose poller has finished is not a no-op: it falls through, resets the
        // state and starts a new poller.
        if (chatPeer == pubkeyHex && chatPoller?.isActive == true) return
        // Cancel before replacing so that only one poller at a time writes to the chat state.
        chatPoller?.cancel()
        chatPeer = pubkeyHex
        // A fresh state is set before the poller starts, so the new pane never shows the previous
        // peer's messages or error.
        _chat.value = ChatState()
        chatPoller = viewModelScope.launch { pollChat(pubkeyHex) }
    }

    /** Closes the chat pane for [pubkeyHex] and stops its poller. */
    fun closeChat(pubkeyHex: String) {
        // A close for a peer that is no longer open is ignored, so it cannot tear down a newer
        // pane.
        if (chatPeer != pubkeyHex) return
        stopChatPoller()
    }

}
