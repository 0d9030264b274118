package com.pridaza.onionwire.ui

import androidx.compose.runtime.MutableState

import com.pridaza.onionwire.WireViewModel
import com.pridaza.onionwire.wallet.WalletChildBinaryPaths

/** Save remote daemon and show any failure as the daemon error. */
internal suspend fun saveRemoteDaemon(
    vm: WireViewModel,
    parsed: DaemonAddress,
    paths: WalletChildBinaryPaths,
    daemonError: MutableState<String?>,
) {
    // Uses only host and port from the parsed address, together with the binary paths.
    val result = vm.saveRemoteDaemon(parsed.host, parsed.port, paths)
    // Only a failure writes daemonError; on success any earlier text stays.
    result.exceptionOrNull()?.let { e ->
        daemonError.value = walletFailureText(e.message ?: e.toString())
    }
}
