/*
 * Sends an invoice or a tip, chosen by kind. On success it closes the composer and refreshes
 * wallet state; on failure it puts the message in error.
 */
package com.pridaza.onionwire.ui

import androidx.compose.runtime.MutableState

import com.pridaza.onionwire.WireViewModel

import uniffi.onionwire_sdk.TransferRow

/** Send an invoice or tip; on success close the composer and reload the wallet. */
suspend fun sendWalletPayment(
    kind: PayKind,
    vm: WireViewModel,
    pk: String,
    amount: String,
    memo: String,
    error: MutableState<String?>,
    composer: MutableState<PayKind?>,
    balance: MutableState<String?>,
    address: MutableState<String?>,
    transfers: MutableState<List<TransferRow>>,
) {
    // Clearing error first stops a message from an earlier attempt from staying on screen during
    // this send.
    error.value = null
    val result =
        when (kind) {
            PayKind.Invoice -> vm.sendInvoice(pk, amount, memo)
            PayKind.Tip -> vm.sendTip(pk, amount, memo)
        }
    // The composer is set to null before the reload. Failure text uses the exception message, or
    // toString when the message is null.
    result.fold(
        onSuccess = {
            composer.value = null
            reloadWallet(vm, balance, error, address, transfers)
        },
        onFailure = { error.value = walletFailureText(it.message ?: it.toString()) },
    )
}
