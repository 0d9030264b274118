package com.pridaza.onionwire.ui

import androidx.compose.runtime.MutableState

import com.pridaza.onionwire.WireViewModel
import com.pridaza.onionwire.wallet.WalletChildBinaryPaths

/** Save receive-only mode and show any failure as the daemon error. */
internal suspend fun setReceiveOnly(
    vm: WireViewModel,
    paths: WalletChildBinaryPaths,
    daemonError: MutableState<String?>,
) {
    // Returns a Result; failures are shown rather than thrown.
    val result = vm.setReceiveOnly(paths)
    // On success daemonError is left unchanged, not cleared.
    result.exceptionOrNull()?.let { e ->
        daemonError.value = walletFailureText(e.message ?: e.toString())
    }
}
