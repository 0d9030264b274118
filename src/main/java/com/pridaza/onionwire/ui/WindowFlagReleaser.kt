package com.pridaza.onionwire.ui

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

/**
 * Clears [WindowManager.LayoutParams.FLAG_SECURE] from the window when the effect is disposed.
 */
class WindowFlagReleaser(
    private val window: Window?,
) : DisposableEffectResult {
    override fun dispose() {
        // With no window nothing is cleared; only FLAG_SECURE is removed, and other flags stay as
        // set.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
