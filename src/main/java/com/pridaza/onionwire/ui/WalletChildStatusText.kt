package com.pridaza.onionwire.ui

import com.pridaza.onionwire.wallet.WalletChildBinaryPaths
import java.io.File
import java.util.Locale

const val READING_CHILD_NOTICE: String = "Reading the wallet status…"

const val STARTING_CHILD_NOTICE: String = "Start is running. Status stays off until the on-device node answers — that can take a minute, and is not a dead button."

const val NO_CHAIN_SOURCE_NOTICE: String = "No chain source yet: the wallet needs a daemon to dial."

const val CUPRATE_NOT_IN_BUILD_NOTICE: String = "This build has no in-process chain daemon, so the on-device node cannot start."

const val ONION_NEEDS_ARTI_NOTICE: String = "A .onion daemon needs the arti SOCKS child, which this build does not bundle."

const val WALLET_SETUP_NEEDS_CHILD: String = "Create and Import need the wallet process running. Start it on the node card first."

const val WALLET_SETUP_STARTING: String = "The wallet is still starting. Wait until it answers, then create or import."

const val UNRECOGNISED_BUDGET: Int = 16

/** The Settings Cuprate section's warning copy. */
const val CUPRATE_ON_DEVICE_TITLE: String = "Experimental On-Device Node (Cuprate)"

const val CUPRATE_ON_DEVICE_BODY: String =
    "Pre-production software with incomplete RPC parity (#278). Do not use for significant funds. " +
        "Mainnet is unvalidated, and Cuprate's own user book says do NOT use cuprated for any serious " +
        "purposes."

/**
 * Least free space the chain store needs before the on-device node may start, per chain.
 */
const val CHAIN_FREE_SPACE_FLOOR_BYTES: Long = 3L * 1024 * 1024 * 1024

/**
 * The L on the first factor makes the whole product Long. 280 GiB is 300,647,710,720 bytes, which
 * would overflow Int.
 */
const val CHAIN_MAINNET_FULL_FLOOR_BYTES: Long = 280L * 1024 * 1024 * 1024

/**
 * 64 GiB is 68,719,476,736 bytes.
 */
const val CHAIN_MAINNET_PRUNED_FLOOR_BYTES: Long = 64L * 1024 * 1024 * 1024

/** The minimum free space a testnet node leaves room for. */
const val CHAIN_TESTNET_FLOOR_BYTES: Long = 3L * 1024 * 1024 * 1024

/** The on-device node's phase; [NodePhase.Absent] when the chain does not run in process. */
fun nodePhase(input: WalletChildInput?): NodePhase {
    // When the chain is not in process, nodeState is ignored entirely. A blank nodeState also
    // counts as Absent.
    if (input == null || !input.chainInProcess) return NodePhase.Absent
    // The state is trimmed and lower-cased first, so " Ready " matches. Unrecognised keeps the
    // normalised text.
    return when (val state = input.nodeState.trim().lowercase(Locale.ROOT)) {
        "" -> NodePhase.Absent
        "off" -> NodePhase.Off
        "starting" -> NodePhase.Starting
        "syncing" -> NodePhase.Syncing
        "ready" -> NodePhase.Ready
        "exited" -> NodePhase.Exited
        else -> NodePhase.Unrecognised(state)
    }
}

/** The wallet child's phase; [WalletChildPhase.Unread] until a status has been read. */
fun walletChildPhase(input: WalletChildInput?): WalletChildPhase {
    if (input == null) return WalletChildPhase.Unread
    return when (val state = input.state.trim().lowercase(Locale.ROOT)) {
        "off" -> WalletChildPhase.Off
        "connecting" -> WalletChildPhase.Connecting
        "syncing" -> WalletChildPhase.Syncing
        "ready" -> WalletChildPhase.Ready
        "exited" -> WalletChildPhase.Exited(input.lastError?.takeIf { it.isNotBlank() })
        else -> WalletChildPhase.Unrecognised(state)
    }
}

/** One-line status: phase, chain source, node phase, sync heights and the last error. */
fun walletChildLine(input: WalletChildInput?): String {
    val phase = walletChildPhase(input)
    val chainSource = input?.chainSource?.takeIf { it.isNotBlank() } ?: "no chain source"
    val node = nodePhase(input)
    val height = input?.height ?: 0uL
    val target = input?.targetHeight ?: 0uL
    val lastError = input?.lastError?.takeIf { it.isNotBlank() }
    return buildString {
        append(phase.label)
        append(" · ")
        append(chainSource)
        if (node !is NodePhase.Absent) {
            append(" · node ")
            append(node.label)
        }
        // The sync part is shown when either number is non-zero. A missing value prints as 0, for
        // example "sync 0/3200000".
        if (height > 0uL || target > 0uL) {
            append(" · sync ")
            append(height.toString())
            append('/')
            append(target.toString())
        }
        // A real last error replaces the generic exited note, so at most one follows the dash.
        if (lastError != null) {
            append(" — ").append(shortSendReason(lastError))
        } else if (phase is WalletChildPhase.Exited) {
            append(" — the child process is gone")
        }
    }
}

fun walletChildStatusDescription(input: WalletChildInput?): String =
    "${walletChildPhase(input).contentDescription}. ${walletChildLine(input)}"

/** Free space on the chain store's filesystem, and what grows into it for the chosen chain. */
fun chainStorageLine(
    freeBytes: Long?,
    mainnet: Boolean = false,
    prune: Boolean = false,
): String {
    val store =
        if (!mainnet) "a synced testnet store"
        else if (prune) "a pruned mainnet store (tens of GiB)" else "a full mainnet store (hundreds of GiB)"
    if (freeBytes == null) return "chain store: free space on this device could not be read."
    return "chain store: ${formatBytes(freeBytes)} free on this device — $store" +
        " grows into it. The node reports no size estimate of its own."
}

/** Why the chain store cannot take the chosen chain, or null when it fits. */
fun chainStorageBlockedReason(
    freeBytes: Long?,
    mainnet: Boolean = false,
    prune: Boolean = false,
): String? {
    val floor = chainStorageFloorBytes(mainnet, prune)
    // Unreadable free space blocks the start rather than being assumed to fit.
    if (freeBytes == null) {
        return "Free space on the chain store's filesystem could not be read, so it is not known to fit."
    }
    // The comparison is strict, so free space exactly at the floor passes.
    if (freeBytes < floor) {
        return "Not enough space for the chain store: ${formatBytes(freeBytes)}" +
            " free, and the on-device node needs at least ${formatBytes(floor)}."
    }
    return null
}

/** The on-device Cuprate node's chain, read from the two switches. */
fun selectedCuprateMode(inProcess: Boolean, mainnet: Boolean, prune: Boolean): CuprateMode? =
    if (!inProcess) null
    else if (!mainnet) CuprateMode.Testnet
    else if (prune) CuprateMode.MainnetPruned else CuprateMode.MainnetFull

fun formatBytes(bytes: Long): String =
    when {
        // Locale.US keeps '.' as the decimal point on every device locale. For example, 3221225472
        // bytes gives "3.0 GiB" and 1610612736 gives "1.5 GiB".
        bytes >= 1024L * 1024 * 1024 -> String.format(Locale.US, "%.1f GiB", bytes.toDouble() / (1024L * 1024 * 1024))
        // Values from 1 MiB up to just under 1 GiB are rounded to whole MiB. Anything below 1 MiB
        // is shown as raw bytes.
        bytes >= 1024L * 1024 -> String.format(Locale.US, "%.0f MiB", bytes.toDouble() / (1024L * 1024))
        else -> "$bytes B"
    }

/** A block height with comma thousands separators. */
fun formatBlockCount(blocks: ULong): String {
    val digits = blocks.toString()
    // The capacity is only a hint. length + length/3 can overshoot by one comma, which is
    // harmless.
    return buildString(digits.length + digits.length / 3) {
        digits.forEachIndexed { index, c ->
            if (index > 0 && (digits.length - index) % 3 == 0) append(',')
            append(c)
        }
    }
}

fun syncProgress(height: ULong, target: ULong): SyncProgress {
    // When both are zero nothing is known, so no percent or label is shown.
    if (height == 0uL && target == 0uL) return SyncProgress(0f, null, null)
    if (target == 0uL) {
        // A height with an unknown target gets a label but no fraction or percent, so the bar
        // stays at zero.
        return SyncProgress(0f, null, "Block ${formatBlockCount(height)} of an unknown target")
    }
    // A height above the target is clamped to 100%. For example, 1500 of 3000 gives 0.5 and
    // "50.0%".
    val fraction = (height.toDouble() / target.toDouble()).coerceIn(0.0, 1.0)
    val percent = String.format(Locale.US, "%.1f%%", fraction * 100.0)
    return SyncProgress(
        fraction.toFloat(),
        percent,
        "Block ${formatBlockCount(height)} of ${formatBlockCount(target)}",
    )
}

/** The balance headline: "off" means no wallet is loaded, "err" that the balance could not be read. */
fun balanceHeadline(balance: String?): String =
    when (balance) {
        // Null shows a placeholder. Only the exact sentinels "off" and "err" are translated, and
        // every other string is shown as given.
        null -> "…"
        "off" -> "No Wallet Loaded"
        "err" -> "Balance unavailable"
        else -> balance
    }

fun chainModeLabel(mainnet: Boolean, prune: Boolean): String =
    if (!mainnet) "Testnet"
    else if (prune) "Mainnet Pruned" else "Mainnet Full"

/** The Settings node panel's head badge, with the chain mode appended for an in-process node. */
fun nodeStatusHead(
    input: WalletChildInput?,
    inProcess: Boolean = false,
    mainnet: Boolean = false,
    prune: Boolean = false,
): NodeStatusHead {
    // The mode label is only added for an in-process node. A remote daemon's badge carries no
    // chain mode.
    val modeSuffix = if (inProcess) " (${chainModeLabel(mainnet, prune)})" else ""
    return when (walletChildPhase(input)) {
        WalletChildPhase.Unread -> NodeStatusHead("Reading wallet status", NodeStatusTone.Idle)
        WalletChildPhase.Off ->
            NodeStatusHead(
                title = if (inProcess) "Node Idle$modeSuffix" else "Wallet Offline",
                tone = NodeStatusTone.Idle,
            )
        WalletChildPhase.Connecting -> NodeStatusHead("Connecting…", NodeStatusTone.Busy)
        WalletChildPhase.Syncing ->
            NodeStatusHead(
                title = if (inProcess) "Syncing Node$modeSuffix" else "Syncing Wallet",
                tone = NodeStatusTone.Busy,
            )
        WalletChildPhase.Ready -> NodeStatusHead("Wallet Ready", NodeStatusTone.Good)
        is WalletChildPhase.Unrecognised -> NodeStatusHead("Unknown wallet state", NodeStatusTone.Bad)
        is WalletChildPhase.Exited -> NodeStatusHead("Wallet Stopped", NodeStatusTone.Bad)
    }
}

/**
 * Why START must not be offered, phrased for the disabled button. Null means the spawn is worth
 * attempting. [onionDaemon] says the chain source is a `.onion` name, which needs arti. [starting]
 * covers the window after a Start was accepted but before the child answers.
 */
fun startBlockedReason(
    bins: WalletChildBinaryPaths,
    input: WalletChildInput?,
    onionDaemon: Boolean = false,
    starting: Boolean = false,
): String? =
    when {
        // The first matching branch wins. A missing binary outranks every other reason, and
        // "starting" outranks an unread status so the Start notice stays visible while the child
        // comes up.
        bins.walletRpc == null -> "monero-wallet-rpc is not bundled in this build, so there is nothing to start."
        starting -> STARTING_CHILD_NOTICE
        input == null -> READING_CHILD_NOTICE
        input.running -> "The wallet is already running."
        !input.configured -> NO_CHAIN_SOURCE_NOTICE
        // This is only checked for an in-process chain. A remote daemon needs no node in the
        // build.
        input.chainInProcess && !input.nodeAvailable -> CUPRATE_NOT_IN_BUILD_NOTICE
        onionDaemon && bins.arti == null -> ONION_NEEDS_ARTI_NOTICE
        else -> null
    }

/** Whether [path] can actually be spawned on this build: a real file and executable. */
fun isExecutableWalletBin(path: String): Boolean =
    try {
        with(File(path)) { isFile && canExecute() }
    } catch (_: Throwable) {
        // Any failure while probing the path, including a denied permission check, counts as not
        // executable.
        false
    }

/**
 * The replacement for a chain source's unspawnable wallet binary path, or null when the stored
 * path spawns fine (so nothing needs rewriting) or this build ships no binary.
 */
fun walletBinHealPath(
    storedBin: String?,
    resolvedBin: String?,
    executable: (String) -> Boolean = ::isExecutableWalletBin,
): String? {
    // With no shipped binary there is nothing to heal with, so null is returned even when the
    // stored path is broken.
    if (resolvedBin.isNullOrBlank()) return null
    val stored = storedBin.orEmpty().trim()
    // A stored path that runs is kept, so it is never overwritten. A blank or unrunnable one is
    // replaced by the shipped binary.
    if (stored.isNotEmpty() && executable(stored)) return null
    return resolvedBin
}

/**
 * Why Start must not fire for a chain source whose stored wallet binary path is unusable. Null means
 * the stored path spawns fine.
 */
fun storedWalletBinBlockedReason(
    storedBin: String?,
    resolvedBin: String?,
    executable: (String) -> Boolean = ::isExecutableWalletBin,
): String? {
    if (!resolvedBin.isNullOrBlank()) {
        val stored = storedBin.orEmpty().trim()
        return when {
            // A blank stored path blocks Start here, while walletBinHealPath returns the shipped
            // path for it. Picking a chain source is what stores it.
            stored.isEmpty() ->
                "No wallet binary path is stored for this chain source, so there is nothing to " +
                    "spawn. This build ships $resolvedBin — pick a chain source to store it."
            executable(stored) -> null
            else ->
                "The stored wallet binary cannot be run on this device: $stored. This build ships " +
                    "$resolvedBin."
        }
    }
    // This is also reached when walletRpc is non-null but blank. Through startGateReason, a null
    // walletRpc has already stopped at startBlockedReason's first branch.
    return "monero-wallet-rpc is not bundled in this build, so there is nothing to start."
}

/**
 * [startBlockedReason] tightened with the stored wallet binary path; the ordinary start gate's
 * answer takes precedence.
 */
fun startGateReason(
    bins: WalletChildBinaryPaths,
    input: WalletChildInput?,
    storedWalletBin: String?,
    onionDaemon: Boolean = false,
    starting: Boolean = false,
    executable: (String) -> Boolean = ::isExecutableWalletBin,
): String? =
    startBlockedReason(bins, input, onionDaemon, starting)
        ?: storedWalletBinBlockedReason(storedWalletBin, bins.walletRpc, executable)

/** Why Create and Import must not fire, for their disabled read-out. */
fun walletSetupBlockedReason(input: WalletChildInput?): String? =
    when (walletChildPhase(input)) {
        WalletChildPhase.Unread -> READING_CHILD_NOTICE
        WalletChildPhase.Off -> WALLET_SETUP_NEEDS_CHILD
        WalletChildPhase.Connecting -> WALLET_SETUP_STARTING
        is WalletChildPhase.Exited, is WalletChildPhase.Unrecognised -> WALLET_SETUP_NEEDS_CHILD
        // Syncing already accepts Create and Import. Only Ready and Syncing unblock them.
        WalletChildPhase.Syncing, WalletChildPhase.Ready -> null
    }

/**
 * The wallet error text also carries the open-wallet prompt. Blank means clear; the prompt is shown as
 * information only while no wallet is open and no other open hint is visible. Any other text is a
 * wallet failure.
 */
fun walletFailureBanner(
    text: String?,
    openHintVisible: Boolean,
    walletOpen: Boolean,
): WalletFailureBanner? {
    val error = text?.takeIf { it.isNotBlank() } ?: return null
    // This is an exact string match. Any other wording, even a small change, is shown as an Error
    // banner.
    return if (error == WALLET_NOT_OPEN_TEXT) {
        when {
            walletOpen -> null
            openHintVisible -> null
            else -> WalletFailureBanner(error, WalletFailureTone.Info, "No wallet open")
        }
    } else {
        WalletFailureBanner(error, WalletFailureTone.Error, "Wallet error")
    }
}

/** Why STOP must not fire for the child's current state, for its disabled read-out. */
fun stopBlockedReason(input: WalletChildInput?): String? =
    when {
        input == null -> READING_CHILD_NOTICE
        !input.running -> "No wallet is running."
        else -> null
    }

/** Whether [host] is a `.onion` name. */
fun isOnionHost(host: String): Boolean = host.trim().lowercase(Locale.ROOT).endsWith(".onion")

/**
 * The one parse of a daemon address: `host:port`, or `[host]:port` for a literal IPv6 — the only
 * form in which a colon can sit inside the host, which is why a bare `host:port` split on the last
 * colon is unambiguous. Null on anything a chain source cannot be.
 */
fun parseDaemonAddress(raw: String): DaemonAddress? {
    val trimmed = raw.trim()
    if (trimmed.isEmpty()) return null
    val (host, portText) =
        if (trimmed.startsWith("[")) {
            val close = trimmed.indexOf(']')
            // A missing ']' gives -1 and "[]" gives 1, so both reject an empty or unterminated
            // bracket host. For example, "[::1]:18081" yields host "::1" and port 18081.
            if (close <= 1) return null
            val rest = trimmed.substring(close + 1)
            // Text after ']' must be a colon and then the port. "[::1]" alone or "[::1]x80"
            // returns null.
            if (!rest.startsWith(":")) return null
            trimmed.substring(1, close) to rest.substring(1)
        } else {
            // Any second colon is rejected, so a bare IPv6 literal like "::1:18081" fails and must
            // be bracketed. That is what lets the split on the last colon below be unambiguous.
            if (trimmed.count { it == ':' } != 1) return null
            val colon = trimmed.lastIndexOf(':')
            trimmed.substring(0, colon) to trimmed.substring(colon + 1)
        }
    val port = portText.toIntOrNull() ?: return null
    // Port 0, negative ports and ports above 65535 are rejected, as is a host that is only
    // whitespace, such as " :80".
    if (host.isBlank() || port !in 1..65535) return null
    return DaemonAddress(host, port)
}

/** The least free space the chain store must have for the chosen chain. */
fun chainStorageFloorBytes(
    mainnet: Boolean,
    prune: Boolean,
): Long =
    when {
        !mainnet -> CHAIN_TESTNET_FLOOR_BYTES
        prune -> CHAIN_MAINNET_PRUNED_FLOOR_BYTES
        else -> CHAIN_MAINNET_FULL_FLOOR_BYTES
    }

/** Whether choosing a chain source should also start the node: only when no gate blocks it. */
fun shouldStartAfterSelectingChain(
    storageBlocked: String?,
    starting: Boolean,
    startBlocked: String? = null,
): Boolean = storageBlocked == null && startBlocked == null && !starting
