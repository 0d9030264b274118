package com.pridaza.onionwire.ui

/** Semantic tone of a node status head. */
enum class NodeStatusTone { Idle, Busy, Good, Bad }
