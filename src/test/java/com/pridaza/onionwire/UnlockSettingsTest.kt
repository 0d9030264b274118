/*
 * Covers unlocking, the stored passphrase, the Settings screen, the keep-alive notification and
 * locking through the screen. Tests reuse one AppHarness across relaunches, since close ends the
 * activity and locks the node, and launch then builds a fresh activity on the same files. The
 * keep-alive test plays the device's role: it builds the service from the last intent the app
 * started and checks the foreground notification, then answers the notification permission request
 * and restarts the service after rotating the onion. Node state is read through NodeHost and the
 * view model's phase.
 */
package com.pridaza.onionwire

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageManager
import androidx.compose.ui.semantics.SemanticsProperties
import com.pridaza.onionwire.keepalive.KeepAliveService
import com.pridaza.onionwire.keepalive.NodeHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnlockSettingsTest {
    private val app = AppHarness()

    @After
    fun tearDown() = app.close()

    private fun note(id: Int) = app.app.getString(id)

    @Test
    fun rememberedPassphraseOpensWithOneTapUntilForgotten() {
        app.unlocked()
        // Closing keeps the stored passphrase, so the next launch can offer the one-tap open.
        app.close()
        app.launch().click("Open with the stored passphrase")
        app.waitFor("YOUR FINGERPRINT")
        app.close()
        // After forgetting, the one-tap button must be gone and a typed passphrase is needed
        // again.
        app.launch().click("Forget stored passphrase")
        app.waitFor("Stored passphrase deleted. Type it to open the store again.")
        assertFalse(app.shows("Open with the stored passphrase"))
    }

    @Test
    fun emptyCannotBeSubmittedAndAWrongPassphraseFailsToStart() {
        app.launch()
        // With no passphrase typed the Unlock button carries the Disabled property.
        assertTrue(SemanticsProperties.Disabled in app.waitFor("Unlock").config)
        app.type("Passphrase", "correct horse")
        app.click("Unlock")
        // Locking and picking a different passphrase gets back to the field without a stored one
        // being used.
        app.click("Lock and stop the node")
        app.click("Type a different passphrase")
        app.type("Passphrase", "wrong horse")
        app.click("Unlock")
        app.waitFor("Failed to start")
        // The failure text on screen must be the same message the view model's Failed phase
        // carries.
        assertTrue((app.vm.phase.value as Phase.Failed).message in app.screen())
    }

    @Test
    fun settingsShowsTheNoteTheVersionAndLeadsOn() {
        app.unlocked().click("Settings")
        // Note texts come from string resources, so they match whatever the resources hold.
        app.waitFor(note(R.string.keep_alive_note_off))
        app.waitFor(runBlocking { NodeHost.requireOpen().version() })
        for ((row, shown) in listOf(
            "Your profile" to "What friends see you as",
            "Saved wallets" to "Refresh",
            "Rotate identity" to "Type ROTATE to confirm",
        )) {
            app.click(row)
            app.waitFor(shown)
            app.back()
        }
        app.click("Delete message history")
        app.waitFor("Delete all message history?")
    }

    @Test
    fun keepAliveShowsTheOnionAndTheNoteFollowsTheNotificationAnswer() {
        val notifications = shadowOf(app.app.getSystemService(NotificationManager::class.java))
        // Notifications start disabled, so the Settings note must show the hidden state until the
        // grant below.
        notifications.setNotificationsEnabled(false)
        app.unlocked()
        // The device's part: the service runs with the last intent the app sent it.
        fun lastStart() = shadowOf(app.app).allStartedServices.last()
        // The service is created by hand and started with the intent the app last sent, as the
        // system would do.
        val service = Robolectric.buildService(KeepAliveService::class.java, lastStart()).create().startCommand(0, 1)
        fun shownText() = shadowOf(service.get()).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        val onion = (app.vm.phase.value as Phase.Ready).onion
        assertEquals("Published at $onion", shownText())

        // The activity asked only for POST_NOTIFICATIONS; its request code and permissions are
        // replayed below as the answer.
        val asked = shadowOf(app.controller.get()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        app.click("Settings")
        app.waitFor(note(R.string.keep_alive_note_hidden))
        notifications.setNotificationsEnabled(true)
        // Enabling first and then delivering the grant is what flips the Settings note to on.
        app.controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        app.waitFor(note(R.string.keep_alive_note_on))

        // A rotated onion reaches the notification.
        val rotated = runBlocking { app.vm.rotateOnion(); NodeHost.requireOpen().onion() }
        // The app sends a new start intent after rotation; running it again must put the rotated
        // onion into the notification.
        service.withIntent(lastStart()).startCommand(0, 2)
        assertEquals("Published at $rotated", shownText())
        service.destroy()
    }

    @Test
    fun lockStopsTheNodeFromRosterAndSettingsAndUnlocksAgain() {
        app.unlocked().click("Lock and stop the node")
        app.waitFor("Open with the stored passphrase")
        // Locking leaves no node open in NodeHost.
        assertNull(NodeHost.current())
        // Robolectric records the stop request, which must name KeepAliveService.
        assertEquals(KeepAliveService::class.java.name, shadowOf(app.app).nextStoppedService.component?.className)
        app.click("Open with the stored passphrase")
        app.waitFor("YOUR FINGERPRINT")
        app.click("Settings")
        app.click("Lock and stop the node")
        app.click("Open with the stored passphrase")
        app.waitFor("YOUR FINGERPRINT")
    }

    @Test
    fun tabsSwitchAndBackLeavesATabForChats() {
        app.unlocked().click("Wallet")
        app.waitFor("Refresh")
        app.click("Settings")
        app.waitFor("REACHABILITY")
        app.click("Chats")
        app.waitFor("YOUR FINGERPRINT")
        app.click("Settings")
        app.waitFor("REACHABILITY")
        // Back from Settings returns to the Chats tab instead of leaving the app.
        app.back()
        app.waitFor("YOUR FINGERPRINT")
        assertTrue(app.screen().containsAll(listOf("Chats", "Wallet", "Settings")))
    }
}
