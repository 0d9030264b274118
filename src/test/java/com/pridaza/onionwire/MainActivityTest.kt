/*
 * Checks the first unlock through the screen: a typed passphrase leads to the empty roster, where
 * the Chats, Wallet and Settings tabs all show.
 */
package com.pridaza.onionwire

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = AppHarness()

    @After
    fun tearDown() = app.close()

    @Test
    fun typedPassphraseUnlocksToTheRosterWithTheTabBar() {
        app.launch()
        app.type("Passphrase", "correct horse")
        app.click("Unlock")
        app.waitFor("No friends yet")
        assertTrue(app.screen().containsAll(listOf("Chats", "Wallet", "Settings")))
    }
}
