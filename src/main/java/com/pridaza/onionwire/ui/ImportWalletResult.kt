/*
 * Forwards password and seed to importWallet and returns its Result unchanged.
 */
package com.pridaza.onionwire.ui

import com.pridaza.onionwire.WireViewModel

suspend fun importWalletResult(vm: WireViewModel, password: String, seed: String): Result<Unit> =
    vm.importWallet(password, seed)
