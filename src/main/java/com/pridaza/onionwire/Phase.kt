package com.pridaza.onionwire

/** Where the node is: locked, opening, failed to open, or open and ready. */
sealed interface Phase {
    data object Locked : Phase
    data object Opening : Phase
    data class Failed(val message: String) : Phase
    data class Ready(val fingerprint: String, val onion: String, val sdkVersion: String) : Phase
}
