/*
 * Tests InviteAddFlow with fake decode and add callbacks that record their input, can be held on a
 * CompletableDeferred gate and throw whatever fail holds. verify stages a preview of trimmed
 * input, add stores the added result, and both keep busy flags that turn a repeat call into a
 * no-op while one is in flight. Errors are kept beside the last good preview, and clear resets the
 * staged values so add works again.
 */
package com.pridaza.onionwire.ui

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart.UNDISPATCHED
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class InviteAddFlowTest {
    private val decoded = mutableListOf<String>()
    private val addedRaw = mutableListOf<String>()
    private var gate: CompletableDeferred<Unit>? = null
    private var fail: Throwable? = null
    /**
     * Each callback records its input before awaiting the gate, so the lists show how many calls
     * reached it and with what text.
     */
    private val flow = InviteAddFlow(
        onDecode = { raw: String -> decoded += raw; gate?.await(); fail?.let { throw it }; "info:$raw" },
        onAdd = { raw: String -> addedRaw += raw; gate?.await(); fail?.let { throw it }; "friend:$raw" },
    )

    @Test
    fun verifyStagesTheTrimmedPreviewAndAFailureKeepsItBesideTheError() = runBlocking {
        flow.verify("  ow1:a \n")
        assertEquals("info:ow1:a", flow.preview)
        fail = IllegalArgumentException("invalid invite: bad")
        flow.verify("ow1:b")
        // The exception message becomes the error while the earlier preview stays.
        assertEquals("invalid invite: bad", flow.error)
        assertEquals("info:ow1:a", flow.preview)
        fail = IllegalStateException()
        flow.verify("ow1:c")
        // With no message, the error falls back to the exception's class name.
        assertEquals("java.lang.IllegalStateException", flow.error)
        fail = null
        flow.verify("ow1:d")
        assertNull(flow.error)
        assertEquals("info:ow1:d", flow.preview)
    }

    @Test
    fun aSecondTapWhileBusyStartsNothingAndClearLeavesTheBusyFlags() = runBlocking {
        gate = CompletableDeferred()
        // UNDISPATCHED runs each launch until it suspends on the gate, so verifying and adding are
        // both set before the repeat calls below.
        val verifying = launch(start = UNDISPATCHED) { flow.verify("ow1:a") }
        val adding = launch(start = UNDISPATCHED) { flow.add("ow1:a") }
        flow.verify("ow1:a")
        flow.add("ow1:a")
        // clear during flight leaves the busy flags set, and a result that lands after it is not
        // staged, so the preview ends null.
        flow.clear()
        assertTrue(flow.verifying && flow.adding)
        gate!!.complete(Unit)
        joinAll(verifying, adding)
        assertEquals(listOf("ow1:a"), decoded)
        assertEquals(listOf("ow1:a"), addedRaw)
        assertFalse(flow.verifying || flow.adding)
        assertNull(flow.preview)
    }

    @Test
    fun addLandsOnceAFailureCanBeRetriedAndClearReArmsIt() = runBlocking {
        flow.verify("ow1:a")
        fail = IllegalStateException("store locked")
        // The input reaches onAdd trimmed.
        flow.add(" ow1:a ")
        assertEquals("store locked", flow.error)
        assertEquals("info:ow1:a", flow.preview)
        assertNull(flow.added)
        fail = null
        flow.add("ow1:a")
        assertEquals("friend:ow1:a", flow.added)
        assertNull(flow.error)
        flow.add("ow1:a")
        // After a success another add with the same input does not call onAdd, so only the failed
        // call and the successful one were recorded.
        assertEquals(2, addedRaw.size)
        flow.clear()
        // clear resets preview, added and error, which lets add run again for new input.
        assertNull(flow.preview ?: flow.added ?: flow.error)
        flow.add("ow1:b")
        assertEquals("friend:ow1:b", flow.added)
    }
}
