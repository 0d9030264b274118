package com.pridaza.onionwire

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pridaza.onionwire.crypto.StoreSecret
import com.pridaza.onionwire.crypto.StoredPassphraseStore
import com.pridaza.onionwire.keepalive.KeepAliveStatus
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.onionwire_sdk.ChainConfig
import uniffi.onionwire_sdk.WalletChildStatus
import uniffi.onionwire_sdk.Wire

/**
 * Owns the live [WireSession] and turns the UI's intents into calls on the [core]: unlocking the wallet, reading
 * the wallet-child state and resolving the unlock surface. Keystore and core reads run off the main thread.
 */
class WireViewModel(
    /** Boots the core once a passphrase is available. */
    private val core: WireCore,
    /** Persists the unlock passphrase across restarts so a keystored install unlocks in one tap. */
    private val secrets: StoredPassphraseStore,
    /** The keep-alive state whose note is shown to the user. */
    private val keepAliveStatus: Flow<KeepAliveStatus>,
) : ViewModel() {
    /** The chain the wallet is bound to, once the core has reported it. */
    private val _chain = MutableStateFlow<ChainConfig?>(null)
    val chain: StateFlow<ChainConfig?> = _chain.asStateFlow()

    /** The unlock surface; starts at [Unlock.TypeIt] and resolves once the keystore reads. */
    private val _unlock = MutableStateFlow<Unlock>(Unlock.TypeIt())
    val unlock: StateFlow<Unlock> = _unlock.asStateFlow()

    /** The running core, non-null once this launch has unlocked the wallet. */
    private val _session = MutableStateFlow<WireSession?>(null)
    val session: StateFlow<WireSession?> = _session.asStateFlow()

    /** The last wallet-child read, or `null` before the first one. */
    private val _walletChild = MutableStateFlow<Result<WalletChildStatus>?>(null)
    val walletChild: StateFlow<Result<WalletChildStatus>?> = _walletChild.asStateFlow()

    /** The latest keep-alive state, shown as a note. */
    private val _keepAliveNote = MutableStateFlow<KeepAliveStatus?>(null)
    val keepAliveNote: StateFlow<KeepAliveStatus?> = _keepAliveNote.asStateFlow()

    init {
        // Read the keystore and resolve the unlock surface off the main thread.
        refreshUnlockState()
        viewModelScope.launch {
            keepAliveStatus.collect { status -> renderKeepAliveNote(status) }
        }
    }

    private fun renderKeepAliveNote(status: KeepAliveStatus) {
        _keepAliveNote.value = status
    }

    private fun unavailableNotice(reason: String): String = "Stored passphrase unavailable: $reason"

    private fun requireWire(): Wire {
        // Every caller wraps this in runCatching, so reading before unlock becomes a failed Result
        // instead of a crash.
        val session = _session.value ?: error("wallet is not unlocked")
        return session.wire
    }

    /**
     * Resolve the unlock surface from the keystore. A stored passphrase is only probed for presence and wiped
     * straight away; the unlock itself happens in [unlockStored].
     */
    fun refreshUnlockState() {
        viewModelScope.launch {
            val state =
                withContext(Dispatchers.IO) {
                    when (val load = secrets.load()) {
                        is StoredPassphraseStore.Load.Loaded -> {
                            // Only presence matters here, so the copy is wiped at once and never
                            // leaves the IO block; the real read happens again in unlockStored.
                            StoreSecret.wipe(load.passphrase)
                            Unlock.OneTap(secrets.backing())
                        }
                        StoredPassphraseStore.Load.Absent -> Unlock.TypeIt()
                        is StoredPassphraseStore.Load.Unavailable -> Unlock.TypeIt(unavailableNotice(load.reason))
                    }
                }
            _unlock.value = state
        }
    }

    /** One-tap unlock: read the stored passphrase, boot the core with it, then wipe it. */
    fun unlockStored() {
        viewModelScope.launch {
            val loaded = withContext(Dispatchers.IO) { secrets.load() }
            if (loaded is StoredPassphraseStore.Load.Loaded) {
                try {
                    runUnlock(StoreSecret.toPassphrase(loaded.passphrase))
                } finally {
                    // Runs even when runUnlock throws, so the passphrase bytes are wiped on both a
                    // failed and a successful boot.
                    StoreSecret.wipe(loaded.passphrase)
                }
            } else {
                // The passphrase vanished or became unreadable since the surface was resolved, so
                // re-resolve it and fall back to typing.
                refreshUnlockState()
            }
        }
    }

    /** Drop the stored passphrase from the keystore. */
    fun forgetStoredPassphrase() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { secrets.forget() }
        }
    }

    private fun runUnlock(passphrase: Passphrase) {
        // A non-null result from startCore means the boot failed and carries the reason; null
        // means the core is up.
        core.startCore(passphrase)?.let { boot ->
            // The core booted but cannot answer for this passphrase: tear the boot down before surfacing the reason.
            core.shutdownOnWallet(boot)
            throw IllegalStateException(boot)
        }
        // The session is published only after a successful boot, so requireWire keeps throwing
        // until then.
        _session.value = WireSession(core)
    }

    /** Read the wallet's stored chain, then start the wallet child and keep its first state. */
    fun startWalletChild() {
        viewModelScope.launch {
            // A failed or not-yet-unlocked read yields null, which leaves any previously reported
            // chain in place.
            val stored = withContext(Dispatchers.IO) { runCatching { requireWire().chainSource() }.getOrNull() }
            if (stored != null) {
                _chain.value = stored
            }
            // Failures are kept as a failed Result so the UI can show them rather than the
            // coroutine throwing.
            val started = withContext(Dispatchers.IO) { runCatching { requireWire().startWalletChild() } }
            _walletChild.value = started
        }
    }

    /** Paint the cached wallet-child state, then re-read it every [WALLET_CHILD_TICK_MS]. */
    fun openWalletChild() {
        viewModelScope.launch {
            walletChildRefreshLoop(WALLET_CHILD_TICK_MS, ::paintWalletChildCached, ::refreshWalletChild)
        }
    }

    suspend fun paintWalletChildCached() {
        readWalletChild { requireWire().walletChildStatus() }
    }

    suspend fun refreshWalletChild() {
        // The periodic re-read goes through startWalletChild, not walletChildStatus.
        readWalletChild { requireWire().startWalletChild() }
    }

    private suspend fun readWalletChild(read: suspend () -> WalletChildStatus) {
        val result = withContext(Dispatchers.IO) { runCatching { read() } }
        _walletChild.value = result
    }
}

private const val WALLET_CHILD_TICK_MS = 2_000L
private const val SEED_BACKUP_PREFS = "wallet_seed_backup"
private const val SEED_BACKED_UP_KEY = "backed_up"

/** Each call runs to completion before the next tick, so no two wallet-child reads overlap. */
internal suspend fun walletChildRefreshLoop(
    tickMs: Long,
    cached: suspend () -> Unit,
    live: suspend () -> Unit,
) {
    // Paint instantly from the last vouched state.
    cached()
    // Ends when the caller's scope is cancelled; delay also throws on cancellation, so the loop
    // stops mid-wait.
    while (coroutineContext.isActive) {
        delay(tickMs)
        // The first live read comes one tick after the cached paint, e.g. 2000 ms with
        // WALLET_CHILD_TICK_MS.
        live()
    }
}
