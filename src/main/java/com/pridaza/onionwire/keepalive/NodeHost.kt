package com.pridaza.onionwire.keepalive

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import uniffi.onionwire_sdk.Wire
import uniffi.onionwire_sdk.openWire

/**
 * The process-wide owner of the one node the app runs.
 *
 * Holds the open handle, the single in-flight open, and the [NodeLifetime] that decides when the node
 * is flushed or stopped as its anchors come and go.
 */
object NodeHost {

    /**
     * SupervisorJob keeps a failed open or stop from cancelling the scope, so later opens and
     * flushes can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var wire: Wire? = null

    @Volatile
    private var bootstrap: Deferred<Wire>? = null

    /**
     * Set by [noteOpening] when a caller claims the open before a [bootstrap] exists; cleared when the
     * open completes or the node is locked.
     */
    @Volatile
    private var claimedOpening = false

    private val lifetime = NodeLifetime()
    private var stopping: Job? = null

    private val _keepAlive = MutableStateFlow<KeepAliveStatus>(KeepAliveStatus.Off)

    /** Whether the node is being held open against the background, and why it is not when it is not. */
    val keepAlive: StateFlow<KeepAliveStatus> = _keepAlive.asStateFlow()

    /** The live handle, or null before unlock and between [lock] and the next open. */
    fun current(): Wire? = wire

    /** Whether a node is being brought up: claimed through [noteOpening] or with an open still running. */
    fun isOpening(): Boolean = claimedOpening || bootstrap?.isActive == true

    fun hasWorkForKeepAlive(): Boolean = keepAliveHasWork(wire != null, isOpening())

    /** Marks an open as claimed before it has started. */
    fun noteOpening() {
        // Makes isOpening() true before any bootstrap exists.
        claimedOpening = true
    }

    /** The live handle; throws if the node is not open. */
    fun requireOpen(): Wire = checkNotNull(wire) { "locked" }

    /**
     * Opens the node at [home] with [passphrase], or returns the handle if it is already open.
     *
     * The open itself runs on [scope] rather than the caller's, so cancelling one caller does not cancel
     * an open another caller is still waiting on.
     */
    suspend fun open(home: File, passphrase: String): Wire {
        // Wait for any teardown in progress to finish first.
        stopping?.join()

        // A live handle or an open already in flight is reused, so at most one open runs at a
        // time.
        wire?.let { return it }
        bootstrap?.let { return it.await() }

        // The deferred is created and published without a suspension point, so a concurrent caller
        // either sees this one or created its own.
        val created = scope.async {
            val opened = openWire(home.absolutePath, passphrase)
            // A lock() while openWire ran cancelled this open: the late handle is shut down, not stored.
            if (!isActive) scope.launch { runCatching { opened.shutdown() } }
            ensureActive()
            wire = opened
            // An active hold stays reported as On; anything else becomes Off.
            if (_keepAlive.value !is KeepAliveStatus.On) _keepAlive.value = KeepAliveStatus.Off
            lifetime.onOpened()
            opened
        }
        bootstrap = created
        // Once the open finishes, succeeded or not, it is no longer in flight and no longer claimed.
        created.invokeOnCompletion {
            // Identity check: an older open finishing late must not clear a newer bootstrap
            // published after lock().
            if (bootstrap === created) bootstrap = null
            claimedOpening = false
        }
        return created.await()
    }

    /** Waits for a handle without ever starting an open; throws if nothing is open or being opened. */
    suspend fun awaitOpen(): Wire {
        wire?.let { return it }
        // Never starts an open; with neither a handle nor an open in flight it throws.
        return (bootstrap ?: throw IllegalStateException("locked")).await()
    }

    /** Records that the UI has detached and performs the resulting action. */
    fun onUiDetached(): NodeAction = lifetime.onUnanchored(NodeAnchor.UI).apply()

    /** The keep-alive service started: reports the hold as on and anchors the node by it. */
    fun onKeepAliveStarted(): NodeAction {
        _keepAlive.value = KeepAliveStatus.On
        return lifetime.onAnchored(NodeAnchor.KEEP_ALIVE).apply()
    }

    /** The keep-alive service stopped. */
    fun onKeepAliveStopped(): NodeAction {
        // Only an On hold becomes Off, so an Unavailable reason survives the service stopping.
        if (_keepAlive.value is KeepAliveStatus.On) _keepAlive.value = KeepAliveStatus.Off
        return lifetime.onUnanchored(NodeAnchor.KEEP_ALIVE).apply()
    }

    /** The keep-alive hold was refused for [reason]. */
    fun onKeepAliveRefused(reason: String): NodeAction {
        _keepAlive.value = KeepAliveStatus.Unavailable(reason)
        return lifetime.onUnanchored(NodeAnchor.KEEP_ALIVE).apply()
    }

    /** Cancels any open in progress and stops the node if it was open. */
    fun lock(): NodeAction {
        // Callers waiting in open() or awaitOpen() on this deferred then get a
        // CancellationException.
        bootstrap?.cancel()
        bootstrap = null
        claimedOpening = false
        return lifetime.onLocked().apply()
    }

    private fun NodeAction.apply(): NodeAction {
        when (this) {
            NodeAction.Stop -> stopNode()
            // The handle is read when the flush runs, so a stop in the meantime makes this a
            // no-op.
            NodeAction.Flush -> scope.launch { runCatching { wire?.flush() } }
            NodeAction.Keep -> Unit
        }
        return this
    }

    private fun stopNode() {
        val dying = wire ?: return
        // Cleared before the shutdown starts, so current() and open() never hand out a dying
        // handle.
        wire = null
        lifetime.onClosed()
        // Kept so the next open() joins it and does not open the same home while this one is still
        // shutting down.
        stopping = scope.launch {
            // Flush, then shut down; a failure of either is ignored.
            runCatching { dying.flush() }
            runCatching { dying.shutdown() }
        }
    }
}
