/*
 * Drives chat, identity rotation, history wipes and profile saving through the screen against real
 * second identities opened with AppHarness.openOther. Each test first unlocks, then befriends
 * peers both ways through the friend helper, so messages and profile pushes can flow in either
 * direction. Peers are shut down mid-test to force queued or failed deliveries, and a peer is
 * reopened on the same home to come back as the same identity. Assertions read both the screen
 * texts and the view model or peer wire state.
 */
package com.pridaza.onionwire

import androidx.compose.ui.semantics.SemanticsProperties
import com.pridaza.onionwire.keepalive.NodeHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uniffi.onionwire_sdk.Wire
import uniffi.onionwire_sdk.decodeInvite

@RunWith(RobolectricTestRunner::class)
class ChatProfileTest {
    private val app = AppHarness()

    @After
    fun tearDown() = app.close()

    @Test
    fun chatShowsBodiesQueuedTriesDeliveryAfterFlushAndIncoming() {
        app.unlocked()
        val (bob, _) = friend("bob")
        app.click(runBlocking { bob.fingerprint() })
        send("hello bob")
        // Two checks at once: the body is on screen and the delivered mark ✓✓ has appeared for it.
        app.until { "hello bob" in app.screen() && "✓✓" in app.screen() }
        // With bob down, the next send cannot be delivered and must sit in the queue with a retry
        // count.
        runBlocking { bob.shutdown() }
        send("are you there")
        app.waitFor("are you there")
        app.waitFor("◷ queued (try 1/8, retry")
        app.waitFor("Queued: their onion is unreachable")
        // Opening the same name again uses the same home under filesDir, so bob comes back as the
        // same identity; the shut-down wire stays in the list, and close ignores its second
        // shutdown failing.
        app.openOther("bob")
        // Flushing retries the queue at once rather than waiting for the scheduled retry.
        runBlocking { NodeHost.current()!!.flush() }
        // Both outgoing messages must now carry ✓✓ and no queued text may remain.
        app.until { app.screen().count { it == "✓✓" } == 2 && app.screen().none { "try 1/8" in it } }
        runBlocking { bob.send(myPk(), "hi from bob") }
        app.waitFor("hi from bob")
    }

    @Test
    fun rotatingTellsHowManyFriendsWereNotifiedAndTheFriendSeesTheNewOnion() {
        app.unlocked()
        val (bob, _) = friend("bob")
        // The onion is read from the view model's Ready phase before and after, so the comparison
        // does not depend on how the screen shortens it.
        val old = (app.vm.phase.value as Phase.Ready).onion
        app.click("Settings", exact = true)
        app.click("Rotate identity", exact = true)
        app.type("Type ROTATE to confirm", "ROTATE")
        app.click("Rotate", exact = true)
        app.waitFor("Rotated · notified 1/1 friends")
        val now = (app.vm.phase.value as Phase.Ready).onion
        assertNotEquals(old, now)
        // Bob has exactly one friend, so single() fails if rotation added a second entry instead
        // of updating the first.
        assertEquals(now, runBlocking { bob.friends() }.single().onion)
    }

    @Test
    fun wipeNeedsDeleteInSettingsAndWorksFromTheRoster() {
        app.unlocked()
        val (bob, bobPk) = friend("bob")
        runBlocking { bob.send(myPk(), "before settings wipe") }
        app.click("Settings", exact = true)
        app.click("Delete message history", exact = true)
        // The delete button stays disabled until the confirmation word is typed.
        assertTrue(app.waitFor("Delete history", exact = true).config.contains(SemanticsProperties.Disabled))
        app.type("Type DELETE to confirm", "DELETE")
        app.click("Delete history", exact = true)
        app.click("Chats", exact = true)
        app.click(runBlocking { bob.fingerprint() })
        app.waitFor("No messages")
        app.click("Back", exact = true)
        runBlocking { bob.send(myPk(), "before roster wipe") }
        // The menu wipe clears the message bob sent after the settings wipe; until polls because
        // the wipe finishes in the background.
        app.clickInMenu("Wipe local data")
        app.until { runBlocking { app.vm.messages(bobPk) }.isEmpty() }
    }

    @Test
    fun profileLoadsRefusesABadAddressAndReportsThePushPerFriend() {
        app.unlocked()
        friend("bob")
        val (carol, _) = friend("carol")
        // Carol is down so the profile push reaches only bob, giving 1 of 2 and a per-friend
        // failure text.
        runBlocking { carol.shutdown() }
        // Set directly so the screen must load the stored bio, which the next wait checks.
        runBlocking { app.vm.setSelfProfile("Al", "private bio", "") }
        app.click("Settings", exact = true)
        app.click("Your profile", exact = true)
        app.waitFor("private bio")
        app.type("Name", "Alice")
        app.type("Address", "4abc")
        app.click("Save", exact = true)
        // A four-character address is refused by the length rule.
        app.waitFor("a Monero address has 95 characters")
        // 1 plus 94 characters makes the 95 the rule asks for, so this one passes the length
        // check.
        app.type("Address", "4" + "A".repeat(94))
        app.click("Save", exact = true)
        app.waitFor("profile saved · sent to 1 of 2 friends · failed: ")
        app.waitFor("could not reach the friend")
        assertEquals("Alice", runBlocking { app.vm.selfProfile() }.getOrThrow().displayName)
    }

    /** Opens [name] and befriends it both ways; returns its wire and its pubkey. */
    private fun friend(name: String): Pair<Wire, String> = runBlocking {
        val other = app.openOther(name)
        // Our side adds the peer's invite and keeps the pubkey the view model returns for it.
        val pk = app.vm.addFriend(other.invite()).pubkeyHex
        // The peer also adds our invite, so the friendship holds in both directions.
        other.addFriend(app.vm.invite())
        other to pk
    }

    /**
     * Our own pubkey, taken from our invite, is what peers address messages to.
     */
    private fun myPk() = decodeInvite(runBlocking { app.vm.invite() }).pubkeyHex

    private fun send(body: String) {
        app.type("Message", body)
        app.click("Send", exact = true)
    }
}
