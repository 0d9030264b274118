package com.pridaza.onionwire.keepalive

/** What can hold the node open: the UI, or the keep-alive service. */
enum class NodeAnchor { UI, KEEP_ALIVE }
