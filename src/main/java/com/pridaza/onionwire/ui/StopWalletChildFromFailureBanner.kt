package com.pridaza.onionwire.ui

import com.pridaza.onionwire.WireViewModel

/** Stops the wallet child. */
internal suspend fun stopWalletChildFromFailureBanner(vm: WireViewModel) {
    // Same call as stopWalletChildFromNodeCard, with no extra steps.
    vm.stopWalletChild()
}
