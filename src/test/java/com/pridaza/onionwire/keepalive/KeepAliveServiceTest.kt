/*
 * Drives KeepAliveService through Robolectric's service controller: each KeepAliveService.start or
 * stop call is recorded as an intent on the application, and the test replays it with
 * startCommand. It checks the foreground notification's title and text, that its single action
 * makes the service stop itself, and that NodeHost.keepAlive goes On once started and Off once the
 * service is destroyed.
 */
package com.pridaza.onionwire.keepalive

import android.app.Notification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KeepAliveServiceTest {

    @Test
    fun startPostsTheNotificationAndStopEndsTheHold() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric records the start intents; the controller runs them on the service.
        KeepAliveService.start(app, "")
        // Builds the service from the first recorded intent and runs create, then startCommand
        // with start id 1; later commands reuse this controller with ids 2 and 3.
        val controller = Robolectric.buildService(KeepAliveService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        val service = controller.get()
        var shown = shadowOf(service).lastForegroundNotification
        assertEquals("Starting your onion service", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(KeepAliveStatus.On, NodeHost.keepAlive.value)

        // A second start that carries an onion address updates the notification text on the same
        // service instance.
        KeepAliveService.start(app, "abc.onion")
        controller.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        shown = shadowOf(service).lastForegroundNotification
        assertEquals("Published at abc.onion", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // The Stop action ends the service.
        controller.withIntent(shadowOf(shown.actions.single().actionIntent).savedIntent).startCommand(0, 3)
        // Replaying the Stop action's pending intent as a start command makes the service stop
        // itself.
        assertTrue(shadowOf(service).isStoppedBySelf)

        KeepAliveService.stop(app)
        // stop records a stop intent aimed at this service class.
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        controller.destroy()
        // Destroying the service sets keepAlive back to Off.
        assertEquals(KeepAliveStatus.Off, NodeHost.keepAlive.value)
    }
}
