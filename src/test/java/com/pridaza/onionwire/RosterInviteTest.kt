/*
 * Drives the roster and invite flows: petnames against fingerprints, the overflow menu's screens
 * and wipe, copying and sharing the invite, and adding a friend from a pasted invite. The share
 * test draws the window, rebuilds the QR code from the rectangles the canvas recorded and decodes
 * it with ZXing to compare against the invite. Clipboard and toast contents are read through
 * Robolectric, and friends are added through the view model except where the paste flow itself is
 * under test.
 */
package com.pridaza.onionwire

import android.content.ClipDescription
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.pridaza.onionwire.ui.shortId
import com.pridaza.onionwire.ui.shortOnion
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import uniffi.onionwire_sdk.decodeInvite

@RunWith(RobolectricTestRunner::class)
class RosterInviteTest {
    private val app = AppHarness()

    @After
    fun tearDown() = app.close()

    private val clipboard get() = app.app.getSystemService(ClipboardManager::class.java)!!

    @Test
    fun rosterShowsPetnameOrFingerprintAndOpensTheChat() {
        app.unlocked()
        val bob = app.openOther("bob")
        val carol = app.openOther("carol")
        runBlocking {
            val added = app.vm.addFriend(bob.invite())
            app.vm.addFriend(carol.invite())
            app.vm.setPetname(added.pubkeyHex, "Bob")
        }
        // Carol has no petname, so the roster falls back to her fingerprint, while bob's row shows
        // Bob.
        app.waitFor(runBlocking { carol.fingerprint() })
        app.click("Bob")
        app.waitFor("No messages")
        // The chat screen keeps showing the petname after opening.
        assertTrue(app.shows("Bob"))
    }

    @Test
    fun overflowEntriesLeadToTheirScreensAndWipeWipes() {
        app.unlocked()
        // Each pair is a menu entry and a text its screen shows; back must return to the roster
        // before the next entry is opened.
        for ((entry, shows) in listOf("Profile" to "Profile", "Wallets" to "Saved wallets", "Rotate session ID" to "Type ROTATE")) {
            app.clickInMenu(entry)
            app.waitFor(shows)
            app.back()
            app.waitFor("YOUR FINGERPRINT")
        }
        val bob = runBlocking { app.vm.addFriend(app.openOther("bob").invite()).pubkeyHex }
        runBlocking { app.vm.send(bob, "hello") }
        assertTrue(runBlocking { app.vm.messages(bob) }.isNotEmpty())
        app.clickInMenu("Wipe local data")
        // A fixed wait stands in for polling here, so the wipe must finish within 200 ms for the
        // check to hold.
        app.idle(200)
        assertTrue(runBlocking { app.vm.messages(bob) }.isEmpty())
    }

    @Test
    fun copyInviteOnTheRosterFillsTheClipboardAndToasts() {
        app.unlocked()
        app.click("Copy invite")
        app.idle(200)
        assertEquals(runBlocking { app.vm.invite() }, clipboard.primaryClip!!.getItemAt(0).text.toString())
        // The toast is read from Robolectric's record of the latest one.
        assertEquals("Invite address copied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareShowsTheQrCodeAndCopiesTheInviteAsSensitive() {
        app.unlocked()
        val invite = runBlocking { app.vm.invite() }
        app.click("Share")
        app.waitFor(invite)
        val view = app.controller.get().window.decorView
        val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)).also { view.draw(it) }
        // The shadow canvas keeps a history of every rect drawn with its paint, which is all the
        // QR decoding below needs.
        val drawn = shadowOf(canvas).let { c -> (0 until c.rectPaintHistoryCount).map { c.getDrawnRect(it) } }
        // The QR code's dark modules, redrawn on white (the canvas records each module as a rect in the code's own space).
        val pixels = IntArray(220 * 220) { Color.WHITE }
        // Only black rects narrower than 20 units are taken as QR modules; each is filled pixel by
        // pixel into the white grid.
        for (r in drawn.filter { it.paint.color == Color.BLACK && it.right - it.left < 20 })
            for (y in r.top.toInt() until r.bottom.toInt()) for (x in r.left.toInt() until r.right.toInt()) pixels[y * 220 + x] = Color.BLACK
        val qr = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(220, 220, pixels)))
        // PURE_BARCODE lets the reader take the whole image as an unrotated code with no search
        // for finder patterns.
        assertEquals(invite, QRCodeReader().decode(qr, mapOf(DecodeHintType.PURE_BARCODE to true)).text)
        app.click("Copy invite")
        app.waitFor("Copied")
        val clip = clipboard.primaryClip!!
        assertEquals(invite, clip.getItemAt(0).text.toString())
        // The clip must carry the sensitive flag in its description extras, not only the text.
        assertTrue(clip.description.extras.getBoolean(ClipDescription.EXTRA_IS_SENSITIVE))
    }

    @Test
    fun pastedInviteVerifiesAddsTheFriendAndAMalformedOneIsRefused() {
        app.unlocked()
        val bob = app.openOther("bob")
        val (invite, onion, fingerprint) = runBlocking { Triple(bob.invite(), bob.onion(), bob.fingerprint()) }
        app.click("Add a friend")
        // A string that does not decode as an invite must be refused before any verification
        // screen appears.
        app.type("Paste an invite", "ow1:not-an-invite")
        app.click("Verify")
        app.waitFor("That invite was not accepted")
        app.type("Paste an invite", invite)
        app.click("Verify")
        app.waitFor("THEY ARE")
        // The verification screen shows the pubkey shortened to its first 12 and last 8 characters
        // and the shortened onion.
        assertTrue(app.shows(shortId(decodeInvite(invite).pubkeyHex, head = 12, tail = 8)))
        assertTrue(app.shows("REACHABLE AT") && app.shows(shortOnion(onion)))
        app.click("Approve & add")
        app.click("Done")
        // After approval the new friend's fingerprint appears on the roster.
        app.waitFor(fingerprint)
    }
}
