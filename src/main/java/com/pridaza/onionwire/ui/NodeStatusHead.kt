package com.pridaza.onionwire.ui

/** Node status head: a one-word title and its [NodeStatusTone]. */
data class NodeStatusHead(val title: String, val tone: NodeStatusTone)
