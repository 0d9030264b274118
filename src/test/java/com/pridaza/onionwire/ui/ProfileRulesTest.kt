/*
 * Unit tests of the profile form rules: which bio to write, when Save is enabled, address
 * validation with an injected check, the status line after pushing the profile to friends, and how
 * a friend is labelled.
 */
package com.pridaza.onionwire.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfileRulesTest {
    @Test
    fun bioIsWrittenOnlyWhenTheFormChangedIt() {
        // The trimmed form bio differs from the loaded one, so it is written; when only spaces
        // differ, the third argument is written instead.
        assertEquals("new", bioToWrite(" new ", "old", "theirs"))
        assertEquals("theirs", bioToWrite(" old", "old ", "theirs"))
    }

    @Test
    fun saveIsEnabledOnlyForARealChangeAfterALoad() {
        val loaded = ProfileDraft("a", "b", "")
        // With no loaded draft Save is off, and differences in spaces alone do not count as a
        // change.
        assertFalse(profileSaveEnabled(null, ProfileDraft("x")))
        assertFalse(profileSaveEnabled(loaded, ProfileDraft(" a ", "b ", " ")))
        assertTrue(profileSaveEnabled(loaded, loaded.copy(address = "4x")))
    }

    @Test
    fun addressCheckSkipsEmptyAndKeepsTheChecksReason() {
        // A blank address never reaches the check; otherwise the check gets the trimmed value, and
        // a failure gives its message, or its class name when there is none.
        assertNull(profileAddressProblem("  ") { error("not checked") })
        assertNull(profileAddressProblem("4x") { Result.success(Unit) })
        val reason = profileAddressProblem(" 4x ") {
            assertEquals("4x", it)
            Result.failure(IllegalArgumentException("too short"))
        }
        assertEquals("too short", reason)
        assertEquals("java.lang.IllegalStateException", profileAddressProblem("4x") { Result.failure(IllegalStateException()) })
    }

    @Test
    fun statusLineCountsPushesAndNamesEachFailure() {
        assertEquals(PROFILE_SAVED, profileStatusLine(emptyList()))
        assertEquals("profile saved · sent to 1 friend", profileStatusLine(listOf(ProfilePushOutcome("bob"))))
        val outcomes = listOf(ProfilePushOutcome("bob"), ProfilePushOutcome("carol", "offline"), ProfilePushOutcome("dan", "timeout"))
        // Successful pushes are counted against the total, and each failure is listed as name:
        // reason, joined by semicolons.
        assertEquals("profile saved · sent to 1 of 3 friends · failed: carol: offline; dan: timeout", profileStatusLine(outcomes))
        assertEquals("Bob", friendLabel("Bob", "1A2B 3C4D 5E6F 7081 92A3"))
        // A blank name falls back to the fingerprint's first eight and last four characters around
        // an ellipsis.
        assertEquals("1A2B 3C4…92A3", friendLabel(" ", "1A2B 3C4D 5E6F 7081 92A3"))
    }
}
