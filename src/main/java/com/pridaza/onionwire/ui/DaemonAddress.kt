package com.pridaza.onionwire.ui

/** A daemon node address (host + port). Pure data; no I/O. */
data class DaemonAddress(val host: String, val port: Int) {
    /**
     * Host and port joined by a colon, e.g. "example" and 80 give "example:80".
     */
    val text: String get() = "$host:$port"
}
