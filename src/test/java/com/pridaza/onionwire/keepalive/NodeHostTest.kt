package com.pridaza.onionwire.keepalive

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** NodeHost against the native stand-in; NodeHost is process-wide, so each test ends locked. */
class NodeHostTest {

    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun lockNode() {
        NodeHost.lock()
    }

    @Test
    fun lockStopsAnOpenNode() = runBlocking {
        NodeHost.open(folder.newFolder("home"), "pass phrase")
        assertNotNull(NodeHost.current())
        assertEquals(true, NodeHost.hasWorkForKeepAlive())

        assertEquals(NodeAction.Stop, NodeHost.lock())
        assertNull(NodeHost.current())
        assertEquals(false, NodeHost.hasWorkForKeepAlive())
    }

    @Test
    fun keepAliveHoldsTheNodeAfterTheUiDetaches() = runBlocking {
        NodeHost.open(folder.newFolder("home"), "pass phrase")
        assertEquals(NodeAction.Keep, NodeHost.onKeepAliveStarted())
        assertEquals(KeepAliveStatus.On, NodeHost.keepAlive.value)

        // The UI leaving only flushes; the keep-alive stopping after it stops the node.
        assertEquals(NodeAction.Flush, NodeHost.onUiDetached())
        assertNotNull(NodeHost.current())
        assertEquals(NodeAction.Stop, NodeHost.onKeepAliveStopped())
        assertNull(NodeHost.current())
        assertEquals(KeepAliveStatus.Off, NodeHost.keepAlive.value)

        // A refusal's reason survives the service stopping.
        NodeHost.onKeepAliveRefused("not allowed")
        NodeHost.onKeepAliveStopped()
        assertEquals(KeepAliveStatus.Unavailable("not allowed"), NodeHost.keepAlive.value)
    }
}
