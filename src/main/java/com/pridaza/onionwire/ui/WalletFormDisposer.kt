package com.pridaza.onionwire.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/**
 * Clears the form's secrets when the form leaves the composition, so the seed words, the keys
 * and the passphrase do not stay behind in composition state however the flow ends.
 */
class WalletFormDisposer(
    private val seed: MutableState<String?>,
    private val seedConfirm: MutableState<String>,
    private val keys: MutableState<List<String>?>,
    private val keysError: MutableState<String?>,
    private val passphrase: MutableState<String>,
    private val passphraseError: MutableState<String?>,
) : DisposableEffectResult {
    /**
     * Each state goes back to its empty value: null for the seed, keys and errors, and an empty
     * string for the typed confirmation and passphrase.
     */
    override fun dispose() {
        seed.value = null
        seedConfirm.value = ""
        keys.value = null
        keysError.value = null
        passphrase.value = ""
        passphraseError.value = null
    }
}
