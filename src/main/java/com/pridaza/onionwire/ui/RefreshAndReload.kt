package com.pridaza.onionwire.ui

import androidx.compose.runtime.MutableState
import com.pridaza.onionwire.WireViewModel
import uniffi.onionwire_sdk.WalletRow

/**
 * Re-reads the wallet child's state, then reloads the wallet rows.
 */
internal suspend fun refreshAndReload(
    model: WireViewModel,
    rows: MutableState<List<WalletRow>>,
    listError: MutableState<String?>,
    active: MutableState<String?>,
) {
    // The child state is refreshed first, so the wallet snapshot is read after it.
    model.refreshWalletChild()
    reloadWallets(model, rows, listError, active)
}
