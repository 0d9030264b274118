package com.pridaza.onionwire.ui

import androidx.compose.runtime.MutableState
import com.pridaza.onionwire.WireViewModel
import uniffi.onionwire_sdk.WalletRow

/**
 * Reloads the wallet rows, the list error and the active wallet from the view model.
 */
internal suspend fun reloadWallets(
    model: WireViewModel,
    rows: MutableState<List<WalletRow>>,
    listError: MutableState<String?>,
    active: MutableState<String?>,
) {
    val result = try {
        model.walletLockSnapshot(3)
    } catch (e: Exception) {
        // On failure only the error is set; rows and the active wallet keep their earlier values.
        listError.value = e.toString()
        return
    }
    rows.value = result.rows
    // Assigned even when null, which clears an error left by an earlier failed read.
    listError.value = result.listUnavailable
    active.value = result.active
}
