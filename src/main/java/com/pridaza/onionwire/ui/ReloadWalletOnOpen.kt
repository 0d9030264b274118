package com.pridaza.onionwire.ui

import androidx.compose.runtime.MutableState
import com.pridaza.onionwire.WireViewModel
import uniffi.onionwire_sdk.TransferRow

/**
 * Hands the same four state holders straight to reload, in the same order.
 */
suspend fun reloadWalletOnOpen(
    vm: WireViewModel,
    balance: MutableState<String>,
    error: MutableState<String>,
    address: MutableState<String>,
    transfers: MutableState<List<TransferRow>>,
) {
    reload(vm, balance, error, address, transfers)
}
