package com.pridaza.onionwire.ui

import com.pridaza.onionwire.WireViewModel

/** Stops the wallet child. */
internal suspend fun stopWalletChildSecond(vm: WireViewModel) {
    // Same call as stopWalletChildFirst, with no extra steps.
    vm.stopWalletChild()
}
