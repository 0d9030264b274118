package com.pridaza.onionwire

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pridaza.onionwire.crypto.StoreSecret
import com.pridaza.onionwire.keepalive.KeepAliveService
import com.pridaza.onionwire.keepalive.NodeHost
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import uniffi.onionwire_sdk.Wire

class WireViewModel(application: Application) : AndroidViewModel(application) {

    private val home: File = File(application.filesDir, "wire")

    private val _phase = MutableStateFlow<Phase>(Phase.NeedSecret)

    /**
     * Open a Wire with the given secret, or adopt the Wire that is already open in this
     * process. The secret is wiped once it is no longer needed.
     *
     * [storeAfterwards] is whether the secret should be stored once it has opened the Wire.
     */
    private fun openWith(secret: CharArray, storeAfterwards: Boolean) {
        // An empty secret or a second call during an open returns early, but the secret is still
        // wiped.
        if (secret.isEmpty() || _phase.value is Phase.Opening) {
            StoreSecret.wipe(secret)
            return
        }

        // Already open. Reuse it rather than call open again.
        val already = NodeHost.current()
        if (already != null) {
            StoreSecret.wipe(secret)
            viewModelScope.launch { adopt(already) }
            return
        }

        // Set before launching so that a repeat call hits the Opening check above and cannot start
        // a second open.
        _phase.value = Phase.Opening
        // Record that an open is now in flight in this process.
        NodeHost.noteOpening()
        // Keep the process up while the Wire comes up.
        KeepAliveService.start(getApplication(), "")
        viewModelScope.launch {
            try {
                val wire = NodeHost.open(home, String(secret))
                // Runs before the finally wipe, so the secret is stored only after it has actually
                // opened the Wire.
                if (storeAfterwards) store(secret)
                adopt(wire)
                startKeepAlive(wire)
            } catch (c: CancellationException) {
                throw c
            } catch (t: Throwable) {
                _phase.value = Phase.Failed(t.message ?: t.toString())
                // Stopped only when NodeHost has nothing else that needs the service.
                if (!NodeHost.hasWorkForKeepAlive()) {
                    KeepAliveService.stop(getApplication())
                }
            } finally {
                // Runs on success, failure and cancellation alike.
                StoreSecret.wipe(secret)
            }
        }
    }

    /**
     * Publish an open Wire's fingerprint, onion address and version as [Phase.Ready], then
     * refresh the friends list. A failed refresh is ignored.
     */
    private suspend fun adopt(w: Wire) {
        _phase.value = Phase.Ready(
            fingerprint = w.fingerprint(),
            onion = w.onion(),
            version = w.version(),
        )
        runCatching { refreshFriends() }
    }

    /**
     * Wait for the open already in flight in this process, then adopt its Wire and start the
     * keep-alive service. Never opens a second Wire.
     */
    private suspend fun resumeOpening() {
        try {
            val w = NodeHost.awaitOpen()
            adopt(w)
            startKeepAlive(w)
        } catch (c: CancellationException) {
            throw c
        } catch (t: Throwable) {
            _phase.value = Phase.Failed(t.message ?: t.toString())
        }
    }

    /**
     * Start the keep-alive service with the open Wire's onion address.
     */
    private suspend fun startKeepAlive(w: Wire) {
        KeepAliveService.start(getApplication(), w.onion())
    }

}
