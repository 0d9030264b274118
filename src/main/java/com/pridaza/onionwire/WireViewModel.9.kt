package com.pridaza.onionwire

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.pridaza.onionwire.wallet.ChainStorage
import com.pridaza.onionwire.wallet.WalletChildBinaryPaths
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import uniffi.onionwire_sdk.ChainChoice
import uniffi.onionwire_sdk.ChainConfig

class WireViewModel(application: Application) : AndroidViewModel(application) {

    private val home = File(application.filesDir, "onionwire_data")

    private val _walletChildError = MutableStateFlow<String?>(null)

    /**
     * Saves a remote daemon endpoint as the chain source, then refreshes the chain source and the
     * wallet child. It returns the Failure instead of throwing.
     */
    suspend fun saveRemoteDaemon(host: String, port: Int, bins: WalletChildBinaryPaths): Result<Unit> {
        // This is the only setter that rejects a missing wallet-rpc binary, and it does so before
        // the chain source is touched; the other setters pass an empty path instead.
        val walletRpcPath = bins.walletRpc
            ?: return Result.failure(IllegalStateException(
                "monero-wallet-rpc is not bundled in this build, so there is nothing to start."
            ))
        val result = withContext(Dispatchers.IO) {
            runCatching {
                // The port must be in 0..65535, because toUShort keeps only the low 16 bits, so
                // 70000 would become 4464.
                requireWire().setChainSource(
                    ChainConfig(
                        ChainChoice.REMOTE, "", "", host, port.toUShort(),
                        walletRpcPath, expectedArtiPath(),
                        "onionwire",
                        false, false, null,
                    )
                )
            }
        }
        // On failure, the saved source, the wallet child error and the refreshes are all left as
        // they were.
        if (result.isFailure) return result
        _walletChildError.value = null
        // The refreshes run on the caller's dispatcher, after the IO block has finished.
        refreshChainSource()
        refreshWalletChild()
        return result
    }

    /**
     * Receive only: saves a chain source without a node, then refreshes the chain source and the
     * wallet child. It returns the Failure instead of throwing.
     */
    suspend fun setReceiveOnly(bins: WalletChildBinaryPaths): Result<Unit> = withContext(Dispatchers.IO) {
        // A missing wallet-rpc binary becomes an empty path here rather than a failure.
        runCatching {
            requireWire().setChainSource(
                ChainConfig(
                    ChainChoice.NONE, "", "", "", 0u,
                    bins.walletRpc ?: "", expectedArtiPath(),
                    "onionwire",
                    false, false, null,
                )
            )
        }
    }.also {
        // As in saveRemoteDaemon, the error is cleared and the refreshes run only after the new
        // source is saved.
        if (it.isSuccess) {
            _walletChildError.value = null
            refreshChainSource()
            refreshWalletChild()
        }
    }

    /**
     * Pins the app's own in-process Cuprate node for on-chain queries. `mainnet` and `prune` are
     * passed to the saved chain config. It returns the Failure instead of throwing.
     */
    suspend fun setInProcessCuprate(
        bins: WalletChildBinaryPaths,
        mainnet: Boolean,
        prune: Boolean,
    ): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                requireWire().setChainSource(
                    ChainConfig(
                        ChainChoice.IN_PROCESS_CUPRATE, "", "", "", 0u,
                        bins.walletRpc ?: "", expectedArtiPath(),
                        "onionwire",
                        mainnet, prune, null,
                    )
                )
            }
        }.also {
            if (it.isSuccess) {
                _walletChildError.value = null
                refreshChainSource()
                refreshWalletChild()
            }
        }

    /**
     * Free bytes available for chain data under the app's home directory. See [ChainStorage.freeBytes].
     */
    fun chainFreeBytes(): Long? = ChainStorage.freeBytes(home)
}
