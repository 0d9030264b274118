package com.pridaza.onionwire

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.onionwire_sdk.WalletRow

class WireViewModel(application: Application) : AndroidViewModel(application) {

    /** Snapshot of the wallets known to the Wire. */
    suspend fun wallets(): Result<List<WalletRow>> = withContext(Dispatchers.IO) {
        // Failures from requireWire() end up in the failed Result too, rather than being thrown to
        // the caller.
        runCatching { requireWire().wallets() }
    }

    /** Filename of the currently active wallet. */
    suspend fun activeWalletFilename(): Result<String?> = withContext(Dispatchers.IO) {
        runCatching { requireWire().activeWalletFilename() }
    }

    /** Opens `filename`; any error is returned as a failed Result. */
    suspend fun openWallet(filename: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { requireWire().openWallet(filename) }
    }

    /**
     * Opens `filename` with a user-entered passphrase; any error is returned as a
     * failed Result. On success the wallet child is refreshed.
     */
    suspend fun openWalletWithPassphrase(filename: String, passphrase: String): Result<Unit> {
        val result = withContext(Dispatchers.IO) {
            runCatching { requireWire().openWalletWithPassphrase(filename, passphrase) }
        }
        // Refresh runs only after a successful open, back on the caller's dispatcher rather than
        // Dispatchers.IO; a failed open skips it.
        if (result.isSuccess) refreshWalletChild()
        return result
    }

}
