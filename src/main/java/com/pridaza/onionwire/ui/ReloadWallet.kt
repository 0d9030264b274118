package com.pridaza.onionwire.ui

import androidx.compose.runtime.MutableState
import com.pridaza.onionwire.WireViewModel
import uniffi.onionwire_sdk.TransferRow

/**
 * Re-reads the balance, the receive address and the recent transfers. A failed balance read
 * leaves the "off" sentinel when no wallet is open, else "err", with its text in [error].
 */
suspend fun reloadWallet(
    vm: WireViewModel,
    balance: MutableState<String?>,
    error: MutableState<String?>,
    address: MutableState<String?>,
    transfers: MutableState<List<TransferRow>>,
) {
    runCatching { vm.walletBalance() }.fold(
        onSuccess = {
            balance.value = it
            error.value = null
        },
        onFailure = {
            val text = walletFailureText(it.message ?: it.toString())
            balance.value = if (text == WALLET_NOT_OPEN_TEXT) "off" else "err"
            error.value = text
        },
    )
    // Both answer null or empty on failure rather than throwing.
    address.value = vm.walletReceiveAddress()
    transfers.value = vm.walletRecentTransfers(25)
}
