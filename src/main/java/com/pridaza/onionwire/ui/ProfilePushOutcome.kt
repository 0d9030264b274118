package com.pridaza.onionwire.ui

/** What happened after a profile save/push. */
data class ProfilePushOutcome(
    val label: String,
    val error: String? = null,
)
