package com.pridaza.onionwire.ui

import androidx.compose.runtime.DisposableEffectResult

import com.pridaza.onionwire.WireViewModel

/** A [DisposableEffectResult] whose dispose closes the chat with [peer]. */
class ChatCloseEffect(
    private val vm: WireViewModel,
    private val peer: String
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change; the chat with peer
     * closes then.
     */
    override fun dispose() {
        vm.closeChat(peer)
    }
}
