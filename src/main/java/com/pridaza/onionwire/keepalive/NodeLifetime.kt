package com.pridaza.onionwire.keepalive

/**
 * What the node is anchored by, and therefore whether it should run.
 *
 * Opening anchors the UI. Unanchoring while closed does nothing; unanchoring the last anchor of an open
 * node stops it, and unanchoring any other flushes it. Locking stops an open node regardless of its
 * anchors and clears them.
 */
class NodeLifetime {

    /** Whether a node has been opened and not closed or locked since. */
    val isOpen: Boolean get() = open
    private var open = false
    /**
     * A set: anchoring twice and unanchoring once leaves the anchor gone.
     */
    private val anchors = linkedSetOf<NodeAnchor>()

    fun anchoredBy(anchor: NodeAnchor): Boolean = anchor in anchors

    fun onOpened(): NodeAction {
        open = true
        anchors += NodeAnchor.UI
        return NodeAction.Keep
    }

    fun onClosed(): NodeAction {
        open = false
        anchors.clear()
        return NodeAction.Keep
    }

    fun onAnchored(anchor: NodeAnchor): NodeAction {
        // Recorded even while closed, but onClosed() and onLocked() clear it.
        anchors += anchor
        return NodeAction.Keep
    }

    fun onUnanchored(anchor: NodeAnchor): NodeAction {
        anchors -= anchor
        if (!open) return NodeAction.Keep
        // With anchors {UI, KEEP_ALIVE}, removing UI flushes; removing KEEP_ALIVE next stops.
        return if (anchors.isEmpty()) NodeAction.Stop else NodeAction.Flush
    }

    /** Locking stops an open node in every case, whatever anchors it still holds, and clears them. */
    fun onLocked(): NodeAction {
        val wasOpen = open
        open = false
        anchors.clear()
        return if (wasOpen) NodeAction.Stop else NodeAction.Keep
    }
}
