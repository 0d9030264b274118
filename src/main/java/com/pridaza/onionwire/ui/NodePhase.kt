package com.pridaza.onionwire.ui

/**
 * Phase of the on-device node, each with a test tag, a short label and an accessibility
 * description. A state this build does not know is kept as [Unrecognised], whose label shows
 * the raw value shortened and sanitised by [shortSendReason].
 */
sealed interface NodePhase {
  /**
   * Each phase has its own testTag, so tests can tell the phases apart by tag.
   */
  val testTag: String
  val label: String
  val contentDescription: String

  /** There is no on-device node. */
  data object Absent : NodePhase {
    override val testTag: String = "node-absent"
    /**
     * The label is empty, so there is no visible text when there is no node.
     */
    override val label: String = ""
    override val contentDescription: String = "No on-device node"
  }

  /** The node is off. */
  data object Off : NodePhase {
    override val testTag: String = "node-off"
    override val label: String = "off"
    override val contentDescription: String = "The on-device node is off"
  }

  /** The engine is still starting. */
  data object Starting : NodePhase {
    override val testTag: String = "node-starting"
    override val label: String = "starting"
    override val contentDescription: String = "The on-device node is starting; its RPC has not answered yet"
  }

  /** The node is answering RPC but not yet synced. */
  data object Syncing : NodePhase {
    override val testTag: String = "node-syncing"
    override val label: String = "syncing"
    override val contentDescription: String = "The on-device node is syncing; the chain is not at the tip yet"
  }

  /** The node is ready. */
  data object Ready : NodePhase {
    override val testTag: String = "node-ready"
    override val label: String = "ready"
    override val contentDescription: String = "The on-device node is ready"
  }

  /** The node exited. */
  data object Exited : NodePhase {
    override val testTag: String = "node-exited"
    override val label: String = "exited"
    override val contentDescription: String = "The on-device node exited"
  }

  /** A state this build does not know; [raw] is the reported value. */
  data class Unrecognised(val raw: String) : NodePhase {
    override val testTag: String = "node-unrecognised"
    /**
     * This is computed once at construction. The raw value is capped at 16 characters including
     * the ellipsis, with control and bidi characters removed. Only its last ": "-separated segment
     * is kept.
     */
    override val label: String = "unknown (${shortSendReason(raw, UNRECOGNISED_BUDGET)})"
    override val contentDescription: String = "The on-device node reported a state this build does not know"
  }
}
