/*
 * Unit tests of the wallet gating rules behind the wallet tab: daemon address parsing, the reasons
 * Start, Stop and wallet setup are blocked, when a stored wallet binary path is replaced, and the
 * free-space check for the on-device chain store. status builds a WalletChildStatus that varies
 * state, running, configured, inProcess and nodeAvailable and fixes the rest, and bins is a build
 * that ships both binaries.
 */
package com.pridaza.onionwire.ui

import com.pridaza.onionwire.wallet.WalletChildBinaryPaths
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import uniffi.onionwire_sdk.WalletChildStatus

class WalletRulesTest {
    private val bins = WalletChildBinaryPaths("/lib/libmonero_wallet_rpc.so", "/lib/libarti.so")

    private fun status(state: String = "off", running: Boolean = false, configured: Boolean = true, inProcess: Boolean = false, nodeAvailable: Boolean = true) =
        WalletChildStatus(state, running, false, false, configured, "", inProcess, nodeAvailable, "", 0uL, 0uL, null)

    @Test
    fun daemonAddressTakesHostPortOrBracketedIpv6AndRefusesTheRest() {
        // Surrounding spaces are trimmed, and an IPv6 host must be bracketed, with the brackets
        // dropped from the result.
        assertEquals(DaemonAddress("node.example", 18081), parseDaemonAddress(" node.example:18081 "))
        assertEquals(DaemonAddress("::1", 18081), parseDaemonAddress("[::1]:18081"))
        // Refused: empty, no port, unbracketed IPv6, empty brackets, brackets with no port, junk
        // before the port, a blank host, port 0 or above 65535, and a port that is not a number.
        for (bad in listOf("", "node.example", "::1:18081", "[]:80", "[::1]", "[::1]x80", " :80", "h:0", "h:65536", "h:x"))
            assertNull(bad, parseDaemonAddress(bad))
    }

    @Test
    fun startGateGivesTheFirstReasonThatApplies() {
        val stopped = status()
        // Reasons apply in order: a missing wallet-rpc beats starting, starting beats an unread
        // (null) status, and running beats an unconfigured source.
        assertTrue(startBlockedReason(bins.copy(walletRpc = null), null, starting = true)!!.startsWith("monero-wallet-rpc is not bundled"))
        assertEquals(STARTING_CHILD_NOTICE, startBlockedReason(bins, null, starting = true))
        assertEquals(READING_CHILD_NOTICE, startBlockedReason(bins, null))
        assertEquals("The wallet is already running.", startBlockedReason(bins, status(running = true, configured = false)))
        assertEquals(NO_CHAIN_SOURCE_NOTICE, startBlockedReason(bins, status(configured = false)))
        assertEquals(CUPRATE_NOT_IN_BUILD_NOTICE, startBlockedReason(bins, status(inProcess = true, nodeAvailable = false)))
        // An unavailable node blocks only when the source is in-process.
        assertNull(startBlockedReason(bins, status(nodeAvailable = false)))
        // Only an onion daemon needs arti.
        assertEquals(ONION_NEEDS_ARTI_NOTICE, startBlockedReason(bins.copy(arti = null), stopped, onionDaemon = true))
        // The stored binary path tightens the gate: blank or unrunnable blocks, a runnable one passes.
        val runs = { p: String -> p == bins.walletRpc }
        // executable is injected, so only the bundled path counts as runnable; a blank path and an
        // unrunnable one each get their own reason.
        assertTrue(startGateReason(bins, stopped, " ", executable = runs)!!.startsWith("No wallet binary path is stored"))
        assertTrue(startGateReason(bins, stopped, "/gone/rpc", executable = runs)!!.startsWith("The stored wallet binary cannot be run on this device: /gone/rpc."))
        assertNull(startGateReason(bins, stopped, bins.walletRpc, executable = runs))
        // An unread status still comes before a bad stored path.
        assertEquals(READING_CHILD_NOTICE, startGateReason(bins, null, "/gone/rpc", executable = runs))
    }

    @Test
    fun stopAndSetupGatesFollowTheChildState() {
        assertEquals(READING_CHILD_NOTICE, stopBlockedReason(null))
        assertEquals("No wallet is running.", stopBlockedReason(status()))
        assertNull(stopBlockedReason(status(running = true)))
        assertEquals(READING_CHILD_NOTICE, walletSetupBlockedReason(null))
        // The state is trimmed and case is ignored, so Connecting counts as starting; off, exited
        // and unknown states need the child, and syncing and ready pass.
        assertEquals(WALLET_SETUP_STARTING, walletSetupBlockedReason(status(" Connecting ")))
        for (s in listOf("off", "exited", "bogus")) assertEquals(s, WALLET_SETUP_NEEDS_CHILD, walletSetupBlockedReason(status(s)))
        for (s in listOf("syncing", "ready")) assertNull(s, walletSetupBlockedReason(status(s, running = true)))
    }

    @Test
    fun aStoredBinaryIsHealedOnlyWhenItCannotRunAndTheBuildShipsOne() {
        val runs = { p: String -> p == "/lib/new" }
        // The stored path is replaced by the bundled one when blank or not runnable, and left
        // alone when it already runs or the build ships none.
        assertEquals("/lib/new", walletBinHealPath("/old/gone", "/lib/new", runs))
        assertEquals("/lib/new", walletBinHealPath(" ", "/lib/new", runs))
        assertNull(walletBinHealPath("/lib/new", "/lib/new", runs))
        assertNull(walletBinHealPath("/old/gone", null, runs))
    }

    @Test
    fun chainStorageBlocksWhenFreeSpaceIsShortOfTheChosenChainsFloor() {
        // Testnet passes at exactly the floor (3.0 GiB, as the message shows) and one byte less
        // blocks; mainnet needs 64.0 GiB pruned and 280.0 GiB full.
        val floor = CHAIN_FREE_SPACE_FLOOR_BYTES
        assertNull(chainStorageBlockedReason(floor, mainnet = false))
        assertEquals(
            "Not enough space for the chain store: 3.0 GiB free, and the on-device node needs at least 64.0 GiB.",
            chainStorageBlockedReason(floor, mainnet = true, prune = true),
        )
        assertTrue(chainStorageBlockedReason(floor - 1, mainnet = false)!!.startsWith("Not enough space"))
        assertTrue(chainStorageBlockedReason(CHAIN_MAINNET_PRUNED_FLOOR_BYTES, mainnet = true, prune = false)!!.endsWith("280.0 GiB."))
        // Unknown free space (null) blocks with its own reason.
        assertTrue(chainStorageBlockedReason(null)!!.contains("could not be read"))
    }
}
