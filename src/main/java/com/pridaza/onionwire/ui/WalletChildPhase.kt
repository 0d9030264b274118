package com.pridaza.onionwire.ui

/**
 * The state of the wallet child process, as the UI draws it.
 *
 * A sealed type rather than a raw string, so every screen that draws a dot (or names the
 * state in a sentence) branches on the same set of states. A state this build does not
 * recognise becomes [Unrecognised] and is shown *as* unrecognised.
 */
sealed interface WalletChildPhase {
    /** The wallet is starting; its RPC has not answered yet. */
    data object Connecting : WalletChildPhase {
        override val label: String = "connecting"
        override val contentDescription: String = "The wallet is starting; its RPC has not answered yet"
        /**
         * live and dead are never both true in any state; a state can be neither, as Off, Unread
         * and Unrecognised are.
         */
        override val live: Boolean = true
        override val dead: Boolean = false
        override val testTag: String = "child-connecting"
    }

    /** The wallet is answering; the chain is not at the tip yet. */
    data object Syncing : WalletChildPhase {
        override val label: String = "syncing"
        override val contentDescription: String = "The wallet is answering; the chain is not at the tip yet"
        override val live: Boolean = true
        override val dead: Boolean = false
        override val testTag: String = "child-syncing"
    }

    /** The wallet is ready. */
    data object Ready : WalletChildPhase {
        override val label: String = "ready"
        override val contentDescription: String = "The wallet is ready"
        override val live: Boolean = true
        override val dead: Boolean = false
        override val testTag: String = "child-ready"
    }

    /** The wallet process exited. */
    data class Exited(val reason: String?) : WalletChildPhase {
        override val label: String = "exited"
        override val contentDescription: String = "The wallet process exited"
        override val live: Boolean = false
        /**
         * Exited is the only state marked dead, so only a process exit is drawn as a dead wallet.
         */
        override val dead: Boolean = true
        override val testTag: String = "child-exited"
    }

    /** The wallet is off. */
    data object Off : WalletChildPhase {
        override val label: String = "off"
        override val contentDescription: String = "The wallet is off"
        override val live: Boolean = false
        /**
         * Off is neither live nor dead: a wallet that is switched off is not drawn as a failure.
         */
        override val dead: Boolean = false
        override val testTag: String = "child-off"
    }

    /** The wallet status has not been read yet; this is not [Off]. */
    data object Unread : WalletChildPhase {
        override val label: String = "reading…"
        override val contentDescription: String = "Reading the wallet status"
        /**
         * Unread is neither live nor dead, so a status not yet read is never drawn as off or as
         * exited.
         */
        override val live: Boolean = false
        override val dead: Boolean = false
        override val testTag: String = "child-unread"
    }

    /** A state this build does not recognise — shown shortened, never drawn as a guess. */
    data class Unrecognised(val raw: String) : WalletChildPhase {
        /**
         * The raw state goes through shortSendReason(16) before printing rather than being shown
         * whole.
         */
        override val label: String = "unknown (${raw.shortSendReason(UNRECOGNISED_BUDGET)})"
        override val contentDescription: String = "The wallet reported a state this build does not know"
        /**
         * An unrecognised state counts as neither live nor dead, so no guess is made about the
         * process.
         */
        override val live: Boolean = false
        override val dead: Boolean = false
        override val testTag: String = "child-unrecognised"
    }

    /** The short word the screen prints for this state. */
    val label: String

    /** What the state means, for accessibility. */
    val contentDescription: String

    /** Whether this state means a live wallet child. */
    val live: Boolean

    /** Whether the wallet process has died. */
    val dead: Boolean

    /** A stable test tag, one per state. */
    val testTag: String
}
