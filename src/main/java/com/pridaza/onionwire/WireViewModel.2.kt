package com.pridaza.onionwire

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pridaza.onionwire.crypto.KeystorePassphraseCipher
import com.pridaza.onionwire.crypto.StoredPassphraseStore
import com.pridaza.onionwire.keepalive.KeepAliveService
import com.pridaza.onionwire.keepalive.KeepAliveStatus
import com.pridaza.onionwire.keepalive.NodeHost
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import uniffi.onionwire_sdk.ChainConfig
import uniffi.onionwire_sdk.FriendInfo
import uniffi.onionwire_sdk.WalletChildStatus

class WireViewModel(app: Application) : AndroidViewModel(app) {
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

    /** Which unlock form the lock screen shows. */
    private val _unlock = MutableStateFlow<Unlock>(Unlock.TypeIt())
    val unlock = _unlock.asStateFlow()

    /** Friends of the open node. Emptied on lock. */
    private val _friends = MutableStateFlow<List<FriendInfo>>(emptyList())
    val friends = _friends.asStateFlow()

    /** The keep-alive indicator text, or null before the first status arrives. */
    private val _keepAliveNote = MutableStateFlow<String?>(null)
    val keepAliveNote = _keepAliveNote.asStateFlow()

    /** The currently open chat, or null. */
    private val _chat = MutableStateFlow<ChatState?>(null)
    val chat = _chat.asStateFlow()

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
            refreshUnlockState()
        }

        // Mirror the keep-alive state into the indicator string.
        viewModelScope.launch {
            NodeHost.keepAlive.collect { status ->
                renderKeepAliveNote(status)
            }
        }
    }

    /**
     * Property initializers and init blocks run in declaration order, so this field and every one
     * below it are still unset while the init block above runs. That includes any coroutine it
     * starts that runs before init returns.
     */
    private val seedBackupPrefs: SharedPreferences =
        app.getSharedPreferences("wallet_seed_backup", Context.MODE_PRIVATE)

    /** Whether the wallet seed backup was confirmed; null when nothing is recorded. */
    private val _walletSeedConfirmed = MutableStateFlow<Boolean?>(
        if (seedBackupPrefs.contains("backed_up")) seedBackupPrefs.getBoolean("backed_up", false) else null,
    )
    val walletSeedConfirmed: StateFlow<Boolean?> = _walletSeedConfirmed.asStateFlow()

    private val _walletChild = MutableStateFlow<WalletChildStatus?>(null)
    val walletChild: StateFlow<WalletChildStatus?> = _walletChild.asStateFlow()

    private val _walletChildError = MutableStateFlow<String?>(null)
    val walletChildError: StateFlow<String?> = _walletChildError.asStateFlow()

    private val startInFlight = AtomicBoolean(false)

    private val _walletChildStarting = MutableStateFlow(false)
    val walletChildStarting: StateFlow<Boolean> = _walletChildStarting.asStateFlow()

    private val _chainSource = MutableStateFlow<ChainConfig?>(null)
    val chainSource: StateFlow<ChainConfig?> = _chainSource.asStateFlow()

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

}
