package com.pridaza.onionwire

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pridaza.onionwire.ui.SeedBackupGate
import com.pridaza.onionwire.ui.walletFailureText
import com.pridaza.onionwire.wallet.WalletChildBinaries
import com.pridaza.onionwire.wallet.WalletChildBinaryPaths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import uniffi.onionwire_sdk.ChainConfig
import uniffi.onionwire_sdk.WalletChildStatus
import uniffi.onionwire_sdk.WalletKeys

class WireViewModel(application: Application) : AndroidViewModel(application) {
    private var walletChildPoller: Job? = null

    /** stores whether the user confirmed the seed backup. */
    private val seedBackupPrefs: SharedPreferences

    /**
     * null until the first successful read.
     */
    private val _walletChild = MutableStateFlow<WalletChildStatus?>(null)

    /** last wallet child status read through the wire. */
    val walletChild: StateFlow<WalletChildStatus?> = _walletChild.asStateFlow()

    private val _walletChildError = MutableStateFlow<String?>(null)

    /** set when a wallet child read fails. null when healthy. */
    val walletChildError: StateFlow<String?> = _walletChildError.asStateFlow()

    val walletChildStarting: StateFlow<Boolean>

    private val _chainSource = MutableStateFlow<ChainConfig?>(null)

    /** chain source the wire daemon reports. */
    val chainSource: StateFlow<ChainConfig?> = _chainSource.asStateFlow()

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

    private val _walletSeedConfirmed: MutableStateFlow<Boolean>

    /**
     * persisted backup confirmation. the confirm dialog writes it via
     * confirmWalletSeed.
     */
    val walletSeedConfirmed: StateFlow<Boolean>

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
        seedBackupPrefs.edit().putBoolean("backed_up", value).apply()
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
                2000L,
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
}
