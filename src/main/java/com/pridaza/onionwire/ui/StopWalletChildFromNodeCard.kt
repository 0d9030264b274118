package com.pridaza.onionwire.ui

import com.pridaza.onionwire.WireViewModel

/** Stops the wallet child. */
internal suspend fun stopWalletChildFromNodeCard(vm: WireViewModel) {
    // Suspends until stopWalletChild returns; no result or error is inspected here.
    vm.stopWalletChild()
}
