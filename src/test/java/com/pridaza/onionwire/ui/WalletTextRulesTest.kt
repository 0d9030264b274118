/*
 * Checks the plain text and visibility rules of the wallet screen by calling them directly with
 * literal inputs: when the seed backup gate shows the warning and the receive address, how raw
 * failure strings become fixed user texts, when a failure becomes a banner and with which tone,
 * and how balance values become headlines.
 */
package com.pridaza.onionwire.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class WalletTextRulesTest {
    @Test
    fun seedBackupGateHidesTheAddressUntilAConfirmedOrImportedSeed() {
        // A created wallet starts gated and an imported one does not; the confirm check accepts
        // surrounding spaces but rejects "SEE".
        assertFalse(SeedBackupGate.afterWallet(WalletKeyOrigin.Created))
        assertTrue(SeedBackupGate.afterWallet(WalletKeyOrigin.Imported))
        assertTrue(SeedBackupGate.confirmEnabled(" seen "))
        assertFalse(SeedBackupGate.confirmEnabled("SEE"))
        // The result follows the backedUp flag alone, even for the wrong word "nope".
        assertFalse(SeedBackupGate.afterConfirm("nope", backedUp = false))
        assertTrue(SeedBackupGate.afterConfirm("nope", backedUp = true))
        // Nothing recorded: the warning follows whether the wallet is readable.
        assertTrue(SeedBackupGate.warningVisible(null, walletReadable = true))
        assertFalse(SeedBackupGate.warningVisible(null, walletReadable = false))
        // An explicit false keeps the warning up even when the wallet cannot be read, unlike the
        // null case above.
        assertTrue(SeedBackupGate.warningVisible(false, walletReadable = false))
        assertFalse(SeedBackupGate.receiveAddressVisible(false, walletReadable = true))
        assertTrue(SeedBackupGate.receiveAddressVisible(true, walletReadable = true))
    }

    @Test
    fun failureTextHidesRawRpcAndKeepsReadableText() {
        assertNull(walletFailureText("  "))
        // The expected values are shared constants, so these checks still hold if the user texts
        // are reworded.
        assertEquals(WALLET_RPC_NOT_RUNNING_TEXT, walletFailureText("wallet not configured: the child is off"))
        assertEquals(WALLET_NOT_OPEN_TEXT, walletFailureText("No wallet file"))
        // The -13 check comes before the raw-JSON one.
        assertEquals(WALLET_NOT_OPEN_TEXT, walletFailureText("""{"code":-13,"message":"x"}"""))
        assertEquals(WALLET_DAEMON_REFUSED_TEXT, walletFailureText("""{"code":-38}"""))
        // Readable text is only trimmed; a negative number inside plain prose is not taken for an
        // error code.
        assertEquals("height -130 is bad", walletFailureText(" height -130 is bad "))
    }

    @Test
    fun failureBannerShowsTheNotOpenPromptOnlyAsInfoWhenNothingElseSaysIt() {
        assertNull(walletFailureBanner(" ", openHintVisible = false, walletOpen = false))
        // The not-open prompt is dropped when the wallet is open or the open hint already shows;
        // only when neither holds does it become an Info banner titled "No wallet open".
        assertNull(walletFailureBanner(WALLET_NOT_OPEN_TEXT, openHintVisible = false, walletOpen = true))
        assertNull(walletFailureBanner(WALLET_NOT_OPEN_TEXT, openHintVisible = true, walletOpen = false))
        assertEquals(
            WalletFailureBanner(WALLET_NOT_OPEN_TEXT, WalletFailureTone.Info, "No wallet open"),
            walletFailureBanner(WALLET_NOT_OPEN_TEXT, openHintVisible = false, walletOpen = false),
        )
        // Any other text gets the Error tone.
        assertEquals(WalletFailureTone.Error, walletFailureBanner("boom", openHintVisible = false, walletOpen = true)?.tone)
    }

    @Test
    fun balanceHeadlineTranslatesOnlyTheSentinels() {
        // Only null, "off" and "err" are translated; any other string, such as "0.5", is shown
        // unchanged.
        assertEquals("…", balanceHeadline(null))
        assertEquals("No Wallet Loaded", balanceHeadline("off"))
        assertEquals("Balance unavailable", balanceHeadline("err"))
        assertEquals("0.5", balanceHeadline("0.5"))
    }
}
