/*
 * A Compose DisposableEffect result that closes the view model's wallet child when the effect is
 * disposed.
 */
package com.pridaza.onionwire.ui

import androidx.compose.runtime.DisposableEffectResult
import com.pridaza.onionwire.WireViewModel

class WalletChildDisposable(private val vm: WireViewModel) : DisposableEffectResult {
    override fun dispose() {
        vm.closeWalletChild()
    }
}
