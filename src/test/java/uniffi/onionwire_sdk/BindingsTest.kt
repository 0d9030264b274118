/*
 * Drives the generated onionwire SDK bindings end to end, through the calls the app makes:
 * initialisation, lowering of byte buffers, opening a wire under a passphrase, friends and
 * messages between two wires, outbox retries, chain configuration, wallet status and the self
 * profile. Each test creates its own homes in the TemporaryFolder, so no wires share state across
 * tests. Suspend calls run inside runBlocking.
 */
package uniffi.onionwire_sdk

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The bindings against the native stand-in, through the calls the app makes. */
class BindingsTest {
    /**
     * JUnit needs a public getter for the rule, hence the get: target.
     */
    @get:Rule val tmp = TemporaryFolder()

    /**
     * newFolder fails if the name already exists, so each name is used only once per test.
     */
    private fun home(name: String) = tmp.newFolder(name).path

    @Test
    fun contractVersionAndChecksumsAgree() {
        // Passes as long as initialisation throws nothing, which is uniffi's check of the contract
        // version and the API checksums.
        uniffiEnsureInitialized()
    }

    @Test
    fun byRefBytesStartAtTheBuffersPosition() {
        val bytes = java.nio.ByteBuffer.allocateDirect(4).put(byteArrayOf(1, 2, 3, 4))
        // Position 1 leaves the three bytes 2, 3 and 4, so the lowered view must report length 3
        // and start at 2, not 1.
        bytes.position(1)
        val lowered = FfiConverterByRefBytes.lower(bytes)
        assertEquals(3, lowered.len)
        assertEquals(2.toByte(), lowered.data!!.getByte(0))
    }

    @Test
    fun openWireCompletesAndAnotherPassphraseFails() = runBlocking {
        val home = home("h")
        val wire = openWire(home, "pass")
        wire.shutdown()
        wire.close()
        // The first open sets the passphrase of this home, so reopening it with a different one
        // must fail with a non-blank message.
        val e = assertThrows(WireException.Failed::class.java) { runBlocking { openWire(home, "other") } }
        assertFalse(e.message.isNullOrBlank())
    }

    @Test
    fun friendsMessagesAndOutboxCrossIntact() = runBlocking {
        val alice = openWire(home("a"), "pass")
        val bob = openWire(home("b"), "pass")
        val invite = bob.invite()
        val info = decodeInvite(invite)
        assertEquals(bob.onion(), info.onion)
        val friend = alice.addFriend(invite)
        assertEquals(info.pubkeyHex, friend.pubkeyHex)
        assertEquals(bob.fingerprint(), friend.fingerprint)
        assertNull(friend.petname)
        assertEquals(listOf(friend), alice.friends())
        // A non-ASCII petname checks that strings cross intact; comparing with a copy shows that
        // only the petname changed.
        alice.setPetname(friend.pubkeyHex, "Bøb ✓")
        assertEquals(listOf(friend.copy(petname = "Bøb ✓")), alice.friends())
        // Bob adds Alice as well, so that her message can be looked up on his side by her key.
        val alicePk = bob.addFriend(alice.invite()).pubkeyHex

        assertEquals(SendState.SENT, alice.send(friend.pubkeyHex, "héllo"))
        val sent = alice.messages(friend.pubkeyHex).single()
        assertEquals(listOf("out", "héllo"), listOf(sent.direction, sent.body))
        val got = bob.messages(alicePk).single()
        assertEquals(listOf("in", "héllo", null), listOf(got.direction, got.body, got.delivery))

        // After rotation Bob's stored onion for Alice must equal her new one.
        assertEquals(RotateOutcome(1u, 1u), alice.rotateOnion())
        assertEquals(alice.onion(), bob.friends().single().onion)

        bob.shutdown()
        // With Bob shut down the send is queued, leaving one outbox row with one attempt, a later
        // retry time and the last error.
        assertEquals(SendState.QUEUED, alice.send(friend.pubkeyHex, "later"))
        val queued = alice.messages(friend.pubkeyHex).last()
        val row = alice.outbox(friend.pubkeyHex).single()
        assertEquals(listOf(queued.id, "queued", 1u), listOf(row.messageId, row.status, row.attempts))
        assertTrue(row.nextAttemptAt > 0 && !row.lastError.isNullOrEmpty())
        // The flush retries that row against the still closed Bob, and its attempt count rises to
        // 2.
        assertEquals(FlushOutcome(1u, 0u, 1u), alice.flush())
        assertEquals(2u, alice.outbox(friend.pubkeyHex).single().attempts)
        alice.shutdown()
    }

    @Test
    fun chainConfigProfileAndWalletStatusCrossIntact() = runBlocking {
        val wire = openWire(home("c"), "pass")
        for (kind in ChainChoice.entries) {
            // Every chain choice must round-trip a path with a non-ASCII letter and port 65535;
            // the last flag is true only for IN_PROCESS_CUPRATE.
            val config = ChainConfig(kind, "/bin/monerod", "/data/chain ü", "node.example", 65535u,
                "/bin/wallet-rpc", "/bin/arti", "wallet-1", true, kind == ChainChoice.IN_PROCESS_CUPRATE)
            wire.setChainSource(config)
            assertEquals(config, wire.chainSource())
        }
        val status = wire.walletStatus()
        // No wallet is running, so the state is "off" with zero heights, while configured and
        // chainInProcess are true.
        assertEquals(listOf("off", false, false, true, true, null),
            listOf(status.state, status.running, status.walletOpen, status.configured, status.chainInProcess, status.lastError))
        assertEquals(listOf(0UL, 0UL), listOf(status.height, status.targetHeight))

        // An embedded newline and an empty third field must come back unchanged.
        wire.setSelfProfile("Ålice", "line one\nline two", "")
        assertEquals(SelfProfile("Ålice", "line one\nline two", ""), wire.selfProfile())
        wire.shutdown()
    }
}
