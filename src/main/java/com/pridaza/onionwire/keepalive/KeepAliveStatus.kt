package com.pridaza.onionwire.keepalive

/** Whether the node is being held open against the background. */
sealed interface KeepAliveStatus {
    data object Off : KeepAliveStatus
    data object On : KeepAliveStatus
    /** The hold was refused, for [reason]. */
    data class Unavailable(val reason: String) : KeepAliveStatus
}
