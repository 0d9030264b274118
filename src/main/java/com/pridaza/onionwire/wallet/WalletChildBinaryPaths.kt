package com.pridaza.onionwire.wallet

/** The bundled programs' absolute paths; null when this build does not bundle one. */
data class WalletChildBinaryPaths(val walletRpc: String?, val arti: String?)
