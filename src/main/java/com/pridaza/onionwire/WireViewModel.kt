package com.pridaza.onionwire

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pridaza.onionwire.crypto.KeystorePassphraseCipher
import com.pridaza.onionwire.crypto.StoreSecret
import com.pridaza.onionwire.crypto.StoredPassphraseStore
import com.pridaza.onionwire.keepalive.KeepAliveService
import com.pridaza.onionwire.keepalive.KeepAliveStatus
import com.pridaza.onionwire.keepalive.NodeHost
import com.pridaza.onionwire.ui.SeedBackupGate
import com.pridaza.onionwire.ui.WalletKeyOrigin
import com.pridaza.onionwire.ui.storedWalletBinBlockedReason
import com.pridaza.onionwire.ui.walletBinHealPath
import com.pridaza.onionwire.ui.walletFailureText
import com.pridaza.onionwire.wallet.ChainStorage
import com.pridaza.onionwire.wallet.WalletChildBinaries
import com.pridaza.onionwire.wallet.WalletChildBinaryPaths
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.onionwire_sdk.ChainChoice
import uniffi.onionwire_sdk.ChainConfig
import uniffi.onionwire_sdk.ChatMessage
import uniffi.onionwire_sdk.FriendInfo
import uniffi.onionwire_sdk.InviteInfo
import uniffi.onionwire_sdk.OutboxRow
import uniffi.onionwire_sdk.RotateOutcome
import uniffi.onionwire_sdk.SelfProfile
import uniffi.onionwire_sdk.SendState
import uniffi.onionwire_sdk.TransferRow
import uniffi.onionwire_sdk.WalletChildStatus
import uniffi.onionwire_sdk.WalletKeys
import uniffi.onionwire_sdk.WalletRow
import uniffi.onionwire_sdk.Wire
import uniffi.onionwire_sdk.WireException
import uniffi.onionwire_sdk.decodeInvite

/**
 * Owns the UI's side of the [Wire] held by [NodeHost] and turns the UI's intents into calls on it: unlocking the wallet, reading
 * the wallet-child state and resolving the unlock surface. Keystore and core reads run off the main thread.
 */
class WireViewModel(app: Application) : AndroidViewModel(app) {
    /** pubkey hex of the live peer, or null when no chat is open. */
    private var chatPeer: String? = null
    private var chatPoller: Job? = null
    private var walletChildPoller: Job? = null

    private val home = File(app.filesDir, "onionwire")

    /** The store passphrase kept on this device, encrypted with a
     * Keystore-backed cipher. */
    private val secrets = StoredPassphraseStore(
        File(File(app.filesDir, "secrets"), "store-passphrase.bin"),
        KeystorePassphraseCipher(app),
    )

    private val _phase = MutableStateFlow<Phase>(Phase.Locked)
    val phase = _phase.asStateFlow()

    /** The unlock surface; starts at [Unlock.TypeIt] and resolves once the keystore reads. */
    private val _unlock = MutableStateFlow<Unlock>(Unlock.TypeIt())
    val unlock = _unlock.asStateFlow()

    /** Friends of the open node. Emptied on lock. */
    private val _friends = MutableStateFlow<List<FriendInfo>>(emptyList())
    val friends = _friends.asStateFlow()

    /** The keep-alive indicator text, or null before the first status arrives. */
    private val _keepAliveNote = MutableStateFlow<String?>(null)
    val keepAliveNote = _keepAliveNote.asStateFlow()

    /** State of the open chat pane, or null when no chat is open. */
    private val _chat = MutableStateFlow<ChatState?>(null)
    val chat = _chat.asStateFlow()

    /**
     * Property initializers and init blocks run in declaration order, so this field and every one
     * above the init block below are set before it runs. That includes any coroutine it
     * starts that runs before init returns.
     */
    private val seedBackupPrefs: SharedPreferences =
        app.getSharedPreferences(SEED_BACKUP_PREFS, Context.MODE_PRIVATE)

    /** Whether the wallet seed backup was confirmed; null when nothing is recorded. */
    private val _walletSeedConfirmed = MutableStateFlow<Boolean?>(
        if (seedBackupPrefs.contains(SEED_BACKED_UP_KEY)) seedBackupPrefs.getBoolean(SEED_BACKED_UP_KEY, false) else null,
    )

    /**
     * persisted backup confirmation. the confirm dialog writes it via
     * confirmWalletSeed.
     */
    val walletSeedConfirmed: StateFlow<Boolean?> = _walletSeedConfirmed.asStateFlow()

    /**
     * null until the first successful read.
     */
    private val _walletChild = MutableStateFlow<WalletChildStatus?>(null)

    /** last wallet child status read through the wire. */
    val walletChild: StateFlow<WalletChildStatus?> = _walletChild.asStateFlow()

    /**
     * Last wallet-child failure or refusal text; null when there is none. Each start and each stop
     * clears it first.
     */
    private val _walletChildError = MutableStateFlow<String?>(null)

    /** set when a wallet child read fails. null when healthy. */
    val walletChildError: StateFlow<String?> = _walletChildError.asStateFlow()

    /** Guards against two starts running at once: set when a start begins, cleared
     * when it finishes. */
    private val startInFlight = AtomicBoolean(false)

    /** Whether a wallet-child start is running right now. */
    private val _walletChildStarting = MutableStateFlow(false)
    val walletChildStarting: StateFlow<Boolean> = _walletChildStarting.asStateFlow()

    private val _chainSource = MutableStateFlow<ChainConfig?>(null)

    /** chain source the wire daemon reports. */
    val chainSource: StateFlow<ChainConfig?> = _chainSource.asStateFlow()

    /** Adopt the wire NodeHost already holds, resume an open in progress,
     * or show the unlock form. */
    init {
        val current = NodeHost.current()
        if (current != null) {
            // The wire outlived the last instance, so adopt it rather than
            // unlocking again.
            viewModelScope.launch { adopt(current) }
        } else if (NodeHost.isOpening()) {
            // An open is already under way; wait on it and resume rather
            // than asking for the passphrase again.
            _phase.value = Phase.Opening
            viewModelScope.launch { resumeOpening() }
        } else {
            // Read the keystore and resolve the unlock surface off the main thread.
            refreshUnlockState()
        }

        // Mirror the keep-alive state into the indicator string.
        viewModelScope.launch {
            NodeHost.keepAlive.collect { status ->
                renderKeepAliveNote(status)
            }
        }
    }

    /** Unlock with the typed passphrase; [remember] asks to store it for
     * later unlocks. An empty passphrase is ignored. */
    fun unlock(passphrase: String, remember: Boolean = false) {
        if (passphrase.isEmpty()) return
        // The typed passphrase is passed on as a CharArray, with no stored copy involved.
        openWith(passphrase.toCharArray(), storeAfterwards = remember)
    }

    /** Unlock with the passphrase stored on this device, or explain why it
     * cannot be used. */
    fun unlockStored() {
        // An open is already in progress.
        if (_phase.value is Phase.Opening) return
        viewModelScope.launch {
            // Loading reads a file and goes through the Keystore cipher, so it runs on the IO
            // dispatcher.
            when (val load = withContext(Dispatchers.IO) { secrets.load() }) {
                is StoredPassphraseStore.Load.Loaded -> openWith(load.passphrase, storeAfterwards = false)
                // A missing passphrase falls back to the typed form with a notice, so the lock
                // screen never waits on an open that will not start.
                StoredPassphraseStore.Load.Absent -> _unlock.value = Unlock.TypeIt("No passphrase is stored on this device.")
                is StoredPassphraseStore.Load.Unavailable -> {
                    _unlock.value = Unlock.TypeIt(unavailableNotice(load.reason))
                }
            }
        }
    }

    /** Delete the stored passphrase; it can still be typed to open the store. */
    fun forgetStoredPassphrase() {
        viewModelScope.launch {
            // The notice is set only after forget() has returned, so it never shows while the file
            // still exists.
            withContext(Dispatchers.IO) { secrets.forget() }
            _unlock.value = Unlock.TypeIt("Stored passphrase deleted. Type it to open the store again.")
        }
    }

    /** Lock the open node and return to the lock screen. Does nothing when
     * no node is open. */
    fun lock() {
        // With no open node there is nothing to stop, so the service, the friends list and the
        // phase are left as they are.
        if (NodeHost.current() == null) return
        stopChatPoller()
        // The keep-alive service stops with the store.
        KeepAliveService.stop(getApplication())
        NodeHost.lock()
        _friends.value = emptyList()
        _phase.value = Phase.Locked
        refreshUnlockState()
    }

    override fun onCleared() {
        // Detach from the node without locking it; only lock() does that.
        NodeHost.onUiDetached()
        super.onCleared()
    }

    /** Refresh the keep-alive note after a notification-permission change,
     * and start the keep-alive service again while it is on. */
    fun onNotificationPermissionChanged() {
        // Only the On text depends on the permission, but the note is rendered again for whatever
        // status is current.
        renderKeepAliveNote(NodeHost.keepAlive.value)
        if (NodeHost.keepAlive.value is KeepAliveStatus.On) {
            viewModelScope.launch {
                // The node may have been locked between reading the status and this coroutine
                // running, so a null wire starts nothing.
                val wire = NodeHost.current()
                if (wire != null) KeepAliveService.start(getApplication(), wire.onion())
            }
        }
    }

    /** Whether the app may post notifications. */
    fun notificationsAllowed(): Boolean =
        NotificationManagerCompat.from(getApplication()).areNotificationsEnabled()

    /** Set the keep-alive note for [status] from the string resources. */
    private fun renderKeepAliveNote(status: KeepAliveStatus) {
        val app = getApplication<Application>()
        _keepAliveNote.value = when (status) {
            KeepAliveStatus.Off -> app.getString(R.string.keep_alive_note_off)
            KeepAliveStatus.On ->
                app.getString(
                    if (notificationsAllowed()) {
                        R.string.keep_alive_note_on
                    } else {
                        R.string.keep_alive_note_hidden
                    },
                )
            is KeepAliveStatus.Unavailable ->
                app.getString(R.string.keep_alive_note_unavailable, status.reason)
        }
    }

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
            sdkVersion = w.version(),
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

    /** Drop the chat poller and reset its state. */
    private fun stopChatPoller() {
        chatPoller?.cancel()
        chatPoller = null
        // Clearing the peer means the next openChat always starts a poller, even for the same
        // peer.
        chatPeer = null
        _chat.value = null
    }

    /** Clears the chat error, keeping the rest of the chat state. */
    fun clearChatError() {
        // When no chat is open the state stays null; this never creates a pane.
        _chat.update { it?.copy(error = null) }
    }

    /**
     * Stores a passphrase for auto-unlock, off the main thread. On success flips to [Unlock.OneTap]
     * with the key backing; on a store failure to [Unlock.TypeIt] with the error.
     */
    private suspend fun store(secret: CharArray) {
        val stored = withContext(Dispatchers.IO) {
            // A failure in either saving or reading the backing ends in TypeIt, not OneTap.
            runCatching {
                secrets.save(secret)
                secrets.backing()
            }
        }
        _unlock.value = stored.fold(
            onSuccess = { Unlock.OneTap(it) },
            onFailure = { Unlock.TypeIt("Could not store the passphrase: ${it.message ?: it}.") },
        )
    }

    /**
     * Resolve the unlock surface from the keystore. A stored passphrase is only probed for presence and wiped
     * straight away; the unlock itself happens in [unlockStored].
     */
    fun refreshUnlockState() {
        viewModelScope.launch {
            _unlock.value =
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
        }
    }

    /** Message for a stored passphrase that could not be read. */
    private fun unavailableNotice(reason: String): String =
        "The stored passphrase could not be read — $reason. Type it once to store it again."

    private fun requireWire(): Wire = NodeHost.requireOpen()

    /** Re-queries the friend list. */
    suspend fun refreshFriends() {
        _friends.value = requireWire().friends()
    }

    /** This device's invite code to share. */
    suspend fun invite(): String = requireWire().invite()

    /** Adds the friend from an invite and refreshes the list. */
    suspend fun addFriend(invite: String): FriendInfo =
        requireWire().addFriend(invite).also { refreshFriends() }

    /** Sets or clears (null or blank) a friend's petname and refreshes. */
    suspend fun setPetname(pubkeyHex: String, petname: String?) {
        // A blank petname is sent as null, which clears it.
        requireWire().setPetname(pubkeyHex, petname?.takeIf { it.isNotBlank() })
        refreshFriends()
    }

    /** Chat history with a friend (pubkey hex). */
    suspend fun messages(pubkeyHex: String): List<ChatMessage> = requireWire().messages(pubkeyHex)

    /** A friend's send queue. */
    suspend fun outbox(pubkeyHex: String): List<OutboxRow> = requireWire().outbox(pubkeyHex)

    /** The SDK's retry cap for outbox rows. */
    suspend fun outboxMaxAttempts(): UInt = uniffi.onionwire_sdk.outboxMaxAttempts()

    /**
     * Opens the chat pane for [pubkeyHex] and starts polling that peer. Opening a *different*
     * peer replaces the prior pane; same peer with an active poller is a no-op.
     */
    fun openChat(pubkeyHex: String) {
        // An open chat whose poller has finished is not a no-op: it falls through, resets the
        // state and starts a new poller.
        if (chatPeer == pubkeyHex && chatPoller?.isActive == true) return
        // Cancel before replacing so that only one poller at a time writes to the chat state.
        chatPoller?.cancel()
        chatPeer = pubkeyHex
        // A fresh state is set before the poller starts, so the new pane never shows the previous
        // peer's messages or error.
        _chat.value = ChatState()
        chatPoller = viewModelScope.launch { pollChat(pubkeyHex) }
    }

    /** Closes the chat pane for [pubkeyHex] and stops its poller. */
    fun closeChat(pubkeyHex: String) {
        // A close for a peer that is no longer open is ignored, so it cannot tear down a newer
        // pane.
        if (chatPeer != pubkeyHex) return
        stopChatPoller()
    }

    private suspend fun pollChat(pubkeyHex: String) {
        // Load the outbox's max attempts once.
        runCatching { outboxMaxAttempts() }.onSuccess { max ->
            if (chatPeer == pubkeyHex) _chat.update { it?.copy(maxAttempts = max) }
        }

        while (currentCoroutineContext().isActive) {
            // Failures are captured rather than thrown, so one failed fetch keeps the previous
            // list and the loop keeps polling.
            val msgs = runCatching { messages(pubkeyHex) }
            val ob = runCatching { outbox(pubkeyHex) }
            // Both fetches suspend, so the open chat may have changed meanwhile; returning here
            // keeps this peer's results out of another chat's state.
            if (chatPeer != pubkeyHex) return // no longer the open chat
            _chat.update { cur ->
                val base = cur ?: ChatState()
                // An outbox error wins over a messages error. With no new error the old one stays,
                // so this loop never clears it.
                val errMsg = ob.exceptionOrNull()?.let { it.message ?: it.toString() }
                    ?: msgs.exceptionOrNull()?.let { it.message ?: it.toString() }
                base.copy(
                    messages = msgs.getOrNull() ?: base.messages,
                    outbox = ob.getOrNull() ?: base.outbox,
                    error = errMsg ?: base.error,
                )
            }
            // Poll every two seconds until the coroutine is cancelled.
            delay(2_000)
        }
    }

    /** Sends a message to the peer. */
    @Throws(WireException::class)
    suspend fun send(pubkeyHex: String, body: String): SendState =
        requireWire().send(pubkeyHex, body)

    suspend fun wipeMessages() {
        requireWire().wipeMessages()
    }

    /** Rotates our onion service, updates the onion address of a Ready phase, restarts a running
     * keep-alive service so its notification shows the new onion, and refreshes the friends. */
    suspend fun rotateOnion(): RotateOutcome {
        val outcome = requireWire().rotateOnion()
        // The onion address is read after rotating so it is the new one; phases other than Ready
        // stay as they are.
        _phase.value = (_phase.value as? Phase.Ready)?.copy(onion = requireWire().onion()) ?: _phase.value
        if (NodeHost.keepAlive.value is KeepAliveStatus.On) startKeepAlive(requireWire())
        refreshFriends()
        return outcome
    }

    // --- Invites ---

    suspend fun decode(invite: String): InviteInfo = decodeInvite(invite)

    suspend fun selfProfile(): Result<SelfProfile> = runCatching { requireWire().selfProfile() }

    /** Sets our own profile. */
    suspend fun setSelfProfile(displayName: String, bio: String, xmrAddr: String): Result<Unit> =
        runCatching { requireWire().setSelfProfile(displayName, bio, xmrAddr) }

    /** Pushes our profile to the peer. */
    suspend fun pushSelfProfile(pubkeyHex: String): Result<Unit> =
        runCatching { requireWire().pushSelfProfile(pubkeyHex) }

    // ---- Wallet (in-app Monero) ----

    suspend fun walletBalance(): String = requireWire().walletBalance()
    /**
     * Unlike walletBalance, any failure here, including one from requireWire, yields null instead
     * of throwing.
     */
    suspend fun walletReceiveAddress(): String? = runCatching { requireWire().walletReceiveAddress() }.getOrNull()
    /**
     * Any failure yields an empty list, so callers cannot tell an error from no transfers. A
     * negative cap wraps on toUInt, e.g. -1 becomes 4294967295.
     */
    suspend fun walletRecentTransfers(cap: Int = 25): List<TransferRow> = runCatching { requireWire().walletRecentTransfers(cap.toUInt()) }.getOrElse { emptyList() }

    // Direct send to a known peer (tip or invoice).
    suspend fun sendInvoice(pubkeyHex: String, amountXmr: String, memo: String = ""): Result<Unit> =
        runCatching { requireWire().sendInvoice(pubkeyHex, amountXmr, memo) }

    /**
     * Failures come back inside the Result rather than being thrown.
     */
    suspend fun sendTip(pubkeyHex: String, amountXmr: String, memo: String = ""): Result<Unit> =
        runCatching { requireWire().sendTip(pubkeyHex, amountXmr, memo) }

    // On success, the seed-backup state is set from whether the wallet was
    // freshly created or imported from a seed.
    suspend fun createWallet(password: String): Result<String> = runCatching {
        requireWire().createWallet(password)
    }.also { r -> if (r.isSuccess) setWalletSeedConfirmed(SeedBackupGate.afterWallet(WalletKeyOrigin.Created)) }

    suspend fun importWallet(password: String, seed: String): Result<Unit> = runCatching {
        requireWire().importWallet(password, seed)
    }.also { r -> if (r.isSuccess) setWalletSeedConfirmed(SeedBackupGate.afterWallet(WalletKeyOrigin.Imported)) }
    suspend fun walletSeed(): Result<String> = runCatching { requireWire().walletSeed() }

    /** Snapshot of the wallets known to the Wire. */
    suspend fun wallets(): Result<List<WalletRow>> = withContext(Dispatchers.IO) {
        // Failures from requireWire() end up in the failed Result too, rather than being thrown to
        // the caller.
        runCatching { requireWire().wallets() }
    }

    /** Filename of the currently active wallet. */
    suspend fun activeWalletFilename(): Result<String?> = withContext(Dispatchers.IO) {
        runCatching { requireWire().activeWalletFilename() }
    }

    /**
     * The first [limit] wallet rows, the text of a failed list or active-wallet read (the list's
     * failure wins; null when both reads succeeded) and the active wallet's filename.
     */
    suspend fun walletLockSnapshot(limit: Int): WalletLockSnapshot {
        val rows = wallets()
        val active = activeWalletFilename()
        val failure = rows.exceptionOrNull() ?: active.exceptionOrNull()
        return WalletLockSnapshot(
            rows = rows.getOrDefault(emptyList()).take(limit),
            listUnavailable = failure?.let { walletFailureText(it.message ?: it.toString()) },
            active = active.getOrNull(),
        )
    }

    /** Opens `filename`; any error is returned as a failed Result. */
    suspend fun openWallet(filename: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { requireWire().openWallet(filename) }
    }

    /**
     * Opens `filename` with a user-entered passphrase; any error is returned as a
     * failed Result. On success the wallet child is refreshed.
     */
    suspend fun openWalletWithPassphrase(filename: String, passphrase: String): Result<Unit> {
        val result = withContext(Dispatchers.IO) {
            runCatching { requireWire().openWalletWithPassphrase(filename, passphrase) }
        }
        // Refresh runs only after a successful open, back on the caller's dispatcher rather than
        // Dispatchers.IO; a failed open skips it.
        if (result.isSuccess) refreshWalletChild()
        return result
    }

    /** reads the wallet keys off the main thread. */
    suspend fun walletKeys(): Result<WalletKeys> = withContext(Dispatchers.IO) {
        // failures come back inside the Result and are never thrown to the caller.
        runCatching { requireWire().walletKeys() }
    }

    /**
     * the spend-authority warning shown next to the seed, with a fixed fallback
     * when the wire cannot supply it.
     */
    fun spendAuthorityWarning(): String = runCatching { requireWire().spendAuthorityWarning() }.getOrDefault(
        "this wallet file can spend. anyone with its passphrase or the RPC creds can move the balance. write down the seed.",
    )

    /**
     * records a confirmed seed backup and persists it, so the backup gate stays
     * open on relaunch.
     */
    fun confirmWalletSeed(typed: String) = setWalletSeedConfirmed(
        SeedBackupGate.afterConfirm(typed, _walletSeedConfirmed.value == true),
    )

    private fun setWalletSeedConfirmed(value: Boolean) {
        // the flag goes to prefs before the flow updates, so the value shown is the one a relaunch
        // reads back.
        seedBackupPrefs.edit().putBoolean(SEED_BACKED_UP_KEY, value).apply()
        _walletSeedConfirmed.value = value
    }

    fun bundledBinaries(): WalletChildBinaryPaths = WalletChildBinaries.resolve(getApplication<Application>().applicationInfo.nativeLibraryDir)

    /** starts polling the wallet child unless a poller is already running. */
    fun openWalletChild() {
        // only a live poller blocks a restart; a finished or cancelled job is replaced, so
        // reopening after closeWalletChild starts a fresh loop.
        val running = walletChildPoller?.isActive == true
        if (running) {
            return
        }
        // launched in viewModelScope, so polling also stops when the view model is cleared.
        walletChildPoller = viewModelScope.launch {
            walletChildRefreshLoop(
                WALLET_CHILD_TICK_MS,
                ::paintWalletChildCached,
                ::refreshWalletChild,
            )
        }
    }

    /** stops polling the wallet child. */
    fun closeWalletChild() {
        walletChildPoller?.cancel()
        // nulling the reference lets openWalletChild start again without waiting on the cancelled
        // job.
        walletChildPoller = null
    }

    /** clears the shown wallet child error. */
    fun clearWalletChildError() {
        _walletChildError.value = null
    }

    /**
     * paints the wallet status the wire already holds, without a refresh.
     */
    suspend fun paintWalletChildCached() {
        readWalletChild { requireWire().walletStatus() }
    }

    /**
     * refreshes the wallet child through the wire and publishes its status.
     */
    suspend fun refreshWalletChild() = readWalletChild { requireWire().walletChildRefresh() }

    /**
     * shared tail of the two wallet reads: publishes the status, or the failure
     * text when the read fails.
     */
    private suspend fun readWalletChild(read: suspend () -> WalletChildStatus) {
        // runCatching sits inside the IO switch, so a throwing read becomes the error text instead
        // of propagating out of the caller.
        val result = withContext(Dispatchers.IO) { runCatching { read() } }
        // a successful read does not clear an earlier error, which stays shown until
        // clearWalletChildError runs.
        result.onSuccess { _walletChild.value = it }.onFailure { e ->
            _walletChildError.value = walletFailureText(e.message ?: e.toString())
        }
    }

    suspend fun refreshChainSource() {
        val result = withContext(Dispatchers.IO) { runCatching { requireWire().chainSource() } }
        // a failed read is dropped silently, and chainSource keeps its last good value, or null if
        // none has arrived yet.
        result.onSuccess { _chainSource.value = it }
    }

    /**
     * Saves a remote daemon endpoint as the chain source, then refreshes the chain source and the
     * wallet child. It returns the Failure instead of throwing.
     */
    suspend fun saveRemoteDaemon(host: String, port: Int, bins: WalletChildBinaryPaths): Result<Unit> {
        // This is the only setter that rejects a missing wallet-rpc binary, and it does so before
        // the chain source is touched; the other setters pass an empty path instead.
        val walletRpcPath = bins.walletRpc
            ?: return Result.failure(IllegalStateException(
                "monero-wallet-rpc is not bundled in this build, so there is nothing to start."
            ))
        val result = withContext(Dispatchers.IO) {
            runCatching {
                // The port must be in 0..65535, because toUShort keeps only the low 16 bits, so
                // 70000 would become 4464.
                requireWire().setChainSource(
                    ChainConfig(
                        ChainChoice.REMOTE, "", "", host, port.toUShort(),
                        walletRpcPath, expectedArtiPath(),
                        "onionwire",
                        false, false,
                    )
                )
            }
        }
        // On failure, the saved source, the wallet child error and the refreshes are all left as
        // they were.
        if (result.isFailure) return result
        _walletChildError.value = null
        // The refreshes run on the caller's dispatcher, after the IO block has finished.
        refreshChainSource()
        refreshWalletChild()
        return result
    }

    /**
     * Receive only: saves a chain source without a node, then refreshes the chain source and the
     * wallet child. It returns the Failure instead of throwing.
     */
    suspend fun setReceiveOnly(bins: WalletChildBinaryPaths): Result<Unit> = withContext(Dispatchers.IO) {
        // A missing wallet-rpc binary becomes an empty path here rather than a failure.
        runCatching {
            requireWire().setChainSource(
                ChainConfig(
                    ChainChoice.NONE, "", "", "", 0u,
                    bins.walletRpc ?: "", expectedArtiPath(),
                    "onionwire",
                    false, false,
                )
            )
        }
    }.also {
        // As in saveRemoteDaemon, the error is cleared and the refreshes run only after the new
        // source is saved.
        if (it.isSuccess) {
            _walletChildError.value = null
            refreshChainSource()
            refreshWalletChild()
        }
    }

    /**
     * Pins the app's own in-process Cuprate node for on-chain queries. `mainnet` and `prune` are
     * passed to the saved chain config. It returns the Failure instead of throwing.
     */
    suspend fun setInProcessCuprate(
        bins: WalletChildBinaryPaths,
        mainnet: Boolean,
        prune: Boolean,
    ): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                requireWire().setChainSource(
                    ChainConfig(
                        ChainChoice.IN_PROCESS_CUPRATE, "", "", "", 0u,
                        bins.walletRpc ?: "", expectedArtiPath(),
                        "onionwire",
                        mainnet, prune,
                    )
                )
            }
        }.also {
            if (it.isSuccess) {
                _walletChildError.value = null
                refreshChainSource()
                refreshWalletChild()
            }
        }

    /**
     * Free bytes available for chain data under the app's home directory. See [ChainStorage.freeBytes].
     */
    fun chainFreeBytes(): Long? = ChainStorage.freeBytes(home)

    /**
     * Heal a stored wallet-rpc binary path against the binary bundled right now. Returns
     * true when a correction was made, false when none was needed or possible. After a
     * correction, the chain source and the wallet child are refreshed.
     */
    suspend fun healStoredWalletBin(bins: WalletChildBinaryPaths): Result<Boolean> {
        val result = withContext(Dispatchers.IO) {
            runCatching {
                val wire = requireWire()
                // A failed read of the chain source counts as nothing to heal, not as an error.
                val current = runCatching { wire.chainSource() }.getOrNull() ?: return@runCatching false
                if (current.kind == ChainChoice.NONE) return@runCatching false
                val healed = walletBinHealPath(current.walletRpcBin, bins.walletRpc)
                    ?: return@runCatching false
                // Only walletRpcBin changes; the other chain-source fields are written back as
                // read.
                wire.setChainSource(current.copy(walletRpcBin = healed))
                true
            }
        }
        // Refresh only after a correction. A failure or a false result is returned as is.
        if (result.getOrNull() != true) return result
        refreshChainSource()
        refreshWalletChild()
        return result
    }

    /**
     * Start `wallet-rpc` with the current chain config. A stale wallet-rpc path is healed
     * first; a refusal or failure is reported in _walletChildError.
     */
    fun startWalletChild() {
        // A second start while one is in flight is a no-op.
        if (!startInFlight.compareAndSet(false, true)) return
        // Set before launching, so the starting flag is already true when this returns.
        _walletChildStarting.value = true
        _walletChildError.value = null
        viewModelScope.launch {
            try {
            val bins = bundledBinaries()
            // Self-heal the stored path first, so the start below uses the bundled binary.
            healStoredWalletBin(bins)
            val config = withContext(Dispatchers.IO) { chainSource.value }
            if (config == null || config.kind == ChainChoice.NONE) {
                _walletChildError.value =
                    "No chain source yet: the wallet needs a daemon to dial."
                return@launch
            }
            // Refuse when the stored binary path cannot be started.
            storedWalletBinBlockedReason(config.walletRpcBin, bins.walletRpc)?.let { reason ->
                _walletChildError.value = reason
                return@launch
            }
            // An exception from the native start becomes error text. A null message falls back to
            // toString().
            withContext(Dispatchers.IO) { runCatching { requireWire().startWalletChild() } }
                .onSuccess { _walletChild.value = it }
                .onFailure {
                    _walletChildError.value =
                        walletFailureText(it.message ?: it.toString())
                }
            } finally {
                // Runs on every exit, including the early returns and cancellation, so a later
                // start is never locked out.
                startInFlight.set(false)
                _walletChildStarting.value = false
            }
        }
    }

    /**
     * Stop the wallet child. A failure is reported in _walletChildError; on success the
     * wallet child status is refreshed.
     */
    suspend fun stopWalletChild(): Result<Unit> {
        _walletChildError.value = null
        val result = withContext(Dispatchers.IO) {
            runCatching { requireWire().stopWalletChild() }
        }
        result.exceptionOrNull()?.let {
            _walletChildError.value = walletFailureText(it.message ?: it.toString())
            // On failure the wallet child status is not refreshed.
            return result
        }
        refreshWalletChild()
        return result
    }

    /**
     * The absolute path of the bundled arti binary: the app's nativeLibraryDir
     * plus `libarti.so`.
     */
    private fun expectedArtiPath(): String = WalletChildBinaries.expectedPath(
        getApplication<Application>().applicationInfo.nativeLibraryDir,
        // The name Android packages the bundled binary under.
        "libarti.so",
    )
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
