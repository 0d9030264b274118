/*
 * Passes the password to createWallet and returns its Result unchanged.
 */
package com.pridaza.onionwire.ui

import com.pridaza.onionwire.WireViewModel

suspend fun createWalletResult(vm: WireViewModel, password: String): Result<String> =
    vm.createWallet(password)
