package com.pridaza.onionwire.ui

/** Editable profile fields. */
data class ProfileDraft(
    val nickname: String = "",
    val bio: String = "",
    val address: String = "",
)
