/*
 * Clears the view model's wallet child error, but only when walletOpen is true.
 */
package com.pridaza.onionwire.ui

import com.pridaza.onionwire.WireViewModel

fun clearWalletChildErrorIfOpen(walletOpen: Boolean, vm: WireViewModel) {
    if (walletOpen) vm.clearWalletChildError()
}
