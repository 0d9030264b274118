package com.pridaza.onionwire

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import uniffi.onionwire_sdk.InviteInfo
import uniffi.onionwire_sdk.RotateOutcome
import uniffi.onionwire_sdk.SelfProfile
import uniffi.onionwire_sdk.SendState
import uniffi.onionwire_sdk.WireException
import uniffi.onionwire_sdk.decodeInvite

class WireViewModel(application: Application) : AndroidViewModel(application) {

    private val _phase = MutableStateFlow<Phase>(Phase.Booting)
    private val _chat = MutableStateFlow<ChatState?>(null)
    private var chatPeer: String? = null

    private suspend fun pollChat(pubkeyHex: String) {
        // Load the outbox's max attempts once.
        runCatching { outboxMaxAttempts() }.onSuccess { max ->
            if (chatPeer == pubkeyHex) _chat.update { it?.copy(maxAttempts = max) }
        }

        while (currentCoroutineContext().isActive) {
            // Failures are captured rather than thrown, so one failed fetch keeps the previous
            // list and the loop keeps polling.
            val msgs = runCatching { messages(pubkeyHex) }
            val ob = runCatching { outbox(pubkeyHex) }
            // Both fetches suspend, so the open chat may have changed meanwhile; returning here
            // keeps this peer's results out of another chat's state.
            if (chatPeer != pubkeyHex) return // no longer the open chat
            _chat.update { cur ->
                val base = cur ?: ChatState()
                // An outbox error wins over a messages error. With no new error the old one stays,
                // so this loop never clears it.
                val errMsg = ob.exceptionOrNull()?.let { it.message ?: it.toString() }
                    ?: msgs.exceptionOrNull()?.let { it.message ?: it.toString() }
                base.copy(
                    messages = msgs.getOrNull() ?: base.messages,
                    outbox = ob.getOrNull() ?: base.outbox,
                    error = errMsg ?: base.error,
                )
            }
            // Poll every two seconds until the coroutine is cancelled.
            delay(2_000)
        }
    }

    /** Sends a message to the peer. */
    @Throws(WireException::class)
    suspend fun send(pubkeyHex: String, body: String): SendState =
        requireWire().send(pubkeyHex, body)

    suspend fun wipeMessages() {
        requireWire().wipeMessages()
    }

    /** Rotates our onion service, updates the onion address of a Ready phase and
     * refreshes the friends. */
    suspend fun rotateOnion(): RotateOutcome {
        val outcome = requireWire().rotateOnion()
        // The onion address is read after rotating so it is the new one; phases other than Ready
        // stay as they are.
        _phase.value = (_phase.value as? Phase.Ready)?.copy(onion = requireWire().onion()) ?: _phase.value
        refreshFriends()
        return outcome
    }

    // --- Invites ---

    suspend fun decode(invite: String): InviteInfo = decodeInvite(invite)

    suspend fun selfProfile(): Result<SelfProfile> = runCatching { requireWire().selfProfile() }

    /** Sets our own profile. */
    suspend fun setSelfProfile(displayName: String?, bio: String?, xmrAddr: String?): Result<Unit> =
        runCatching { requireWire().setSelfProfile(displayName, bio, xmrAddr) }

    /** Pushes our profile to the peer. */
    suspend fun pushSelfProfile(pubkeyHex: String): Result<Unit> =
        runCatching { requireWire().pushSelfProfile(pubkeyHex) }
}
