/*
 * Refreshes the wallet's balance, address, transfers and error state after a stop by handing the
 * same holders to reloadWallet.
 */
package com.pridaza.onionwire.ui

import androidx.compose.runtime.MutableState

import com.pridaza.onionwire.WireViewModel

import uniffi.onionwire_sdk.TransferRow

/** Reload the wallet state. */
internal suspend fun reloadWalletAfterStop(
    vm: WireViewModel,
    balance: MutableState<String?>,
    error: MutableState<String?>,
    address: MutableState<String?>,
    transfers: MutableState<List<TransferRow>>,
) {
    // Nothing else happens here, so all effects on the four holders come from reloadWallet.
    reloadWallet(vm, balance, error, address, transfers)
}
