package com.pridaza.onionwire.keepalive

/** Whether the keep-alive service has a node to hold: one that is open or being opened. */
fun keepAliveHasWork(nodeOpen: Boolean, opening: Boolean): Boolean = nodeOpen || opening
