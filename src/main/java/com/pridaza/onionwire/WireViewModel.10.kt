package com.pridaza.onionwire

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pridaza.onionwire.ui.storedWalletBinBlockedReason
import com.pridaza.onionwire.ui.walletBinHealPath
import com.pridaza.onionwire.ui.walletFailureText
import com.pridaza.onionwire.wallet.WalletChildBinaries
import com.pridaza.onionwire.wallet.WalletChildBinaryPaths
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.onionwire_sdk.ChainChoice
import uniffi.onionwire_sdk.ChainConfig
import uniffi.onionwire_sdk.WalletChildStatus
import uniffi.onionwire_sdk.Wire

class WireViewModel(application: Application) : AndroidViewModel(application) {
    /** The `wallet-rpc` child status; null when no child is held. */
    private val _walletChild = MutableStateFlow<WalletChildStatus?>(null)
    /**
     * Last wallet-child failure or refusal text; null when there is none. Each start and each stop
     * clears it first.
     */
    private val _walletChildError = MutableStateFlow<String?>(null)

    /** Whether a wallet-child start is running right now. */
    private val _walletChildStarting = MutableStateFlow(false)

    /** Guards against two starts running at once: set when a start begins, cleared
     * when it finishes. */
    private val startInFlight = AtomicBoolean(false)

    /** The current chain source configuration. */
    private val chainSource: StateFlow<ChainConfig?> = MutableStateFlow(null)

    /**
     * Heal a stored wallet-rpc binary path against the binary bundled right now. Returns
     * true when a correction was made, false when none was needed or possible. After a
     * correction, the chain source and the wallet child are refreshed.
     */
    suspend fun healStoredWalletBin(bins: WalletChildBinaryPaths): Result<Boolean> {
        val result = withContext(Dispatchers.IO) {
            runCatching {
                val wire = requireWire()
                // A failed read of the chain source counts as nothing to heal, not as an error.
                val current = runCatching { wire.chainSource() }.getOrNull() ?: return@runCatching false
                if (current.kind == ChainChoice.NONE) return@runCatching false
                val healed = walletBinHealPath(current.walletRpcBin, bins.walletRpc)
                    ?: return@runCatching false
                // Only walletRpcBin changes; the other chain-source fields are written back as
                // read.
                wire.setChainSource(current.copy(walletRpcBin = healed))
                true
            }
        }
        // Refresh only after a correction. A failure or a false result is returned as is.
        if (result.getOrNull() != true) return result
        refreshChainSource()
        refreshWalletChild()
        return result
    }

    /**
     * Start `wallet-rpc` with the current chain config. A stale wallet-rpc path is healed
     * first; a refusal or failure is reported in _walletChildError.
     */
    fun startWalletChild() {
        // A second start while one is in flight is a no-op.
        if (!startInFlight.compareAndSet(false, true)) return
        // Set before launching, so the starting flag is already true when this returns.
        _walletChildStarting.value = true
        _walletChildError.value = null
        viewModelScope.launch {
            try {
            val bins = bundledBinaries()
            // Self-heal the stored path first, so the start below uses the bundled binary.
            healStoredWalletBin(bins)
            val config = withContext(Dispatchers.IO) { chainSource.value }
            if (config == null || config.kind == ChainChoice.NONE) {
                _walletChildError.value =
                    "No chain source yet: the wallet needs a daemon to dial."
                return@launch
            }
            // Refuse when the stored binary path cannot be started.
            storedWalletBinBlockedReason(config.walletRpcBin, bins.walletRpc)?.let { reason ->
                _walletChildError.value = reason
                return@launch
            }
            // An exception from the native start becomes error text. A null message falls back to
            // toString().
            withContext(Dispatchers.IO) { runCatching { requireWire().startWalletChild() } }
                .onSuccess { _walletChild.value = it }
                .onFailure {
                    _walletChildError.value =
                        walletFailureText(it.message ?: it.toString())
                }
            } finally {
                // Runs on every exit, including the early returns and cancellation, so a later
                // start is never locked out.
                startInFlight.set(false)
                _walletChildStarting.value = false
            }
        }
    }

    /**
     * Stop the wallet child. A failure is reported in _walletChildError; on success the
     * wallet child status is refreshed.
     */
    suspend fun stopWalletChild(): Result<Unit> {
        _walletChildError.value = null
        val result = withContext(Dispatchers.IO) {
            runCatching { requireWire().stopWalletChild() }
        }
        result.exceptionOrNull()?.let {
            _walletChildError.value = walletFailureText(it.message ?: it.toString())
            // On failure the wallet child status is not refreshed.
            return result
        }
        refreshWalletChild()
        return result
    }

    /**
     * The absolute path of the bundled arti binary: the app's nativeLibraryDir
     * plus `libarti.so`.
     */
    private fun expectedArtiPath(): String = WalletChildBinaries.expectedPath(
        getApplication<Application>().applicationInfo.nativeLibraryDir,
        // The name Android packages the bundled binary under.
        "libarti.so",
    )
}
