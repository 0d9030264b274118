/*
 * Decides whether the seed-backup warning or the receive address is shown, based on a typed
 * confirm word and the wallet's state.
 */
package com.pridaza.onionwire.ui

internal object SeedBackupGate {
    const val CONFIRM_WORD = "SEEN"
    const val WARNING =
        "seed not backed up. write down the 25 words before you receive anything — a wallet whose seed was never written down cannot be recovered. the receive address stays hidden until you do."

    /**
     * Returns true only for an imported key origin and false for a created one.
     */
    fun afterWallet(origin: WalletKeyOrigin): Boolean = when (origin) {
        WalletKeyOrigin.Created -> false
        WalletKeyOrigin.Imported -> true
    }

    /**
     * The input " seen " passes, because it is trimmed and case is ignored.
     */
    fun accepts(typed: String): Boolean = typed.trim().equals(CONFIRM_WORD, ignoreCase = true)

    fun confirmEnabled(typed: String): Boolean = accepts(typed)

    fun afterConfirm(typed: String, backedUp: Boolean): Boolean = backedUp || accepts(typed)

    /**
     * A null confirmation defers to walletReadable, so (null, false) hides the warning and shows
     * the receive address.
     */
    fun warningVisible(confirmed: Boolean?, walletReadable: Boolean): Boolean = when (confirmed) {
        true -> false
        false -> true
        null -> walletReadable
    }

    fun receiveAddressVisible(confirmed: Boolean?, walletReadable: Boolean): Boolean =
        !warningVisible(confirmed, walletReadable)
}
