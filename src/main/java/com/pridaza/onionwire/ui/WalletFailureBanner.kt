package com.pridaza.onionwire.ui

/**
 * A banner to draw for a wallet failure: its text, its tone and its title.
 */
data class WalletFailureBanner(val text: String, val tone: WalletFailureTone, val title: String)
