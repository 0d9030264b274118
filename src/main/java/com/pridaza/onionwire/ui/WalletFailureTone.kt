package com.pridaza.onionwire.ui

/** The banner's weight: informational or an error. */
enum class WalletFailureTone { Info, Error }
