package com.pridaza.onionwire

import uniffi.onionwire_sdk.WalletRow

/** What [WireViewModel.walletLockSnapshot] read: wallet rows, the list error text (null = none) and the active filename. */
data class WalletLockSnapshot(
    val rows: List<WalletRow>,
    val listUnavailable: String?,
    val active: String?,
)
