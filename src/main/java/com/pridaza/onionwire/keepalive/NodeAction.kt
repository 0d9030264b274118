package com.pridaza.onionwire.keepalive

/** What [NodeLifetime] asks of the node after an event. */
enum class NodeAction { Keep, Flush, Stop }
