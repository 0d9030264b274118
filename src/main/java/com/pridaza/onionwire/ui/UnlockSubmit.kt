package com.pridaza.onionwire.ui

/** A typed unlock the screen hands on: the passphrase and whether to remember it. */
data class UnlockAttempt(val passphrase: String, val remember: Boolean)

/** The attempt for a typed passphrase, or null when it is rejected: an empty one fails closed. */
fun unlockSubmit(passphrase: String, remember: Boolean): UnlockAttempt? =
    if (passphrase.isEmpty()) null else UnlockAttempt(passphrase, remember)
