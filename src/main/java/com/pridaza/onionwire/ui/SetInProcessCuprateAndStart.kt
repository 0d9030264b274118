/*
 * Selects in-process Cuprate with the chosen network and pruning, and reports any failure as the
 * daemon error. Only if that succeeds does it decide whether to start the wallet child.
 */
package com.pridaza.onionwire.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.pridaza.onionwire.WireViewModel
import com.pridaza.onionwire.wallet.WalletChildBinaryPaths

/** Select in-process Cuprate and start the wallet child when nothing blocks it. */
internal suspend fun setInProcessCuprateAndStart(
    vm: WireViewModel,
    paths: WalletChildBinaryPaths,
    mainnet: Boolean,
    prune: Boolean,
    daemonError: MutableState<String?>,
    starting: State<Boolean>,
) {
    val result = vm.setInProcessCuprate(paths, mainnet, prune)
    result.exceptionOrNull()?.let { e ->
        daemonError.value = walletFailureText(e.message ?: e.toString())
    }
    if (result.isSuccess) {
        // Combines three inputs: the storage block reason from free chain bytes for this network
        // and pruning choice, the current starting flag, and the stored wallet binary's block
        // reason.
        val shouldStart =
            shouldStartAfterSelectingChain(
                chainStorageBlockedReason(vm.chainFreeBytes(), mainnet, prune),
                starting.value,
                storedWalletBinBlockedReason(paths.walletRpc, paths.walletRpc),
            )
        // A false result leaves the child unstarted, and no error is set here.
        if (shouldStart) {
            vm.startWalletChild()
        }
    }
}
