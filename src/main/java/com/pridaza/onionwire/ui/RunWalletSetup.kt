/*
 * Runs the setup step picked by kind, reads the current password and seed from state, and routes
 * the result to the matching success callback or to onError.
 */
package com.pridaza.onionwire.ui

import androidx.compose.runtime.MutableState

suspend fun runWalletSetup(
    kind: SetupKind,
    create: suspend (String) -> Result<String>,
    onCreated: (String) -> Unit,
    importWallet: suspend (String, String) -> Result<Unit>,
    password: MutableState<String>,
    onError: (String) -> Unit,
    seed: MutableState<String>,
    onImported: () -> Unit,
) {
    when (kind) {
        // A failure whose message is null is reported by its toString text instead.
        SetupKind.Create -> create(password.value).fold(
            onSuccess = { onCreated(it) },
            onFailure = { onError(it.message ?: it.toString()) },
        )
        // The seed has its surrounding whitespace trimmed, but the password is passed as is.
        SetupKind.Import -> importWallet(password.value, seed.value.trim()).fold(
            onSuccess = { onImported() },
            onFailure = { onError(it.message ?: it.toString()) },
        )
    }
}
