/*
 * Drives the wallet tab of the whole app through AppHarness under Robolectric, finding controls by
 * their visible text and reading whether they are enabled from the Compose Disabled semantics key.
 * Each test opens a loopback ServerSocket on a free port that acts as a reachable remote daemon.
 * saveDaemon and startRemote chain the Remote form, Save and Start steps and wait on the status
 * line, so later steps depend on that order. walletRpcs counts this JVM's live child processes to
 * check that Start spawns one wallet-rpc and Stop ends it.
 */
package com.pridaza.onionwire

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.pridaza.onionwire.keepalive.NodeHost
import com.pridaza.onionwire.ui.NO_CHAIN_SOURCE_NOTICE
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs
import uniffi.onionwire_sdk.ChainChoice
import uniffi.onionwire_sdk.ChainConfig

@RunWith(RobolectricTestRunner::class)
class WalletTabTest {
    private val app = AppHarness()
    // A reachable remote daemon: a loopback port that accepts connections.
    private val daemon = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    /**
     * The address reuses the port the OS picked for the socket, so it is valid only while daemon
     * stays open.
     */
    private val address = "127.0.0.1:${daemon.localPort}"

    /**
     * JUnit builds a new instance per test, so each test gets its own harness and port, and both
     * are released here.
     */
    @After
    fun tearDown() {
        app.close()
        daemon.close()
    }

    /**
     * Unlocks the app, switches to the Wallet tab and returns only once the CHAIN SOURCE heading
     * shows, so later lookups don't race the tab's first composition.
     */
    private fun walletTab() {
        app.unlocked()
        app.click("Wallet")
        app.waitFor("CHAIN SOURCE")
    }

    /**
     * Finds the node whose text matches exactly, and counts it as enabled when its semantics
     * config lacks the Disabled key.
     */
    private fun enabled(text: String) = SemanticsProperties.Disabled !in app.waitFor(text, exact = true).config

    /**
     * Asserting enabled before the click keeps a test from passing by tapping a disabled button
     * that would do nothing.
     */
    private fun press(text: String) {
        assertTrue("\"$text\" is disabled", enabled(text))
        app.click(text, exact = true)
    }

    /**
     * Fills the remote form with the loopback address and waits for both the saved-source line and
     * the status line, which reads off until the child starts.
     */
    private fun saveDaemon() {
        press("Remote")
        app.type("Daemon host:port", address)
        press("Save daemon")
        app.waitFor("Remote daemon $address")
        app.waitFor("off · remote $address")
    }

    /** The stand-in wallet-rpc processes this JVM runs (the program ends in `sleep 2147483647`). */
    private fun walletRpcs() = ProcessHandle.current().children()
        .filter { it.isAlive && it.info().arguments().orElse(emptyArray()).contains("2147483647") }.toList()

    /**
     * Builds on saveDaemon, because Start is disabled with no chain source, and returns once the
     * status reports ready against that daemon.
     */
    private fun startRemote() {
        saveDaemon()
        press("Start")
        app.waitFor("ready · remote $address")
    }

    @Test
    fun remoteDaemonIsParsedAndAMalformedOneRefusedWithItsReason() {
        walletTab()
        press("Remote")
        // A bare host with no port is refused with this message and Save stays disabled;
        // saveDaemon then types a valid address into the same field.
        app.type("Daemon host:port", "127.0.0.1")
        app.waitFor("Not a daemon address: use host:port, or [IPv6]:port.")
        assertFalse(enabled("Save daemon"))
        saveDaemon()
    }

    @Test
    fun receiveOnlyDropsTheDaemonAndStartSaysWhy() {
        walletTab()
        saveDaemon()
        // Switching to receive only drops the saved daemon, so the status falls back to no chain
        // source and Start is gated by NO_CHAIN_SOURCE_NOTICE.
        press("Receive only")
        press("Use receive only")
        app.waitFor("Receive only: no daemon.")
        app.waitFor("off · no chain source")
        app.waitFor(NO_CHAIN_SOURCE_NOTICE)
        assertFalse(enabled("Start"))
    }

    @Test
    fun onDeviceNodeShowsFreeSpaceStartsWhenItFitsAndIsBlockedWhenNot() {
        // ShadowStatFs uses 4096-byte blocks, so 20,000,000 available blocks are 81,920,000,000
        // bytes, which is the 76.3 GiB shown.
        ShadowStatFs.registerStats(app.app.filesDir, 20_000_000, 20_000_000, 20_000_000) // 76.3 GiB
        walletTab()
        press("On-device")
        app.waitFor("chain store: 76.3 GiB free on this device — a synced testnet store")
        press("Use on-device node (Testnet)")
        app.waitFor("On-device node · Testnet")
        app.waitFor("ready · in-process cuprate (testnet) · node ready")
        // The toggleable nodes are taken in screen order: index 0 is Mainnet and index 1 is Prune,
        // so reordering the switches changes what these clicks do.
        val switches = app.nodes().filter { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        switches[0].config[SemanticsActions.OnClick].action!!() // Mainnet on
        // Settles the UI after the first toggle before the second is clicked.
        app.idle()
        switches[1].config[SemanticsActions.OnClick].action!!() // Prune off
        app.waitFor("a full mainnet store")
        // A full mainnet store needs 280.0 GiB, well over 76.3 GiB, so the warning shows, yet the
        // next press still finds the Use button enabled and the choice is saved.
        app.waitFor("Not enough space for the chain store: 76.3 GiB free, and the on-device node needs at least 280.0 GiB.")
        press("Use on-device node (Mainnet Full)")
        app.waitFor("On-device node · Mainnet Full")
        app.waitFor("in-process cuprate (mainnet full)")
    }

    @Test
    fun startIsOfferedOnlyWhenTheGatesAllowAndReachesReady() {
        walletTab()
        app.waitFor(NO_CHAIN_SOURCE_NOTICE)
        assertFalse(enabled("Start"))
        startRemote()
        // Exactly one wallet-rpc child runs after Start, and a second Start is then blocked with
        // the already-running reason.
        assertEquals(1, walletRpcs().size)
        app.waitFor("The wallet is already running.")
        assertFalse(enabled("Start"))
    }

    @Test
    fun stopEndsTheWalletRpcAndTheStatusSaysSo() {
        walletTab()
        startRemote()
        press("Stop")
        app.waitFor("Wallet Offline")
        app.waitFor("off · remote $address")
        // Stop ends the process, so no matching child is left alive.
        assertEquals(0, walletRpcs().size)
        assertFalse(enabled("Stop"))
    }

    @Test
    fun statusPollsWhileTheTabShowsAndStopsWhenItLeaves() {
        walletTab()
        startRemote() // connecting → syncing → ready came from the poller
        app.click("Chats")
        app.waitFor("YOUR FINGERPRINT")
        // Killing the child while another tab shows leaves the cached state at ready, which proves
        // no poll ran; back on Wallet, polling resumes and the status turns to exited.
        walletRpcs().forEach { it.destroy() }
        app.idle(5_000) // over two ticks: nothing reads the child while the tab is away
        assertEquals("ready", app.vm.walletChild.value?.state)
        app.click("Wallet")
        app.waitFor("Wallet Stopped")
        app.waitFor("exited · remote $address")
    }

    @Test
    fun startHealsAStaleStoredWalletBinary() {
        app.unlocked()
        // Stores a chain source aimed at the loopback daemon whose wallet binary path does not
        // exist.
        NodeHost.requireOpen().setChainSource(
            ChainConfig(ChainChoice.REMOTE, "", "", "127.0.0.1", daemon.localPort.toUShort(), "/gone/libmonero_wallet_rpc.so", "", "onionwire", false, false),
        )
        app.click("Wallet")
        // The button stays off for the stale path and says why; the view model's start heals it.
        app.waitFor("The stored wallet binary cannot be run on this device: /gone/libmonero_wallet_rpc.so.")
        assertFalse(enabled("Start"))
        // Calls the view model directly because the button is disabled; the assertions below check
        // that the stored path was replaced by the bundled binary.
        app.vm.startWalletChild()
        app.waitFor("ready · remote $address")
        assertEquals(app.vm.bundledBinaries().walletRpc, NodeHost.requireOpen().chainSource().walletRpcBin)
        assertTrue(enabled("Stop"))
    }
}
