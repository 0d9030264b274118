package com.pridaza.onionwire

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.pridaza.onionwire.ui.SeedBackupGate
import com.pridaza.onionwire.ui.WalletKeyOrigin
import uniffi.onionwire_sdk.TransferRow
import uniffi.onionwire_sdk.Wire

class WireViewModel(application: Application) : AndroidViewModel(application) {

    // ---- Wallet (in-app Monero) ----

    suspend fun walletBalance(): String = requireWire().walletBalance()
    /**
     * Unlike walletBalance, any failure here, including one from requireWire, yields null instead
     * of throwing.
     */
    suspend fun walletReceiveAddress(): String? = runCatching { requireWire().walletReceiveAddress() }.getOrNull()
    /**
     * Any failure yields an empty list, so callers cannot tell an error from no transfers. A
     * negative cap wraps on toUInt, e.g. -1 becomes 4294967295.
     */
    suspend fun walletRecentTransfers(cap: Int = 25): List<TransferRow> = runCatching { requireWire().walletRecentTransfers(cap.toUInt()) }.getOrElse { emptyList() }

    // Direct send to a known peer (tip or invoice).
    suspend fun sendInvoice(pubkeyHex: String, amountXmr: String, memo: String = ""): Result<Unit> =
        runCatching { requireWire().sendInvoice(pubkeyHex, amountXmr, memo); Unit }

    /**
     * Failures come back inside the Result rather than being thrown.
     */
    suspend fun sendTip(pubkeyHex: String, amountXmr: String, memo: String = ""): Result<Unit> =
        runCatching { requireWire().sendTip(pubkeyHex, amountXmr, memo); Unit }

    // On success, the seed-backup state is set from whether the wallet was
    // freshly created or imported from a seed.
    suspend fun createWallet(password: String): Result<String> = runCatching {
        requireWire().createWallet(password)
    }.also { r -> if (r.isSuccess) setWalletSeedConfirmed(SeedBackupGate.afterWallet(WalletKeyOrigin.Created)) }

    suspend fun importWallet(password: String, seed: String): Result<Unit> = runCatching {
        requireWire().importWallet(password, seed); Unit
    }.also { r -> if (r.isSuccess) setWalletSeedConfirmed(SeedBackupGate.afterWallet(WalletKeyOrigin.Imported)) }
    suspend fun walletSeed(): Result<String> = runCatching { requireWire().walletSeed() }
}
