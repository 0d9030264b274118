package com.pridaza.onionwire.ui

import androidx.compose.runtime.MutableState
import com.pridaza.onionwire.WireViewModel
import uniffi.onionwire_sdk.TransferRow

/**
 * Hands the same four state holders straight to reloadWallet, in the same order.
 */
suspend fun reloadWalletOnOpen(
    vm: WireViewModel,
    balance: MutableState<String?>,
    error: MutableState<String?>,
    address: MutableState<String?>,
    transfers: MutableState<List<TransferRow>>,
) {
    reloadWallet(vm, balance, error, address, transfers)
}
