/*
 * Exercises wallet creation, import, invoices and tips, the saved-wallet list and passphrase
 * handling end to end through AppHarness, with a second identity from openOther acting as the
 * friend. A loopback ServerSocket acts as the remote daemon: the app under test points its wallet
 * child at it through startChild, and each other identity through setChainSource and
 * startWalletChild. Screen text is read as a flat list from app.screen(), so words and rowsMarked
 * find values by their position after a label. Tests mix taps with direct view-model and Wire
 * calls and wait on async results with app.until.
 */
package com.pridaza.onionwire

import android.view.WindowManager
import androidx.compose.ui.semantics.SemanticsProperties
import com.pridaza.onionwire.keepalive.NodeHost
import com.pridaza.onionwire.ui.WALLET_SETUP_NEEDS_CHILD
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uniffi.onionwire_sdk.ChainChoice
import uniffi.onionwire_sdk.ChainConfig
import uniffi.onionwire_sdk.Wire

@RunWith(RobolectricTestRunner::class)
class WalletsTest {
    private val app = AppHarness()
    /**
     * Port 0 lets the OS pick a free loopback port, read back through localPort wherever the
     * daemon address is needed.
     */
    private val daemon = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    @After
    fun tearDown() {
        app.close()
        daemon.close()
    }

    @Test
    fun createShowsTheSeedAndTheAddressWaitsForSeenWhileSetupNeedsTheProcess() {
        app.unlocked()
        tap("Wallet")
        app.waitFor("No Wallet Loaded")
        // Before any child runs, Create is disabled with WALLET_SETUP_NEEDS_CHILD; startChild
        // waits for syncing or ready, which opens that gate.
        app.waitFor(WALLET_SETUP_NEEDS_CHILD)
        assertFalse(enabled("Create"))
        startChild()
        app.until { enabled("Create") }
        tap("Create")
        app.type("Wallet password", "wallet pw")
        tap("Create wallet")
        app.waitFor("25 WORDS")
        // The new wallet is already marked in use while its seed card is up, but the receive
        // address stays hidden until SEEN is typed and confirmed.
        app.until { app.shows(" · in use") }
        assertEquals(25, words().split(" ").size)
        assertFalse(app.shows("RECEIVE ADDRESS"))
        app.type("Type SEEN once it is written down", "SEEN")
        tap("I wrote it down")
        app.waitFor("RECEIVE ADDRESS")
        // The address on screen must equal what the open node's Wire reports for the wallet.
        app.until { app.shows(runBlocking { wire().walletReceiveAddress() }) }
    }

    @Test
    fun importFromTheSeedRestoresTheSameAddress() {
        val bob = other("bob")
        // bob creates the wallet in his own identity, so the seed comes from outside the app under
        // test.
        val seed = runBlocking { bob.createWallet("bob pw") }
        app.unlocked()
        tap("Wallet")
        startChild()
        app.until { enabled("Import") }
        tap("Import")
        app.type("Wallet password", "pw")
        // The seed is padded with spaces, so the import must trim it before it is used.
        app.type("25-word seed", " $seed ")
        tap("Import wallet")
        // An imported seed counts as backed up: the address shows at once.
        app.until { app.shows(runBlocking { bob.walletReceiveAddress() }) }
    }

    @Test
    fun invoiceAndTipReachTheFriendAndTheTipShowsInBothWallets() {
        app.unlocked()
        val bob = other("bob")
        // Friendship is added in both directions and bob pushes his profile to the app, whose
        // friend picker is then tapped by bob's fingerprint text.
        runBlocking {
            app.vm.addFriend(bob.invite())
            bob.addFriend(wire().invite())
            bob.createWallet("bob pw")
            bob.pushSelfProfile(bob.friends().single().pubkeyHex)
        }
        tap("Wallet")
        startChild()
        runBlocking { app.vm.createWallet("pw") }
        val bobName = runBlocking { bob.fingerprint() }
        tap("Invoice")
        tap(bobName)
        // 1.2.3 is not a decimal, so Send leaves the invoice sheet open with the parse error.
        app.type("Amount (XMR)", "1.2.3")
        tap("Send")
        app.waitFor("the amount is not a decimal number")
        assertTrue(app.shows("Send an invoice"))
        app.type("Amount (XMR)", "0.5")
        tap("Send")
        app.until { !app.shows("Send an invoice") }
        // Amounts carry twelve decimals, so 0.5 arrives in bob's messages as 0.500000000000 XMR.
        assertTrue(runBlocking { bob.messages(bob.friends().single().pubkeyHex) }.any { it.body.startsWith("invoice: 0.500000000000 XMR") })
        tap("Tip")
        tap(bobName)
        app.type("Amount (XMR)", "0.25")
        tap("Send")
        app.waitFor("-0.250000000000")
        // The balance is what came in less what went out; the transfer lands in bob's wallet too.
        assertTrue(app.screen().count { it == "-0.250000000000" } >= 2)
        // The single recent transfer in this wallet is the tip; bob's list must hold the same txid
        // with 0.25 XMR.
        val txid = runBlocking { wire().walletRecentTransfers(5u) }.single().txid
        assertEquals("0.250000000000", runBlocking { bob.walletRecentTransfers(5u) }.single { it.txid == txid }.amount)
    }

    @Test
    fun savedWalletsOpenShowSecretsAndKeepTheBackupAcrossRelaunch() {
        app.unlocked()
        tap("Wallet")
        startChild()
        // Two wallets are created, and the second, onionwire-2, is left in use.
        runBlocking { app.vm.createWallet("one"); app.vm.createWallet("two") }
        tap("Saved wallets")
        app.waitFor("2 SAVED WALLETS")
        // Reads FLAG_SECURE from the activity window: it is set while the saved-wallets screen is
        // up and cleared once Back leaves it.
        val flags = { app.controller.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE }
        assertTrue(flags() != 0)
        assertEquals(listOf("onionwire-2"), rowsMarked("In use"))
        // Opening the other row moves the In use pill to onionwire.
        tap("Tap to open")
        app.until { rowsMarked("In use") == listOf("onionwire") }
        tap("Private keys")
        app.waitFor("This wallet can spend.")
        tap("Done")
        tap("Recovery phrase")
        app.waitFor("25 WORDS")
        // The card shows the same seed the Wire returns for the open wallet.
        assertEquals(runBlocking { wire().walletSeed() }, words())
        app.type("Type SEEN once it is written down", "SEEN")
        tap("I wrote it down")
        app.waitFor("2 SAVED WALLETS")
        // The list error while the child is off, and Retry once it runs again.
        runBlocking { app.vm.stopWalletChild() }
        // Refresh rereads the catalogue from the stopped child, which is what brings up the error.
        tap("Refresh")
        app.waitFor("Could not read the wallet catalogue")
        app.vm.startWalletChild()
        app.until { app.vm.walletChild.value?.running == true }
        tap("Retry")
        app.waitFor("2 SAVED WALLETS")
        tap("Recovery phrase")
        app.waitFor("25 WORDS")
        tap("Back")
        app.waitFor("SAVED WALLETS")
        assertEquals(0, flags())
        tap("Saved wallets")
        app.waitFor("2 SAVED WALLETS")
        // Reopening the list after Back shows no seed, so the phrase card does not come back on
        // its own.
        assertFalse(app.shows("25 WORDS"))
        // Relaunch: the typed passphrase was remembered, so the one-tap unlock opens the same home.
        app.close()
        app.launch()
        tap("Open with the stored passphrase")
        tap("Wallet")
        app.waitFor("No Wallet Loaded")
        // The seed was confirmed before the relaunch, so no backup prompt follows.
        assertFalse(app.shows("Back up your seed"))
    }

    @Test
    fun aWalletWithoutItsKnownPassphraseOpensOnlyWithTheRightOne() {
        // A wallet made elsewhere: its store is copied in, so this process never learnt its password.
        val carol = other("carol")
        runBlocking { carol.createWallet("carol pw"); carol.shutdown() }
        File(app.app.filesDir, "onionwire").mkdirs()
        // copyTo without overwrite throws if the target exists, so this relies on the app holding
        // no wallet store yet.
        File(app.app.filesDir, "carol/onionwire-standin.db").copyTo(File(app.app.filesDir, "onionwire/onionwire-standin.db"))
        app.unlocked("carol's passphrase")
        tap("Wallet")
        tap("Start")
        // With the copied store, the started child waits with needsPassphrase set.
        app.until { app.vm.walletChild.value?.needsPassphrase == true }
        tap("Saved wallets")
        app.waitFor("This wallet needs its passphrase")
        app.type("Passphrase", "wrong")
        tap("Open this wallet")
        // A wrong passphrase is reported with the wallet name and leaves the prompt up for another
        // try.
        app.waitFor("wrong passphrase for the wallet onionwire")
        app.type("Passphrase", "carol pw")
        tap("Open this wallet")
        app.until { !app.shows("This wallet needs its passphrase") }
        assertEquals(listOf("onionwire"), rowsMarked("In use"))
    }

    /**
     * The !! throws if no node is open, so call this only after app.unlocked.
     */
    private fun wire(): Wire = NodeHost.current()!!

    /** Another identity whose wallet child runs against the same daemon, with a wallet-rpc from the install. */
    private fun other(name: String): Wire = app.openOther(name).also { w ->
        val bins = File(app.app.applicationInfo.nativeLibraryDir)
        runBlocking {
            w.setChainSource(ChainConfig(ChainChoice.REMOTE, "", "", "127.0.0.1", daemon.localPort.toUShort(),
                File(bins, "libmonero_wallet_rpc.so").path, File(bins, "libarti.so").path, "onionwire", false, false))
            w.startWalletChild()
        }
    }

    /** Saves the loopback daemon and starts the wallet child from the node card; returns once it answers. */
    private fun startChild() {
        tap("Remote")
        app.type("Daemon host:port", "127.0.0.1:${daemon.localPort}")
        tap("Save daemon")
        tap("Start")
        // Either syncing or ready counts, since wallet setup is allowed in both states.
        app.until { app.vm.walletChild.value?.state in setOf("syncing", "ready") }
    }

    /**
     * Exact matching keeps a label such as Create from also matching Create wallet.
     */
    private fun tap(text: String) = app.click(text, exact = true)

    /**
     * Enabled means the exactly matched node's semantics lack the Disabled key.
     */
    private fun enabled(text: String) = SemanticsProperties.Disabled !in app.waitFor(text, exact = true).config

    /** The seed the card shows under "25 WORDS". */
    private fun words(): String = app.screen().let { it[it.indexOf("25 WORDS") + 1] }

    /** Filenames of the saved-wallet rows that carry the pill [pill]. */
    private fun rowsMarked(pill: String): List<String> = app.screen().let { s ->
        s.indices.filter { s[it] == pill }.map { p -> s[(p until s.size).first { s[it] == "FILE" } + 1] }
    }
}
